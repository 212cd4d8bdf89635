/*
 * Supplies the server picker's pages: FREE at position 0 and VIP at 1, each created on first
 * request and cached in a field, so later calls return the same instance. Both pages get the same
 * extras bundle as their arguments. The page count is the value passed in, and any other position
 * returns null.
 */
package com.belvenex.vpnfree.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belvenex.vpnfree.fragments.FreeFragment;
import com.belvenex.vpnfree.fragments.VipFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    public Fragment freeFragment;
    public Fragment vipFragment;
    /**
     * Comes from the tab count, so it must stay at most 2 to match the cases handled by getItem.
     */
    public int mNumOfTabs;
    public Bundle bundle;

    public PagerAdapter(FragmentManager fm, int mNumOfTabs, Bundle extras) {
        super(fm);
        this.mNumOfTabs = mNumOfTabs;
        this.bundle = extras;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (freeFragment == null) {
                    freeFragment = new FreeFragment();
                    freeFragment.setArguments(this.bundle);
                }
                return freeFragment;
            case 1:
                if (vipFragment == null) {
                    vipFragment = new VipFragment();
                    vipFragment.setArguments(this.bundle);
                }
                return vipFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}

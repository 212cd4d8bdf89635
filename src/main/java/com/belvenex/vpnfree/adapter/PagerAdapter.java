/*
 * Supplies the two pages of a tabbed pager: position 0 yields a free-server fragment and position
 * 1 a VIP fragment. Each fragment is created on first request, given the shared argument bundle
 * and kept in a field, so later calls return the same instance. The page count is taken from the
 * constructor rather than from the number of cases.
 */
package com.belvenex.vpnfree.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belvenex.vpnfree.fragment.FreeFragment;
import com.belvenex.vpnfree.fragment.VipFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {
    public int mNumOfTabs;
    public Fragment freeFragment, vipFragment;
    public Bundle bundle;

    public PagerAdapter(FragmentManager fragmentManager, int numOfTabs, Bundle bundle) {
        super(fragmentManager);
        this.mNumOfTabs = numOfTabs;
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (freeFragment == null) {
                    freeFragment = new FreeFragment();
                    freeFragment.setArguments(bundle);
                }
                return freeFragment;
            case 1:
                if (vipFragment == null) {
                    vipFragment = new VipFragment();
                    vipFragment.setArguments(bundle);
                }
                return vipFragment;
            // Any position other than 0 or 1 returns null, so a tab count above 2 leaves the extra
            // pages without a fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}

/*
 * Server picker with FREE and VIP pages in a ViewPager. It reads the current server and the
 * VPN-connected flag from the intent extras, colours the bars from that flag, and preselects the
 * tab matching the current server's type. Picking a server returns it to the caller through
 * setResult and finish, unless a non-premium user is on the VIP page, in which case the upgrade
 * screen opens instead. It registers with DownloadRepository on create and unregisters on destroy,
 * and purchase updates re-run updateViews to hide the upgrade item and drop ads.
 */
package com.belvenex.vpnfree.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.adapters.PagerAdapter;
import com.belvenex.vpnfree.application.VPNFreeApplication;
import com.belvenex.vpnfree.billing.BillingClientLifecycle;
import com.belvenex.vpnfree.databinding.ActivitySelectServerBinding;
import com.belvenex.vpnfree.fragments.FreeFragment;
import com.belvenex.vpnfree.helpers.IAPHelper;
import com.belvenex.vpnfree.interfaces.DownloadRepositoryObserver;
import com.belvenex.vpnfree.models.PremiumServer;
import com.belvenex.vpnfree.models.Server;
import com.belvenex.vpnfree.observable.DownloadRepository;
import com.belvenex.vpnfree.utils.IDefines;

public class SelectServerActivity extends BaseActivity implements DownloadRepositoryObserver {

    public Server currentServer;
    public boolean isVPNConnected;
    public PagerAdapter pagerAdapter;

    public Menu menu;

    public BillingClientLifecycle billingClientLifecycle;
    public ActivitySelectServerBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySelectServerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Assigned before onResume calls checkToShowBanner, which does nothing while adsLayout is
        // null.
        adsLayout = binding.layoutAds;
        billingClientLifecycle = ((VPNFreeApplication) getApplication()).getBillingClientLifecycle();
        DownloadRepository.getInstance().registerObserver(this);
        // With no extras, getExtras() returns null and the call throws. The catch leaves
        // currentServer null and isVPNConnected false, so the screen opens on the FREE tab with
        // the not-connected colours.
        try {
            currentServer = getIntent().getExtras().getParcelable(IDefines.CURRENT_SERVER);
            isVPNConnected = getIntent().getBooleanExtra(IDefines.VPN_CONNECTED, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after setSupportActionBar so that the action bar it colours already exists.
        setupThemeColor();

        // The tab strip is hidden, but its tabs still drive the pager and preselection.
        binding.tabLayout.setVisibility(View.GONE);
        binding.viewPager.setVisibility(View.VISIBLE);
        binding.recyclerView.setVisibility(View.GONE);

        // Tabs must exist first, because the pager adapter takes its page count from
        // getTabCount(), which is 2 here.
        setupTabLayout();
        setupViewPager();
        // The options menu is usually not created yet, so showHideMenuItem does nothing here;
        // onCreateOptionsMenu calls it again.
        updateViews();

        subscribeUI();
    }

    public final void setupThemeColor() {
        // Not connected uses the primary colours; connected uses the colour set named Disconnect.
        if (!isVPNConnected) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

            binding.tabLayout.setBackground(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDisconnect)));

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkDisconnect));

            binding.tabLayout.setBackground(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDisconnect)));
        }
    }

    public final void setupTabLayout() {
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("FREE"));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText("VIP"));
        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The delay moves the selection past onCreate, after setupViewPager has attached the tab
        // listener, so selecting the tab also moves the pager. Smooth scrolling is off only for
        // that jump.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A PremiumServer opens the VIP tab (1); a free or null server opens FREE (0).
                int tabIdx = (currentServer instanceof PremiumServer) ? 1 : 0;
                binding.tabLayout.setSmoothScrollingEnabled(false);
                binding.tabLayout.getTabAt(tabIdx).select();
                binding.tabLayout.setSmoothScrollingEnabled(true);
            }
        }, 50);
    }

    public final void setupViewPager() {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), binding.tabLayout.getTabCount(), getIntent().getExtras());
        binding.viewPager.setAdapter(pagerAdapter);
        // This listener and the tab listener below keep swipes and tab selection in sync in both
        // directions.
        binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout));
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                binding.viewPager.setCurrentItem(tab.getPosition());
                // The pager still moves to VIP; a non-premium user also gets the upgrade screen,
                // without a result, 50 ms later.
                if (tab.getPosition() == 1 && !IAPHelper.Companion.getInstance().hasUpgradedPremium()) {
                    new Handler().postDelayed(() -> {
                        openUpgradeActivity(false);
                    }, 50);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public final void showHideMenuItem() {
        if (menu != null) {
            // Needs the inflated menu; the upgrade item is hidden once premium is owned.
            menu.findItem(R.id.action_upgrade).setVisible(!IAPHelper.Companion.getInstance().hasUpgradedPremium());
        }
    }

    public void updateViews() {
        showHideMenuItem();

        if (IAPHelper.Companion.getInstance().hasUpgradedPremium()) {
            removeAds();
        }
    }

    public final void startIntent(Server serverSelected) {
        Intent intent = new Intent();
        // The caller reads the chosen server back under the key "SERVER_SELECTED".
        intent.putExtra("SERVER_SELECTED", serverSelected);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void selectedServer(Server serverSelected) {
        final int viewpagerCurrent = binding.viewPager.getCurrentItem();
        // For example, a non-premium user tapping a server on page 1 gets the upgrade screen and
        // stays here, while the same tap on page 0 returns the server.
        if (!IAPHelper.Companion.getInstance().hasUpgradedPremium() &&
                (viewpagerCurrent != 0)) {
            openUpgradeActivity(false);
        } else {
            startIntent(serverSelected);
        }
    }

    /**
     * Setup all Observers and listeners for changes in the data
     */
    public final void subscribeUI() {
        // The observer is tied to this activity's lifecycle, and each purchase event refreshes the
        // menu item and the ads.
        billingClientLifecycle.getPurchaseUpdateEvent().observe(this, isEntitled -> {
            runOnUiThread(() -> {
                updateViews();
            });
        });
    }

    /**
     * Notify when download data complete
     * @param isSuccess the status download of file
     */
    @Override
    public void onDownloadDataChanged(boolean isSuccess) {
        // Only the FREE page is refreshed. getItem(0) returns the adapter's cached instance, and
        // the cast relies on page 0 always being a FreeFragment. A failed download only ends the
        // refresh.
        Fragment freePage = pagerAdapter.getItem(0);
        if (isSuccess) {
            FreeFragment freeFragment = (FreeFragment) freePage;
            freeFragment.endRefresh();
            freeFragment.refreshSpinner();
            freeFragment.updateUI();
        } else {
            ((FreeFragment) freePage).endRefresh();
        }
    }

    @Override
    public void onDownloadProgress(int percentage) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so returning from the upgrade screen after a purchase shows
        // no banner.
        checkToShowBanner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Finishing without setResult hands the caller RESULT_CANCELED.
        if (id == android.R.id.home) {

            finish();
            return true;
        } else if (id == R.id.action_upgrade) {
            // Falls through to the superclass call instead of returning true.
            openUpgradeActivity(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_server, menu);
        this.menu = menu;
        showHideMenuItem();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops download callbacks from reaching a destroyed activity and its pages.
        DownloadRepository.getInstance().removeObserver(this);
    }
}

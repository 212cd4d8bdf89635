/*
 * Shared base for the app's activities. It creates a DatabaseHelper on create, opens the upgrade
 * screen with a slide-up transition, and places an adaptive banner from AdsManager into adsLayout,
 * which a subclass must assign first. checkToShowBanner shows the banner only when the device is
 * connected and the user has not upgraded to premium; removeAds clears the layout. On resume,
 * every subclass except MainActivity marks the application as no longer in the background.
 */
package com.belvenex.vpnfree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belvenex.vpnfree.R;
import com.belvenex.vpnfree.application.VPNFreeApplication;
import com.belvenex.vpnfree.database.DatabaseHelper;
import com.belvenex.vpnfree.helpers.AdsManager;
import com.belvenex.vpnfree.helpers.IAPHelper;
import com.belvenex.vpnfree.utils.ConnectivityReceiver;

public class BaseActivity extends AppCompatActivity {

    public DatabaseHelper databaseHelper;

    /**
     * Stays null until a subclass assigns its banner container, and while it is null every banner
     * method does nothing.
     */
    public LinearLayout adsLayout;

    /**
     * Holds whatever AdsManager last returned, so it may be null when no banner is available.
     */
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper = new DatabaseHelper(this);
    }

    public void openUpgradeActivity(boolean forResult) {
        Intent intent = new Intent(this, UpgradePremiumActivity.class);
        // With forResult the upgrade screen starts for a result under request code 10, so the
        // caller's onActivityResult can react. Otherwise no result comes back.
        if (forResult)
            startActivityForResult(intent, 10);
        else
            startActivity(intent);
        // Runs in both branches, so the upgrade screen always slides up over a still current
        // screen.
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    public void checkToShowBanner() {
        if (ConnectivityReceiver.isConnected() && !IAPHelper.Companion.getInstance().hasUpgradedPremium()) {
            if (adsLayout != null) {
                tryShowAdmobBanner();
            }
        }
    }

    public final void tryShowAdmobBanner() {
        if (AdsManager.Companion.getInstance() != null) {
            adView = AdsManager.Companion.getInstance().getBannerAd(getAdSize());
            if (adView != null && adsLayout != null) {
                // The shared banner may still be attached to another activity's layout
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Clearing first leaves the banner as the layout's only child, even when called
                // again on each resume.
                adsLayout.removeAllViews();
                adsLayout.addView(adView);
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size needs the width in dp. For example, 1080 px at density 3.0 gives 360
        // dp, and the cast drops any fraction.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    public void removeAds() {
        if (adsLayout != null) {
            adsLayout.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(this instanceof MainActivity)) {
            VPNFreeApplication.instance.setAppEnterBackground(false);
        }
    }
}

/*
 * Drives the interstitial logic of the ad manager singleton with fake loaded ads planted by
 * reflection, checking when an ad is shown and what the caller's listener hears. Every event goes
 * into one ordered list: the fake ad adds "shown" and then fires its showed or failed-to-show
 * callback, and the listener adds "closed" or "no ads". Each test calls init before getInstance.
 * The expected lists assume the events list starts empty, which JUnit's fresh instance per test
 * method gives.
 */
package com.belvenex.vpnfree.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvenex.vpnfree.AppTest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsManagerTest extends AppTest {

    /**
     * Shared record of ad and listener events in the order they happen; assertions compare the
     * whole list.
     */
    private final List<String> events = new ArrayList<>();

    private final AdsManager.InterstitialAdsListener listener = new AdsManager.InterstitialAdsListener() {
        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onNoAds() {
            events.add("no ads");
        }
    };

    /** An interstitial as the ads SDK delivers it once loaded; showing it is recorded. */
    private InterstitialAd loadedAd() {
        return loadedAd(false);
    }

    /**
     * With failsToShow true, show fires onAdFailedToShowFullScreenContent instead of
     * onAdShowedFullScreenContent. The callback must be set before show is called, as show uses it
     * without a null check.
     */
    private InterstitialAd loadedAd(boolean failsToShow) {
        return new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public FullScreenContentCallback getFullScreenContentCallback() {
                return callback;
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                events.add("shown");
                if (failsToShow)
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "Failed to show", "test"));
                else
                    callback.onAdShowedFullScreenContent();
            }
        };
    }

    /**
     * Puts ad into the private mInterstitialAd field by reflection, as a finished load would; null
     * leaves no ad loaded.
     */
    private static void load(AdsManager ads, InterstitialAd ad) throws Exception {
        Field field = AdsManager.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        field.set(ads, ad);
    }

    @Test
    public void interstitialShowsOnlyAfterMoreTriggersThanTheConfigSets() throws Exception {
        AdsManager.Companion.init(app);
        AdsManager ads = AdsManager.Companion.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        load(ads, loadedAd());

        // The trigger count is read from the config rather than fixed: that many triggers show
        // nothing, and one more shows the ad. With a count of 3, calls 1 to 3 record nothing and
        // call 4 records "shown".
        long triggers = ConfigAppManager.Companion.getInstance().getNumberTriggerAds();
        for (long i = 0; i < triggers; i++)
            ads.triggerFullAds(activity);
        assertEquals(List.of(), events);
        ads.triggerFullAds(activity);
        assertEquals(List.of("shown"), events);
    }

    @Test
    public void interstitialWaitsTheTimeBetweenAdsAndNeverShowsToPremiumUsers() throws Exception {
        AdsManager.Companion.init(app);
        AdsManager ads = AdsManager.Companion.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Expected true before any show time has been set.
        assertTrue(ads.isEnoughTimeToShowAd());
        // As after an app-open ad: a loaded interstitial is held back until the time has passed.
        ads.setTimeShowFullAd();
        assertFalse(ads.isEnoughTimeToShowAd());
        load(ads, loadedAd());
        // Inside the wait, the listener hears "closed" although the ad was not shown: the list
        // holds no "shown".
        ads.showInterstitial(activity, false, listener);
        assertEquals(List.of("closed"), events);

        // With no ad loaded and the flag true, the listener hears "no ads" instead.
        load(ads, null);
        ads.showInterstitial(activity, true, listener);
        assertEquals(List.of("closed", "no ads"), events);

        // Marks the user premium on the billing helper singleton. A loaded ad is then skipped and
        // the listener hears "closed", with no "shown" event.
        IAPHelper.Companion.getInstance().setUpgradedPremium(true);
        load(ads, loadedAd());
        ads.showInterstitial(activity, true, listener);
        assertEquals(List.of("closed", "no ads", "closed"), events);
    }

    @Test
    public void interstitialThatFailsToShowLetsTheCallerGoOnAndIsDropped() throws Exception {
        AdsManager.Companion.init(app);
        AdsManager ads = AdsManager.Companion.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        load(ads, loadedAd(true));
        // The failing ad records "shown", and its failure then reaches the listener as "no ads".
        ads.showInterstitial(activity, true, listener);
        assertEquals(List.of("shown", "no ads"), events);
        // A second call records only "no ads", so the ad that failed is no longer held.
        ads.showInterstitial(activity, true, listener);
        assertEquals(List.of("shown", "no ads", "no ads"), events);
    }
}

/*
 * Keeps one app-open ad loaded for users without premium and shows it over the activity most
 * recently started or resumed. Creating the object registers it for lifecycle callbacks and starts
 * the first load; each show whose ad is dismissed or fails to show starts the next load.
 * showAdIfAvailable calls onAdClosed straight away when it shows nothing, and otherwise from the
 * ad's full-screen callback, so callers can wait on it. application.isAppOpenAdShowing is true
 * from just before the show until that callback.
 */
package com.belvenex.vpnfree.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belvenex.vpnfree.R
import com.belvenex.vpnfree.application.VPNFreeApplication
import com.belvenex.vpnfree.utils.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Loads an app-open ad for users without premium and shows it over the current activity.
 */
class AppOpenManager(private val application: VPNFreeApplication) : Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var currentActivity: Activity? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    fun fetchAd() {
        // IAPHelper must already have an instance, since !! throws otherwise; a held ad also stops
        // a new load.
        if (IAPHelper.getInstance()!!.hasUpgradedPremium() || isAdAvailable()) {
            return
        }

        val adRequest = AdRequest.Builder().build()
        val unitId = application.resources.getString(R.string.admob_app_open_unit)
        AppOpenAd.load(application, unitId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // The ad is kept until showAdIfAvailable takes it; a failed load leaves
                    // appOpenAd null, so a later fetchAd can try again.
                    appOpenAd = ad
                    Logger.e("AppOpenManager", "Loaded")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Logger.e("AppOpenManager", "" + loadAdError)
                }
            })
    }

    fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    fun showAdIfAvailable(isForce: Boolean, onAdClosed: () -> Unit) {
        val ad = appOpenAd
        val activity = currentActivity
        // Without an ad or a screen to show it on, the caller goes on at once. Unless forced, the
        // ad also keeps to the interval between interstitials.
        if (ad == null || activity == null || (!isForce && AdsManager.getInstance()?.isEnoughTimeToShowAd() == false)) {
            onAdClosed()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The flag is cleared and the next load started before the caller's continuation
                // runs.
                application.isAppOpenAdShowing = false
                fetchAd()
                onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                application.isAppOpenAdShowing = false
                fetchAd()
                onAdClosed()
            }
        }
        // An ad is shown once.
        appOpenAd = null
        // Set before show, so it is already true when the ad's callbacks run.
        application.isAppOpenAdShowing = true
        // An interstitial right after it waits for the whole interval.
        AdsManager.getInstance()?.setTimeShowFullAd()
        ad.show(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity is cleared; destroying some other activity leaves the
        // reference as it is.
        if (currentActivity == activity) currentActivity = null
    }
}

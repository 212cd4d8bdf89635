/*
 * Loads and shows AdMob banner and interstitial ads through one shared instance created by init. A
 * banner view is cached and reused for fifteen minutes after it last loaded. There are two
 * interstitial slots: mInterstitialAd, filled by loadInterstitial, which retries every five
 * minutes after a failure, and mInterstitialAdConnected, filled by loadInterstitialConnected,
 * which does not retry. loadInterstitialAdIfNull picks which slot to refill from the current VPN
 * state. showInterstitial checks premium status and the minimum gap since the last show, prefers
 * the connected-slot ad, and always answers the caller through InterstitialAdsListener so the
 * caller can continue.
 */
package com.belvenex.vpnfree.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.belvenex.vpnfree.R
import com.belvenex.vpnfree.utils.AnalyticsUtils
import com.belvenex.vpnfree.utils.Logger
import de.blinkt.openvpn.core.VpnStatus
import java.util.Date

class AdsManager(val context: Context) {

    /**
     * Listener for the show in progress, kept so the full-screen callbacks can reach it after
     * showInterstitial returns.
     */
    private var adsManagerListener: InterstitialAdsListener? = null

    private var mCachedBannerView: AdView? = null
    /**
     * Updated only when a load succeeds, so while the first banner is still loading, the next call
     * sees it as expired and builds a new view.
     */
    private var dateBannerLoaded: Date = Date(0)

    private var mInterstitialAd: InterstitialAd? = null
    private var mInterstitialAdConnected: InterstitialAd? = null

    /**
     * Zero means the first show always passes the time-gap check.
     */
    private var mLastShowAdMillis: Long = 0
    private var countTriggerFullAds = 0

    init {
        loadInterstitial()
    }

    fun getBannerAd(adSize: AdSize): AdView? {
        // 15 * 60 * 1000 = 900000 ms; a banner older than that is dropped and a new view is built
        // and requested.
        if (System.currentTimeMillis() - dateBannerLoaded.time > 15 * 60 * 1000) {
            mCachedBannerView = null
        }
        if (mCachedBannerView == null) {
            mCachedBannerView = AdView(context)
            val id = context.resources.getString(R.string.admob_banner_unit)
            mCachedBannerView?.adUnitId = id
            // Hidden until onAdLoaded, so an empty ad view takes no space in the layout.
            mCachedBannerView?.visibility = View.GONE
            val adRequest = AdRequest.Builder().build()
            mCachedBannerView?.setAdSize(adSize)
            mCachedBannerView?.loadAd(adRequest)

            mCachedBannerView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    mCachedBannerView?.visibility = View.VISIBLE
                    dateBannerLoaded = Date()
                    AnalyticsUtils.logEvent("zz_loaded_banner_ads")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // The failed view is dropped so the next call builds a fresh one; a caller
                    // that already holds the returned view keeps it hidden.
                    mCachedBannerView = null
                    AnalyticsUtils.logEvent("zz_admob_banner_failed")
                }
            }
        }

        return mCachedBannerView
    }

    fun loadInterstitial() {
        // Premium users get no interstitial loads, so both slots stay null and showInterstitial
        // never shows anything to them.
        if (IAPHelper.getInstance()!!.hasUpgradedPremium()) {
            return
        }

        val adRequest = AdRequest.Builder().build()

        val unitId = context.resources.getString(R.string.admob_interstitial_unit)
        InterstitialAd.load(context, unitId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    Logger.e("Admob_Failed1", "" + adError)
                    // Retries after 300000 ms on the main thread, and skips the retry if another
                    // load has filled the slot in the meantime.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            if (mInterstitialAd == null) {
                                loadInterstitial()
                            }
                        }, (60 * 5) * 1000L
                    ) // 5m
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    Logger.e("Admob1", "Loaded")
                    AnalyticsUtils.logEvent("zz_loaded_full_ads")
                }
            })
    }

    fun loadInterstitialConnected() {
        if (IAPHelper.getInstance()!!.hasUpgradedPremium()) {
            return
        }

        val adRequest = AdRequest.Builder().build()

        val unitId = context.resources.getString(R.string.admob_interstitial_unit)
        InterstitialAd.load(context, unitId, adRequest,
            object : InterstitialAdLoadCallback() {
                // Unlike loadInterstitial, no retry is scheduled here; this slot is refilled only
                // through loadInterstitialAdIfNull.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAdConnected = null
                    Logger.e("Admob_Failed1", "" + adError)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAdConnected = interstitialAd
                    Logger.e("Admob1", "Loaded")
                    AnalyticsUtils.logEvent("zz_loaded_full_ads_connected")
                }
            })
    }

    fun triggerFullAds(activity: Activity) {
        // Pre-increment: with a configured number of 3, the fourth call resets the counter and
        // calls showInterstitial, which can still skip the ad because of premium status or the
        // time gap.
        if (++countTriggerFullAds > ConfigAppManager.getInstance()!!.getNumberTriggerAds()) {
            countTriggerFullAds = 0
            showInterstitial(activity)
        }
    }

    fun showInterstitial(
        activity: Activity,
        ignoreTime: Boolean = false,
        adsManagerListener: InterstitialAdsListener? = null
    ) {
        var isShowAd = !IAPHelper.getInstance()!!.hasUpgradedPremium()
        // ignoreTime lets a caller bypass the minimum gap between full-screen ads, but not the
        // premium check.
        if (!ignoreTime && !isEnoughTimeToShowAd()) {
            isShowAd = false
        }
        // When nothing can be shown, a refill is requested. The listener gets onNoAds if an ad was
        // wanted but none is ready, or onAdClosed if premium status or the time gap ruled it out.
        if ((mInterstitialAd == null && mInterstitialAdConnected == null) || !isShowAd) {
            loadInterstitialAdIfNull()
            if (isShowAd) adsManagerListener?.onNoAds() else adsManagerListener?.onAdClosed()
            return
        }
        AnalyticsUtils.logEvent("zz_show_full_ads")
        this.adsManagerListener = adsManagerListener
        // Set before show, so the gap counts from this attempt even if showing then fails.
        mLastShowAdMillis = System.currentTimeMillis()
        // Callbacks are attached to both slots, but each call shows only one ad: the
        // connected-slot ad is shown first and returns early.
        mInterstitialAdConnected?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                this@AdsManager.adsManagerListener?.onAdClosed()
                loadInterstitialAdIfNull()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show: the ad is dropped and the caller
                // goes on as with no ad.
                mInterstitialAdConnected = null
                // Hands the current listener to onNoAds after clearing the field, so no later
                // callback on this manager can notify it again.
                this@AdsManager.adsManagerListener.also { this@AdsManager.adsManagerListener = null }?.onNoAds()
                loadInterstitialAdIfNull()
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAdConnected = null
            }
        }
        mInterstitialAdConnected?.let {
            it.show(activity)
            return
        }
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                this@AdsManager.adsManagerListener?.onAdClosed()
                loadInterstitialAdIfNull()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show: the ad is dropped and the caller
                // goes on as with no ad.
                mInterstitialAd = null
                this@AdsManager.adsManagerListener.also { this@AdsManager.adsManagerListener = null }?.onNoAds()
                loadInterstitialAdIfNull()
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null
            }
        }
        mInterstitialAd?.show(activity)
    }

    fun loadInterstitialAdIfNull() {
        // Both slots use the same ad unit; the VPN state when this is called decides which slot
        // gets refilled.
        if (VpnStatus.isVPNConnected()) {
            if (mInterstitialAdConnected == null) loadInterstitialConnected()
        } else {
            if (mInterstitialAd == null) loadInterstitial()
        }
    }

    fun isEnoughTimeToShowAd(): Boolean {
        // The configured gap is in seconds; for example, 60 allows the next timed show 60000 ms
        // after the last one.
        return (System.currentTimeMillis() - mLastShowAdMillis) >= ConfigAppManager.getInstance()!!
            .getTimeBetweenFullAds() * 1000L
    }

    /**
     * Restarts the gap as if an ad had just been shown, which delays the next timed interstitial.
     */
    fun setTimeShowFullAd() {
        mLastShowAdMillis = System.currentTimeMillis()
    }

    /**
     * Exactly one of these is called for each showInterstitial call, either right away or once the
     * shown ad is dismissed or fails to show.
     */
    interface InterstitialAdsListener {
        fun onAdClosed()
        fun onNoAds()
    }

    companion object {
        /**
         * Holds the Context passed to init for the life of the process.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: AdsManager? = null

        fun getInstance(): AdsManager? {
            return instance
        }

        /**
         * Only the first call configures ads and creates the instance; later calls are ignored.
         * Synchronized so that concurrent first calls create a single instance.
         */
        @Synchronized
        fun init(context: Context) {
            if (instance == null) {
                // Requests from these device IDs receive test ads; the configuration is set before
                // the constructor starts its first load.
                val testDeviceIds: MutableList<String> = ArrayList()
                testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB")
                testDeviceIds.add("CDA5A88D130BEA0EA9E222E4264FDAE7")
                testDeviceIds.add("A8CBCC1AB888FB9D3275A6DF29C6E21A")
                testDeviceIds.add("4480E8BDB7C6845753A929D63FD24D4E")
                testDeviceIds.add("BBD0E82AD30583036183FCE83530DF0C")
                testDeviceIds.add("DDF297A03D6A7053203B95B5BE01878E")

                val configuration = RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build()

                MobileAds.setRequestConfiguration(configuration)

                // The constructor immediately starts an interstitial load into mInterstitialAd.
                instance = AdsManager(context)
            }
        }
    }
}

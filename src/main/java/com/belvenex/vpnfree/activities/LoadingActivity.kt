package com.belvenex.vpnfree.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.MobileAds
import com.belvenex.vpnfree.R
import com.belvenex.vpnfree.application.VPNFreeApplication
import com.belvenex.vpnfree.databinding.ActivityLoadingBinding
import com.belvenex.vpnfree.helpers.AdsManager
import com.belvenex.vpnfree.helpers.AppOpenManager
import com.belvenex.vpnfree.helpers.ConfigAppManager
import com.belvenex.vpnfree.helpers.DownloadManager
import com.belvenex.vpnfree.helpers.IAPHelper
import com.belvenex.vpnfree.helpers.PreferencesHelper
import com.belvenex.vpnfree.helpers.RateAppHelper
import com.belvenex.vpnfree.interfaces.DownloadRepositoryObserver
import com.belvenex.vpnfree.observable.DownloadRepository
import com.belvenex.vpnfree.utils.ConnectionLiveData
import com.belvenex.vpnfree.utils.ConnectivityReceiver

class LoadingActivity : AppCompatActivity(), DownloadRepositoryObserver {
    lateinit var binding: ActivityLoadingBinding
    lateinit var appOpenManager: AppOpenManager
    var isAppOpenAdShown = false
    // Set when the first download ends, failed ones included, which leave isFirstDownloaded unset.
    var isDownloadEnded = false
    // Runs the ad step's retries, so that a resume or destroy cancels the one pending.
    private val retryHandler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        MobileAds.initialize(applicationContext)
        appOpenManager = AppOpenManager(VPNFreeApplication.instance)
        AdsManager.init(applicationContext)
        RateAppHelper.initReviews(applicationContext)
        ConfigAppManager.instance!!.fetchConfig()
        PreferencesHelper.setMainActivityAlive(false)

        // Servers were already downloaded once, so no observer is registered and MainActivity is
        // started only from checkShowAdsBeforeStart.
        if (PreferencesHelper.isFirstDownloaded()) {
            binding.textviewNetworkError.visibility = View.GONE
            binding.textviewDownloading.visibility = View.GONE
            binding.progressBar.visibility = View.VISIBLE
            DownloadManager.getInstance().downloadServers()
        } else {
            DownloadRepository.getInstance().registerObserver(this)
            val connection = ConnectionLiveData(applicationContext)
            if (connection.isConnected()) {
                startDownloadServers()
            } else {
                binding.textviewNetworkError.visibility = View.VISIBLE
                binding.textviewDownloading.visibility = View.GONE
                binding.progressBar.visibility = View.GONE

                // Tied to this screen, so the observer goes when the screen is destroyed.
                connection.observe(this) { isConnected ->
                    if (isConnected && !PreferencesHelper.isFirstDownloaded())
                        startDownloadServers()
                }
            }
        }
    }

    fun startDownloadServers() {
        binding.textviewNetworkError.visibility = View.GONE
        binding.textviewDownloading.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE
        DownloadManager.getInstance().downloadServers()
    }

    fun checkShowAdsBeforeStart(retryCount: Int = 0) {
        if (IAPHelper.instance!!.hasUpgradedPremium() || !ConnectivityReceiver.isConnected() || retryCount >= 10) {
            // Premium user or no internet connection or giving up after 10 retries, proceed without ad
            isAppOpenAdShown = true
            // If servers are still downloading, the flag set above lets onDownloadDataChanged
            // start MainActivity when the download ends.
            if (PreferencesHelper.isFirstDownloaded() || isDownloadEnded) startMainActivity()
            return
        }
        
        // Check if ad is available
        if (appOpenManager.isAdAvailable()) {
            appOpenManager.showAdIfAvailable(true) {
                isAppOpenAdShown = true
                // Delay 50ms before starting the main activity
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (PreferencesHelper.isFirstDownloaded() || isDownloadEnded) startMainActivity()
                }, 50)
            }
        } else {
            // Ad not ready, wait 1 second and retry
            // Polls once a second; after 10 retries (about 10 seconds) the early return proceeds
            // without an ad.
            retryHandler.postDelayed({
                checkShowAdsBeforeStart(retryCount + 1)
            }, 1000)
        }
    }

    fun startMainActivity() {
        val mainIntent = Intent(this@LoadingActivity, MainActivity::class.java)
        startActivity(mainIntent)
        finish()
    }

    override fun onDownloadDataChanged(dataChanged: Boolean) {
        // Completes the hand-off when the download finishes after the ad step: MainActivity starts
        // only once isAppOpenAdShown is set, so neither event alone leaves the loading screen
        // early.
        isDownloadEnded = true
        if (isAppOpenAdShown)
            startMainActivity()
    }

    override fun onDownloadProgress(progress: Int) {
        // Posts to the main thread so the view is updated there whichever thread reports progress.
        runOnUiThread {
            binding.textviewDownloading.text = getString(R.string.downloading_server_percent, progress)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume until the ad step finishes, restarting the retry count at 0 in
        // place of the retries still pending.
        if (!isAppOpenAdShown) {
            retryHandler.removeCallbacksAndMessages(null)
            checkShowAdsBeforeStart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        retryHandler.removeCallbacksAndMessages(null)
        DownloadRepository.getInstance().removeObserver(this)
    }
}

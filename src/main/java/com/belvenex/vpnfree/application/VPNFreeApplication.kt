/*
 * Sets up process-wide services at app start: Firebase Analytics, a networking library backed by
 * an OkHttp client with 30-second connect, read and write timeouts, and a file downloader. The
 * instance stores itself in a companion field at construction, so other code can reach it through
 * VPNFreeApplication.instance. A connectivity observer asks the billing lifecycle to create again
 * when the network returns while billing reports a connection error. Process lifecycle events go
 * both to a listener that marks the app as gone to background and to the billing lifecycle object.
 */
package com.belvenex.vpnfree.application

import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.androidnetworking.AndroidNetworking
import com.google.firebase.analytics.FirebaseAnalytics
import com.liulishuo.filedownloader.FileDownloader
import com.belvenex.vpnfree.billing.BillingClientLifecycle
import com.belvenex.vpnfree.utils.ConnectionLiveData
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class VPNFreeApplication : Application(), LifecycleObserver {

    var isAppOpenAdShowing = false
    /**
     * Set to true by AppLifecycleListener when the whole process stops.
     */
    var isAppEnterBackground = false
    var locale: String = "US"

    /**
     * Firebase
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Runs during construction, before attachBaseContext and onCreate, so instance is set before
     * any lifecycle callback uses it.
     */
    init {
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Replaces the "US" default with the country code of the current configuration, for
        // example "DE".
        locale = resources.configuration.locale.country

        val okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        AndroidNetworking.initialize(applicationContext, okHttpClient)
        val connectionLiveData = ConnectionLiveData(applicationContext)
        // Reconnect billing once the network comes back after a failed connection
        connectionLiveData.observeForever(Observer<Boolean> { isConnected: Boolean? ->
            if (isConnected!! && billingClientLifecycle.billingIsErrorConnect()) {
                billingClientLifecycle.create()
            }
        })

        FileDownloader.setup(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleListener())
        ProcessLifecycleOwner.get().lifecycle.addObserver(billingClientLifecycle)

    }

    /**
     * Registered on ProcessLifecycleOwner, so onStop means every activity has stopped, not just
     * one screen.
     */
    class AppLifecycleListener : DefaultLifecycleObserver {

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            instance.isAppEnterBackground = true
        }
    }

    /**
     * @return  billing client lifecycle
     */
    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    companion object {
        lateinit var instance: VPNFreeApplication
    }
}

/*
 * Observers get the current state when they start observing, then a new value each time the
 * default network appears or goes away; the system callback is registered only while some observer
 * is active.
 */
package com.belvenex.vpnfree.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/**
 * Whether the device has a network; follows changes while observed.
 */
class ConnectionLiveData(context: Context) : LiveData<Boolean>() {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // postValue, because the callback runs on a system thread, not the main one.
            postValue(true)
        }

        override fun onLost(network: Network) {
            // Another network may already have taken over.
            postValue(isConnected())
        }
    }

    override fun onActive() {
        super.onActive()
        // Set directly because onActive runs on the main thread, so the first observer gets a
        // value before any callback fires.
        value = isConnected()
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onInactive() {
        super.onInactive()
        // Unregistered when the last observer stops.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    fun isConnected(): Boolean = ConnectivityReceiver.isConnected()
}

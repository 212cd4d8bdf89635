/*
 * Recomputes on each connectivity broadcast whether a network is up and passes the answer to one
 * static listener. The static isConnected check is also what ConnectionLiveData uses, so both
 * report the same state.
 */
package com.belvenex.vpnfree.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvenex.vpnfree.application.VPNFreeApplication;

/**
 * Tells the listener about connectivity broadcasts and answers whether a network is up.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    // ==========================================================================================================
    // Listener
    // ==========================================================================================================
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set the broadcast is dropped; only one listener can be held, as a later
        // assignment replaces it.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    // ==========================================================================================================
    // State
    // ==========================================================================================================
    public static boolean isConnected() {
        // Goes through the application instance, so it can be called without a context once the
        // application exists.
        ConnectivityManager connectivityManager = (ConnectivityManager) VPNFreeApplication.Companion.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected, and so does one that is still connecting.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}

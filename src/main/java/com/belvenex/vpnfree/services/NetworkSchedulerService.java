/*
 * A job service that listens for connectivity changes while its job runs and relays them to a
 * static listener. onCreate builds a ConnectivityReceiver and installs this service as that
 * receiver's static listener. onStartJob registers the receiver for connectivity broadcasts and
 * onStopJob unregisters it. Each change then passes from the receiver to this service and on to
 * the listener held in connectivityReceiverListener, if one is set.
 */
package com.belvenex.vpnfree.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.belvenex.vpnfree.utils.ConnectivityReceiver;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkSchedulerService extends JobService implements ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String TAG = NetworkSchedulerService.class.getSimpleName();

    public ConnectivityReceiver connectivityReceiver;
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public NetworkSchedulerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connectivityReceiver = new ConnectivityReceiver();
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(TAG, "onStartJob" + connectivityReceiver);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning true keeps the job running after this method returns, so the receiver stays
        // registered until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        Log.i(TAG, "onStopJob");
        // Pairs with the registration in onStartJob; returning true asks the system to reschedule
        // the job.
        unregisterReceiver(connectivityReceiver);
        return true;
    }


    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    // Forwards connectivity changes to the registered listener
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

}

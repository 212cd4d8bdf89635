/*
 * Job service that listens for connectivity broadcasts through a ConnectivityReceiver while its
 * job runs, and passes each connection change to the static connectivityReceiverListener if one is
 * set. onCreate builds the receiver and makes this service its listener, onStartJob registers the
 * receiver for CONNECTIVITY_ACTION, and onStopJob unregisters it, so these calls must happen in
 * that order.
 */
package com.belvenex.vpnfree.service;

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
public class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String TAG = NetworkSchedulerService.class.getSimpleName();

    public ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        connectivityReceiver = new ConnectivityReceiver();
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "onStartJob" + connectivityReceiver);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning true keeps the job running after this method returns, so the receiver stays
        // registered until the job is stopped.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob");
        unregisterReceiver(connectivityReceiver);
        // Returning true asks the scheduler to reschedule the job.
        return true;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // If the system kills the service, it is not recreated for this start.
        return START_NOT_STICKY;
    }
}

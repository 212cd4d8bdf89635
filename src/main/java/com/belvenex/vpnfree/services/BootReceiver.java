/*
 * Asks AlarmManagerHelper to schedule the server download on any broadcast it receives, without
 * checking the intent's action.
 */
package com.belvenex.vpnfree.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvenex.vpnfree.helpers.AlarmManagerHelper;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManagerHelper.scheduleDownloadServers(context);
    }
}

/*
 * Broadcast receiver that schedules the server download through AlarmManagerHelper for every
 * broadcast delivered to it, without checking the intent's action.
 */
package com.belvenex.vpnfree.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvenex.vpnfree.helpers.AlarmManagerHelper;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManagerHelper.scheduleDownloadServers(context);
    }
}

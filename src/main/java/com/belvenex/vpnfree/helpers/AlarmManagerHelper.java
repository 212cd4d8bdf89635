package com.belvenex.vpnfree.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belvenex.vpnfree.services.DownloadService;

/**
 * Schedules the background refresh of the free server list.
 */
public class AlarmManagerHelper {

    // ==========================================================================================================
    // Constants
    // ==========================================================================================================
    private static final int REQUEST_CODE_DOWNLOAD_SERVERS = 1001;

    private static final long DOWNLOAD_INTERVAL = 3 * AlarmManager.INTERVAL_HOUR;

    // ==========================================================================================================
    // Scheduling
    // ==========================================================================================================

    /**
     * Broadcasts to DownloadService about every three hours, the first time after one interval. The
     * alarm does not wake the device; scheduling again replaces the previous alarm.
     */
    public static void scheduleDownloadServers(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DownloadService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_DOWNLOAD_SERVERS, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + DOWNLOAD_INTERVAL, DOWNLOAD_INTERVAL, pendingIntent);
    }
}

/*
 * Static getters and setters over one private SharedPreferences file, each value under one of the
 * keys below. Each call fetches the file from the application instance again, so the helper keeps
 * no state of its own but needs the application to exist first. Setters use apply, which updates
 * the in-memory values at once and writes to disk in the background, so a read right after a set
 * already sees the new value.
 */
package com.belvenex.vpnfree.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvenex.vpnfree.application.VPNFreeApplication;

/**
 * App flags and the last connected server, kept in the app's SharedPreferences.
 */
public class PreferencesHelper {

    // ==========================================================================================================
    // Keys
    // ==========================================================================================================
    private static final String PREFERENCES_NAME = "vpnfree_preferences";

    private static final String KEY_MAIN_ACTIVITY_ALIVE = "main_activity_alive";
    /**
     * Set by DownloadManager when a download completes and read by its isFirstDownload.
     */
    private static final String KEY_FIRST_DOWNLOADED = "first_downloaded";
    private static final String KEY_IP_SERVER_CONNECTED = "ip_server_connected";
    private static final String KEY_OPTIMAL_SERVER = "optimal_server";
    private static final String KEY_OPEN_ALREADY = "open_already";

    // ==========================================================================================================
    // Flags
    // ==========================================================================================================
    public static void setMainActivityAlive(boolean alive) {
        // apply returns before the disk write, so the value can be lost if the process ends right
        // after.
        getPreferences().edit().putBoolean(KEY_MAIN_ACTIVITY_ALIVE, alive).apply();
    }

    /**
     * True once a download of the server list has completed.
     */
    public static boolean isFirstDownloaded() {
        // Defaults to false, so a fresh install counts as never having downloaded.
        return getPreferences().getBoolean(KEY_FIRST_DOWNLOADED, false);
    }

    public static void setFirstDownloaded(boolean downloaded) {
        getPreferences().edit().putBoolean(KEY_FIRST_DOWNLOADED, downloaded).apply();
    }

    /**
     * The IP of the server of the last connect, "" when none.
     */
    public static String getIpServerConnected() {
        return getPreferences().getString(KEY_IP_SERVER_CONNECTED, "");
    }

    public static void setIpServerConnected(String ip) {
        getPreferences().edit().putString(KEY_IP_SERVER_CONNECTED, ip).apply();
    }

    /**
     * Whether the server of the last connect was the optimal one.
     */
    public static boolean isOptimalServer() {
        return getPreferences().getBoolean(KEY_OPTIMAL_SERVER, false);
    }

    public static void setOptimalServer(boolean optimal) {
        getPreferences().edit().putBoolean(KEY_OPTIMAL_SERVER, optimal).apply();
    }

    /**
     * False until the app has been opened once.
     */
    public static boolean isOpenAlready() {
        return getPreferences().getBoolean(KEY_OPEN_ALREADY, false);
    }

    public static void setOpenAlready() {
        // Can only set true; nothing here clears it, so it stays true until the app's data is
        // cleared.
        getPreferences().edit().putBoolean(KEY_OPEN_ALREADY, true).apply();
    }

    // ==========================================================================================================
    // Helpers
    // ==========================================================================================================
    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file to this app; Android caches the preferences object per name,
        // so fetching it on every call does not reread the file.
        return VPNFreeApplication.Companion.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

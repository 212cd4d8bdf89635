/*
 * Logs Firebase Analytics events after cutting the name to its first 40 characters, so a
 * 45-character name is sent as its first 40 and shorter names pass unchanged. The one-argument
 * form sends an empty Bundle.
 */
package com.belvenex.vpnfree.utils;

import android.os.Bundle;

import com.belvenex.vpnfree.application.VPNFreeApplication;

public class AnalyticsUtils {

    public static void logEvent(String eventName) {
        int maxLogSize = 40;
        int length = eventName.length();
        String eventNamePatch = eventName.substring(0, Math.min(length, maxLogSize));
        Bundle params = new Bundle();
        VPNFreeApplication.Companion.getInstance().getFirebaseAnalytics().logEvent(eventNamePatch, params);
    }

    public static void logEvent(String eventName, Bundle params) {
        int maxLogSize = 40;
        int length = eventName.length();
        String eventNamePatch = eventName.substring(0, Math.min(length, maxLogSize));
        VPNFreeApplication.Companion.getInstance().getFirebaseAnalytics().logEvent(eventNamePatch, params);
    }
}

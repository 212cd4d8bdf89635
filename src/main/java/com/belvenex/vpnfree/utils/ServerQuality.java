package com.belvenex.vpnfree.utils;

/**
 * Maps a server quality (1 bad .. 3 excellent, computed by DatabaseHelper.putLine) to the name of
 * its connection icon drawable.
 */
public class ServerQuality {

    // ==========================================================================================================
    // Icons
    // ==========================================================================================================
    public static String getConnectIcon(int quality) {
        if (quality >= 3) {
            return "ic_connect_excellent";
        } else if (quality == 2) {
            return "ic_connect_good";
        }
        return "ic_connect_bad";
    }
}

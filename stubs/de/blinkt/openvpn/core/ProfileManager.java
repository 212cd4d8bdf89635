// Stand-in for ProfileManager of the OpenVPN for Android library (ics-openvpn): keeps the
// profiles in memory by UUID for OpenVPNService to look up, and the profile it runs. Nothing is
// written to preferences.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private static VpnProfile connectedProfile;

    private final Map<String, VpnProfile> profiles = new ConcurrentHashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null)
            instance = new ProfileManager();

        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        connectedProfile = null;
    }

    // ==== Used by OpenVPNService
    static synchronized VpnProfile get(String uuid) {
        return instance == null || uuid == null ? null : instance.profiles.get(uuid);
    }

    static void setConnectedVpnProfile(VpnProfile profile) {
        connectedProfile = profile;
    }
}

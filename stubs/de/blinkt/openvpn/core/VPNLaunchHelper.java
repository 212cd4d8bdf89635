// Stand-in for VPNLaunchHelper of the OpenVPN for Android library (ics-openvpn): instead of
// writing a config and starting the native openvpn binary, it starts OpenVPNService with the
// profile's UUID; the service finds the profile in ProfileManager.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
        context.startService(intent);
    }
}

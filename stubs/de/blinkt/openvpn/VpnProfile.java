// Stand-in for VpnProfile of the OpenVPN for Android library (ics-openvpn), which is not on Maven
// Central. It holds only what ConfigParser reads from a client config plus the name and
// credentials the app sets; there is no settings screen and nothing is stored on disk.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mName;
    public String mUsername;
    public String mPassword;

    // ==== Read from the config by ConfigParser
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
    /** The CA: the inline <ca> block's text, or the file name given to "ca". */
    public String mCaFilename;
    public String mCipher;
    public String mAuth;

    private final UUID mUuid = UUID.randomUUID();

    public String getUUIDString() {
        return mUuid.toString();
    }
}

// Stand-in for OpenVPNService of the OpenVPN for Android library (ics-openvpn). There is no
// native openvpn process, tun device or notification here: a device-level stand-in engine runs
// on the main looper instead. A start reports LEVEL_START, one second later LEVEL_CONNECTED and
// then byte totals once a second; stopVPN reports LEVEL_NOTCONNECTED. It opens no connection.
package de.blinkt.openvpn.core;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Locale;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {
    static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.PROFILE_UUID";

    private static final long CONNECT_DELAY_MILLIS = 1000;
    private static final long TICK_MILLIS = 1000;
    private static final long TICK_BYTES_IN = 1536;
    private static final long TICK_BYTES_OUT = 512;

    private static Class<? extends Activity> notificationActivityClass;

    // ==== Engine (static: the started and the bound service objects share the one engine)
    private static Handler engineHandler;
    private static OpenVPNService engineOwner;
    private static long bytesIn;
    private static long bytesOut;

    private static final Runnable connect = new Runnable() {
        @Override
        public void run() {
            // Only an attempt that is still starting connects; any other report ended it.
            if (VpnStatus.getLastLevel() != ConnectionStatus.LEVEL_START)
                return;

            VpnStatus.updateStateString("CONNECTED", "SUCCESS", 0, ConnectionStatus.LEVEL_CONNECTED);
            tick.run();
        }
    };

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!VpnStatus.isVPNConnected())
                return;

            bytesIn += TICK_BYTES_IN;
            bytesOut += TICK_BYTES_OUT;
            VpnStatus.updateByteCount(bytesIn, bytesOut);
            engineHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            stopEngine();
            VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }
    };

    public static void setNotificationActivityClass(Class<? extends Activity> activityClass) {
        notificationActivityClass = activityClass;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        stopEngine();
        engineOwner = this;
        engineHandler = new Handler(Looper.getMainLooper());
        bytesIn = 0;
        bytesOut = 0;

        ProfileManager.setConnectedVpnProfile(profile);
        VpnStatus.setConnectedVPNProfile(profile.getUUIDString());
        VpnStatus.updateStateString("START", "Connecting to " + profile.mServerName, 0, ConnectionStatus.LEVEL_START);
        engineHandler.postDelayed(connect, CONNECT_DELAY_MILLIS);

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The engine ends with the service object that runs it.
        if (engineOwner == this) {
            stopEngine();
            VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }

        super.onDestroy();
    }

    private static void stopEngine() {
        if (engineHandler != null) {
            engineHandler.removeCallbacks(connect);
            engineHandler.removeCallbacks(tick);
        }

        engineOwner = null;
    }

    // ==== Formatting
    /** Bytes with a 1024-based unit: "512 B", "1.5 kB", "2.0 MB"; "/s" added for a speed. */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        String suffix = speed ? "/s" : "";
        if (bytes < 1024)
            return bytes + " B" + suffix;

        String[] units = {"kB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;

        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }

        return String.format(Locale.getDefault(), "%.1f %s%s", value, units[unit], suffix);
    }
}

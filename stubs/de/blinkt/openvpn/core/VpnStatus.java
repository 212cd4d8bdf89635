// Stand-in for VpnStatus of the OpenVPN for Android library (ics-openvpn): keeps the state and
// byte count listeners, the last reported state and the last byte totals. A new state listener
// is told the last state at once, so a screen that registers in onResume sees the current level.
// There is no log buffer: logError only writes to Logcat.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final String TAG = "VpnStatus";

    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastStateMsg = "";
    private static int lastStateResId = 0;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static Intent lastIntent;

    private static long lastIn;
    private static long lastOut;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    // ==== Listeners
    public static void addStateListener(StateListener listener) {
        if (stateListeners.addIfAbsent(listener)) {
            synchronized (VpnStatus.class) {
                listener.updateState(lastState, lastStateMsg, lastStateResId, lastLevel, lastIntent);
            }
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.addIfAbsent(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    // ==== Reports
    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        updateStateString(state, msg, resid, level, null);
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level, Intent intent) {
        lastState = state;
        lastStateMsg = msg;
        lastStateResId = resid;
        lastLevel = level;
        lastIntent = intent;

        for (StateListener listener : stateListeners)
            listener.updateState(state, msg, resid, level, intent);
    }

    public static synchronized void updateByteCount(long in, long out) {
        // Totals that went down belong to a new session, which counts from zero.
        long diffIn = in >= lastIn ? in - lastIn : in;
        long diffOut = out >= lastOut ? out - lastOut : out;
        lastIn = in;
        lastOut = out;

        for (ByteCountListener listener : byteCountListeners)
            listener.updateByteCount(in, out, diffIn, diffOut);
    }

    static void setConnectedVPNProfile(String uuid) {
        for (StateListener listener : stateListeners)
            listener.setConnectedVPN(uuid);
    }

    public static void logError(int resId) {
        Log.e(TAG, "Error, message resource 0x" + Integer.toHexString(resId));
    }

    // ==== State
    public static synchronized boolean isVPNConnected() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static synchronized ConnectionStatus getLastLevel() {
        return lastLevel;
    }
}

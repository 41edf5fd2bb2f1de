/*
 * Stand-in for ics-openvpn's de.blinkt.openvpn.core.VpnStatus (no registry serves ics-openvpn): the
 * listeners that the VPN's state changes and byte counts are reported to, and its log. It keeps the
 * last state, and a newly registered state listener is given it at once.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static File logFile;
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastMessage, 0, lastLevel, null);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** Nothing is tunnelled, so no byte count is ever reported to these. */
    public static void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            // Listeners get a resource id of 0 and no intent, where ics-openvpn passes the id of a
            // localized text for the state.
            listener.updateState(state, message, 0, level, null);
        }
    }

    static void setConnectedVPN(String uuid) {
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static synchronized void initLogCache(File cacheDir) {
        logFile = new File(cacheDir, "vpnlog.txt");
    }

    /**
     * Writes to logcat and appends the stack trace to vpnlog.txt once initLogCache has run, where
     * ics-openvpn adds the exception to its in-app VPN log.
     */
    public static synchronized void logException(Throwable e) {
        Log.e("VpnStatus", "VPN error", e);
        if (logFile == null) return;
        try (FileWriter out = new FileWriter(logFile, true)) {
            out.write(Log.getStackTraceString(e));
        } catch (IOException ignored) {
        }
    }
}

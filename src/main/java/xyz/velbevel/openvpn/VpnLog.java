package xyz.velbevel.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.VpnStatus;

public class VpnLog {

    /**
     * Points the VPN library's log at the app's cache directory.
     */
    public static void initLogCache(Context context) {
        // Log storage sits in the cache directory, which the system may clear.
        VpnStatus.initLogCache(context.getCacheDir());
    }
}

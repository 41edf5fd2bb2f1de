/*
 * Stand-in for ics-openvpn's de.blinkt.openvpn.core.ProfileManager (no registry serves
 * ics-openvpn): keeps the VPN profiles of this process, one per name, and which one is connected.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;
    private static VpnProfile connectedProfile;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /** A profile replaces any profile of the same name. */
    public synchronized void addProfile(VpnProfile profile) {
        // ics-openvpn keys profiles by UUID, so two profiles of one name both stay there.
        profiles.put(profile.mName, profile);
    }

    public synchronized VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public static VpnProfile get(Context context, String uuid) {
        ProfileManager manager = getInstance(context);
        synchronized (manager) {
            for (VpnProfile profile : manager.profiles.values()) {
                if (profile.getUUID().toString().equals(uuid)) return profile;
            }
        }
        return null;
    }

    static synchronized void setConnectedVpnProfile(VpnProfile profile) {
        connectedProfile = profile;
    }

    public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
        connectedProfile = null;
    }
}

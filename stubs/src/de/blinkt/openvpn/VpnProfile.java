/*
 * Stand-in for ics-openvpn's de.blinkt.openvpn.VpnProfile (no registry serves ics-openvpn): one
 * stored VPN profile, known to the launcher by its UUID.
 */
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    public String mName;
    public String mServerName;
    public String mUsername;
    public String mPassword;
    private final UUID uuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public UUID getUUID() {
        return uuid;
    }
}

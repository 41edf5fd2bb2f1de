/*
 * Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConnectionStatus (no registry serves
 * ics-openvpn): the level of a state that VpnStatus reports.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}

/*
 * Stand-in for de.blinkt.openvpn.core.App of the ics-openvpn copy the app was built with (no
 * registry serves it): the process-wide flag that a VPN connection is started or up.
 */
package de.blinkt.openvpn.core;

public class App {
    public static boolean isStart;
}

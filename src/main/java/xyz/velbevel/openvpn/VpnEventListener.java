/*
 * Callback interface for preparation progress, status strings and boolean connection-state
 * changes.
 */
package xyz.velbevel.openvpn;

public interface VpnEventListener {
    void onPreparing(boolean preparing);

    void onStatusChanged(String status);

    void onConnectionStateChanged(boolean connected);
}

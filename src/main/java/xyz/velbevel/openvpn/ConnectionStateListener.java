/*
 * Callback interface that receives a single boolean whenever the connection state changes.
 */
package xyz.velbevel.openvpn;

public interface ConnectionStateListener {
    void onStateChanged(boolean connected);
}

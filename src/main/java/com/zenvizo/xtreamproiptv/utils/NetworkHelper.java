/*
 * Reports whether the device has an active network that is currently connected, as seen by
 * ConnectivityManager.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.jetbrains.annotations.NotNull;

public final class NetworkHelper {
    private NetworkHelper() {}

    /** Whether the device has a connected network. */
    public static boolean isNetworkAvailable(@NotNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}

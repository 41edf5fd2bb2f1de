package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zenvizo.xtreamproiptv.activities.AppActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The device and the account it is logged in to: the panel's server URL, user name, password and
 * the name shown for the account.
 */
public final class DeviceInfo {
    /**
     * instance and INSTANCE are one object under two names.
     */
    @NotNull
    public static final DeviceInfo instance = new DeviceInfo();
    @NotNull
    public static final DeviceInfo INSTANCE = instance;

    private DeviceInfo() {}

    /** The account is kept across restarts, so the login is asked for once. */
    private static SharedPreferences prefs() {
        // Looked up on every call through the app context, so DeviceInfo keeps no Context of its
        // own.
        return AppActivity.Companion.getContext().getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    /** Keeps the account the login has opened. */
    public void setAccount(@NotNull String serverUrl, @NotNull String userName, @NotNull String password) {
        // apply writes to disk in the background. Reads in this process see the new values at
        // once.
        prefs().edit().putString("server_url", serverUrl).putString("user_name", userName)
                .putString("password", password).apply();
    }

    /** The first part of the device key: the maker of the device. */
    @NotNull
    public String getKeyPart1() {
        // String.valueOf turns a missing build field into "null" instead of null.
        return String.valueOf(Build.MANUFACTURER);
    }

    /** The second part of the device key: the device model. */
    @NotNull
    public String getKeyPart2() {
        return String.valueOf(Build.MODEL);
    }

    @NotNull
    public String getServerUrl() {
        // "" before login; getBaseUrl turns that into null.
        return prefs().getString("server_url", "");
    }

    @NotNull
    public String getUserName() {
        return prefs().getString("user_name", "");
    }

    /** The name shown for the account: its user name. */
    @NotNull
    public String getDisplayName() {
        return getUserName();
    }

    /** When the account expires, in seconds since 1970 as the panel gives it; "" when not known. */
    @NotNull
    public String getExpiry() {
        return prefs().getString("exp_date", "");
    }

    public void setExpiry(@Nullable String expiry) {
        // A null expiry removes the key, so getExpiry then returns "".
        prefs().edit().putString("exp_date", expiry).apply();
    }

    @NotNull
    public String getPassword() {
        return prefs().getString("password", "");
    }

    /** The M3U playlist the account was opened with, read again on a refresh; "" when none. */
    @NotNull
    public String getPlaylistUrl() {
        return prefs().getString("playlist_url", "");
    }

    public void setPlaylistUrl(@NotNull String url) {
        prefs().edit().putString("playlist_url", url).apply();
    }

    /** The account's server URL, the base of every API, stream and EPG URL; null before login. */
    @Nullable
    public static String getBaseUrl() {
        String serverUrl = instance.getServerUrl();
        // An empty URL counts as not logged in.
        return serverUrl.isEmpty() ? null : serverUrl;
    }
}

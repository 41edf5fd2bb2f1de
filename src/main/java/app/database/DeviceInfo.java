package app.database;

import android.os.Build;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The device and the account it is logged in to: the panel's server URL, user name, password and
 * the name shown for the account.
 */
public final class DeviceInfo {
    @NotNull
    public static final DeviceInfo instance = new DeviceInfo();
    @NotNull
    public static final DeviceInfo INSTANCE = instance;

    @NotNull
    private String serverUrl = "";
    @NotNull
    private String userName = "";
    @NotNull
    private String password = "";

    private DeviceInfo() {}

    /** The first part of the device key: the maker of the device. */
    @NotNull
    public String getKeyPart1() {
        return String.valueOf(Build.MANUFACTURER);
    }

    /** The second part of the device key: the device model. */
    @NotNull
    public String getKeyPart2() {
        return String.valueOf(Build.MODEL);
    }

    @NotNull
    public String getServerUrl() {
        return serverUrl;
    }

    @NotNull
    public String getUserName() {
        return userName;
    }

    @NotNull
    public String getPassword() {
        return password;
    }

    /** The account's server URL, the base of every API, stream and EPG URL; null before login. */
    @Nullable
    public static String getBaseUrl() {
        return instance.serverUrl.isEmpty() ? null : instance.serverUrl;
    }
}

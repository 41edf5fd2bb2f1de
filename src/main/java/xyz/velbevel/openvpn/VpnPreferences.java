/*
 * Reads and writes VPN connection settings in the private SharedPreferences file vpn_sharedpref,
 * which every static method opens anew. saveProfile stores a VpnProfile's login flag, credentials,
 * path and certificate type under the same keys that the single-value getters and setters use, so
 * values written either way are read back by the getters.
 */
package xyz.velbevel.openvpn;

import android.content.Context;
import android.content.SharedPreferences;

public class VpnPreferences {

    public static Boolean isAutoConnect(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
        // When a key is absent, the getters return defaults: false for the flags and an empty
        // string for text values.
        return sharedPreferences.getBoolean("auto_connect", false);
    }

    public static String getPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
        return sharedPreferences.getString("password", "");
    }

    public static String getPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
        return sharedPreferences.getString("path", "");
    }

    public static String getUsername(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
        return sharedPreferences.getString("username", "");
    }

    public static Boolean isLoginWithPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_login_with_password", false);
    }

    public static void saveProfile(Context context, final VpnProfile profile) {
        SharedPreferences.Editor edit = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit();
        edit.putBoolean("is_login_with_password", profile.isLoginWithPassword());
        edit.putString("username", profile.getUsername());
        edit.putString("password", profile.getPassword());
        edit.putString("path", profile.getPath());
        edit.putString("certificateType", profile.getCertificateType());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after saving sees all five new values.
        edit.apply();
    }

    public static void setAutoConnect(Context context, Boolean autoConnect) {
        SharedPreferences.Editor edit = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit();
        // autoConnect is a Boolean that putBoolean unboxes, so passing null throws
        // NullPointerException; the same holds for setLoginWithPassword.
        edit.putBoolean("auto_connect", autoConnect);
        edit.apply();
    }

    public static void setCertificateType(Context context, String certificateType) {
        SharedPreferences.Editor edit = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit();
        edit.putString("certificateType", certificateType);
        edit.apply();
    }

    public static void setPath(Context context, String path) {
        SharedPreferences.Editor edit = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit();
        edit.putString("path", path);
        edit.apply();
    }

    public static void setLoginWithPassword(Context context, Boolean loginWithPassword) {
        SharedPreferences.Editor edit = context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit();
        edit.putBoolean("is_login_with_password", loginWithPassword);
        edit.apply();
    }
}

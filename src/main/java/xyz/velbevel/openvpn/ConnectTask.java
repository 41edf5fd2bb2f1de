package xyz.velbevel.openvpn;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Reads the .ovpn profile at the profile's path (a file, or an http(s) URL), stores it with the VPN
 * library under that path as its name, and reports the result on the main thread.
 */
public class ConnectTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onSuccess();

        void onError(String message);
    }

    private final Context context;
    private final Callback callback;
    private final VpnProfile profile;

    public ConnectTask(Context context, Callback callback, VpnProfile profile) {
        this.context = context;
        this.callback = callback;
        this.profile = profile;
    }

    /**
     * Returns null on success, else the error message.
     */
    @Override
    protected String doInBackground(Void... params) {
        String path = profile.getPath();
        // Only these two prefixes count as a URL; anything else, other schemes included, is opened
        // as a local file path.
        boolean url = path.startsWith("http://") || path.startsWith("https://");
        try (Reader reader = url
                ? new InputStreamReader(new URL(path).openStream(), StandardCharsets.UTF_8)
                : new FileReader(path)) {
            ConfigParser parser = new ConfigParser();
            parser.parseConfig(reader);
            de.blinkt.openvpn.VpnProfile vpnProfile = parser.convertProfile();
            // The path becomes the stored profile's name.
            vpnProfile.mName = path;
            // A null or empty credential keeps whatever the parsed config supplied.
            if (!TextUtils.isEmpty(profile.getUsername())) {
                vpnProfile.mUsername = profile.getUsername();
            }
            if (!TextUtils.isEmpty(profile.getPassword())) {
                vpnProfile.mPassword = profile.getPassword();
            }
            ProfileManager.getInstance(context).addProfile(vpnProfile);
            return null;
        } catch (Exception e) {
            // Every failure becomes a non-null message, parse and I/O errors alike, because
            // onPostExecute tells success from null alone.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(error);
        }
    }
}

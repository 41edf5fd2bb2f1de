/*
 * Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConfigParser (no registry serves ics-openvpn):
 * reads an OpenVPN configuration (.ovpn) and makes a profile of it. Of the options it keeps only
 * the server ("remote"), the one a profile cannot do without.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    private String remote;

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        for (String line; (line = lines.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            // Only the first remote is kept; ics-openvpn keeps every remote as a connection.
            if (words.length > 1 && words[0].equals("remote") && remote == null) {
                remote = words[1];
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remote == null) {
            throw new ConfigParseError("No remote server in the configuration");
        }
        VpnProfile profile = new VpnProfile("imported");
        profile.mServerName = remote;
        return profile;
    }
}

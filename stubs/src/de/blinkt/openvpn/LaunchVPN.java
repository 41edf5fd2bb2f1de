/*
 * Stand-in for ics-openvpn's de.blinkt.openvpn.LaunchVPN (no registry serves ics-openvpn): the
 * activity that takes a stored profile by UUID (or by name), gets the user's consent to a VPN from
 * the system, then starts OpenVPNService with the profile and finishes.
 */
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Unlike ics-openvpn, whose launcher also checks the profile and asks for a missing username or
 * password before starting, this stub starts OpenVPNService as soon as the system's VPN consent is
 * given.
 */
public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    public static final String EXTRA_NAME = "de.blinkt.openvpn.shortcutProfileName";
    private static final int START_VPN_PROFILE = 1;

    private VpnProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            profile = ProfileManager.getInstance(this).getProfileByName(getIntent().getStringExtra(EXTRA_NAME));
        }
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No such profile", ConnectionStatus.LEVEL_NOTCONNECTED);
            finish();
            return;
        }
        Intent consent = VpnService.prepare(this);
        if (consent == null) {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        } else {
            startActivityForResult(consent, START_VPN_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != START_VPN_PROFILE) return;
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, OpenVPNService.class).putExtra(EXTRA_KEY, profile.getUUID().toString()));
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}

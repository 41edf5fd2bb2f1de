/*
 * Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNService (no registry serves
 * ics-openvpn), the VPN service and its OpenVPN process. It opens no tunnel: started with a stored
 * profile it reports the VPN connected, and stopVPN reports it stopped; states go out through
 * VpnStatus. Bound with START_SERVICE it hands back a LocalBinder for callers in this process.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile to connect", ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ProfileManager.setConnectedVpnProfile(profile);
        VpnStatus.setConnectedVPN(profile.getUUID().toString());
        VpnStatus.updateStateString("CONNECTED", profile.mServerName, ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    public boolean stopVPN(boolean replaceConnection) throws RemoteException {
        VpnStatus.updateStateString("NOPROCESS", "Not running", ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    }
}

/*
 * Drives an OpenVPN connection for one profile from an activity. bind registers this object with
 * VpnStatus and binds OpenVPNService. connect runs a ConnectTask whose success calls
 * toggleConnection, which either launches the profile through the LaunchVPN activity or
 * disconnects. Status strings that arrive through updateState go to the event listener and are
 * turned into connection-state callbacks on the UI thread. The global App.isStart flag records
 * whether a connection has been started and gates both connect and toggleConnection. The bound
 * service reference is static, so all instances share it.
 */
package xyz.velbevel.openvpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class VelbevelVPN implements VpnStatus.StateListener, VpnStatus.ByteCountListener {
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; while it is null,
     * stopVpnService skips the stop call.
     */
    private static OpenVPNService service;
    private Activity activity;
    private Context context;
    private VpnEventListener statusListener;
    private ConnectionStateListener connectionListener;
    private VpnProfile profile;
    private ConnectTask connectTask;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Casts the binder to OpenVPNService.LocalBinder to reach the service object directly,
            // and overwrites the static field shared by every instance.
            VelbevelVPN.service = ((OpenVPNService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            VelbevelVPN.service = null;
        }
    };

    public VelbevelVPN(Activity activity, Context context, VpnProfile profile) {
        this.activity = activity;
        this.context = context;
        this.profile = profile;
    }

    /**
     * Only CONNECTED and AUTH_FAILED are handled; other strings reach the status listener through
     * updateState but change nothing here. CONNECTED sets App.isStart, so a later toggleConnection
     * takes the disconnect branch.
     */
    private void handleStatus(String status) {
        if (status.equals("CONNECTED")) {
            Log.e("status", "connected");
            App.isStart = true;
            this.notifyConnectionChanged(true);
        }

        if (status.equals("AUTH_FAILED")) {
            Toast.makeText(this.activity, "Wrong Username or Password!", Toast.LENGTH_SHORT).show();
            this.notifyConnectionChanged(false);
        }

    }

    private void notifyPreparing(boolean preparing) {
        if (this.statusListener != null) {
            this.statusListener.onPreparing(preparing);
        }

    }

    private void notifyStatus(String status) {
        if (this.statusListener != null) {
            this.statusListener.onStatusChanged(status);
        }

    }

    /**
     * Each listener is optional and is called only when set, the event listener first.
     */
    private void notifyConnectionChanged(boolean connected) {
        if (this.statusListener != null) {
            this.statusListener.onConnectionStateChanged(connected);
        }

        if (this.connectionListener != null) {
            this.connectionListener.onStateChanged(connected);
        }

    }

    /**
     * The UUID extra selects the profile that LaunchVPN starts; the name extra carries this
     * instance's profile path.
     */
    private void launchShortcut(de.blinkt.openvpn.VpnProfile profile) {
        Intent intent = new Intent(activity, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.putExtra("de.blinkt.openvpn.shortcutProfileName", this.profile.getPath());
        intent.setAction(Intent.ACTION_MAIN);
        this.activity.startActivity(intent);
    }

    private void stopVpnService() {
        // The profile manager is marked disconnected even when no service is bound; listeners are
        // removed only when stopVPN returns without a RemoteException.
        ProfileManager.setConntectedVpnProfileDisconnected(this.context);
        if (service != null) {
            try {
                service.stopVPN(false);
                this.removeListeners();
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }

    }

    @Override
    public void setConnectedVPN(String status) {
    }

    @Override
    public void updateState(final String status, String message, int resId, ConnectionStatus connectionStatus, Intent intent) {
        this.notifyStatus(status);
        // notifyStatus runs on the caller's thread, while handleStatus is posted to the activity's
        // UI thread, where its Toast and listener callbacks run.
        this.activity.runOnUiThread(() -> handleStatus(status));
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }

    public void cancelConnectTask() {
        // Cancels only a task that exists and is not already cancelled, passing true so a running
        // task may be interrupted.
        if (this.connectTask != null && !this.connectTask.isCancelled()) {
            this.connectTask.cancel(true);
        }

    }

    public void toggleConnection() {
        (new Runnable() {
            @Override
            public void run() {
                if (!App.isStart) {
                    // The flag is set before launching, so a failed launch resets it.
                    App.isStart = true;
                    VelbevelVPN.this.launchConnection();
                } else {
                    VelbevelVPN.this.disconnect();
                    App.isStart = false;
                    notifyStatus("DISCONNECTED");
                }

            }
        }).run();
    }

    public void reportStatus(String status) {
        this.notifyStatus(status);
    }

    public void connect() {
        // Does nothing while App.isStart is set, so calling again during a start or an active
        // connection creates no second task.
        if (!App.isStart) {
            VpnLog.initLogCache(this.context);
            this.notifyPreparing(false);
            this.connectTask = new ConnectTask(this.context, new ConnectTask.Callback() {
                @Override
                public void onSuccess() {
                    // Reports preparing as true and then toggles; with App.isStart still false,
                    // toggleConnection takes the launch branch.
                    VelbevelVPN.this.notifyPreparing(true);
                    VelbevelVPN.this.toggleConnection();
                }

                @Override
                public void onError(String message) {
                    VelbevelVPN.this.notifyStatus("FAILED");
                }
            }, this.profile);
            this.connectTask.execute();
        }
    }

    public void unbind() {
        try {
            // Errors, such as unbinding a connection that was never bound, are caught and printed;
            // the VpnStatus listeners added by bind stay registered.
            if (this.activity != null && this.serviceConnection != null) {
                this.activity.unbindService(this.serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void bind() {
        try {
            // Listeners are registered before binding so that state updates reach this object as
            // soon as they are reported; BIND_AUTO_CREATE creates the service if it is not
            // running.
            VpnStatus.addStateListener(this);
            VpnStatus.addByteCountListener(this);
            Intent intent = new Intent(this.activity, OpenVPNService.class);
            intent.setAction("de.blinkt.openvpn.START_SERVICE");
            this.activity.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeListeners() {
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    public void setConnectionListener(ConnectionStateListener listener) {
        this.connectionListener = listener;
    }

    public void setStatusListener(VpnEventListener listener) {
        this.statusListener = listener;
    }

    void launchConnection() {
        try {
            ProfileManager vpnSetting = ProfileManager.getInstance(this.context);
            // Without a profile, the lookup uses the device model name; any exception during
            // lookup or launch is reported as FAILED.
            launchShortcut(vpnSetting.getProfileByName(profile != null ? profile.getPath() : Build.MODEL));
        } catch (Exception e) {
            App.isStart = false;
            notifyStatus("FAILED");
        }

    }

    public void disconnect() {
        // Clears the flag and reports DISCONNECTED before stopping the service; connection-state
        // listeners receive false only after the stop attempt, even when no service was bound.
        App.isStart = false;
        notifyStatus("DISCONNECTED");
        stopVpnService();
        notifyConnectionChanged(false);
    }
}

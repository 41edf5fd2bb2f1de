/*
 * Takes VPNConnectActivity through a full connect and disconnect under Robolectric, with a created
 * OpenVPNService bound wherever the app binds to that service. The first test enters a profile
 * file and credentials, then plays Android's part: it answers LaunchVPN's consent request and
 * starts the service. It then checks the connected status on the screen, the dashboard's VPN icon,
 * and a reopened screen that restores the credentials and can disconnect. The second test checks
 * the toast shown when connecting without a profile path.
 */
package com.zenvizo.xtreamproiptv.vpn.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.database.DeviceInfo;
import app.res.ResourceIds;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VPNConnectActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindTheService() {
        // Resets the static App.isStart flag and the state VpnStatus reports, because both would
        // otherwise carry over from an earlier test in the same JVM.
        App.isStart = false;
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        // AsyncTasks then run at once on the calling thread, so any work started that way has
        // finished before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric does not bind services by itself, so every bind to OpenVPNService is given
        // this created service's binder.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
    }

    @Test
    public void aProfileWithCredentialsConnectsAndTheDashboardAndTheReopenedScreenShowIt() throws Exception {
        File profile = folder.newFile("home.ovpn");
        // The profile has two lines: the client directive and one remote host and port.
        Files.write(profile.toPath(), "client\nremote vpn.example.org 1194\n".getBytes());

        ActivityController<VPNConnectActivity> controller = Robolectric.buildActivity(VPNConnectActivity.class).setup();
        VPNConnectActivity screen = controller.get();
        ((EditText) screen.findViewById(ResourceIds.etPath)).setText(profile.getPath());
        ((RadioButton) screen.findViewById(ResourceIds.rbYes)).performClick();
        ((EditText) screen.findViewById(ResourceIds.etUsername)).setText("user");
        ((EditText) screen.findViewById(ResourceIds.etPassword)).setText("secret");
        // The yes option and the username entered above are what the reopened screen is later
        // expected to restore.
        screen.findViewById(ResourceIds.btnConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the helper bound since the screen resumed is released for the connecting one
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Android's part: the consent the launcher asks for, then the service it starts.
        shadowOf(app).clearStartedServices();
        // LaunchVPN is built from the intent the screen started, and its consent request is
        // answered with RESULT_OK, after which it starts the service.
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(LaunchVPN.class,
                shadowOf(screen).getNextStartedActivity()).setup().get());
        launcher.receiveResult(launcher.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The started-service intent goes to a new OpenVPNService, with startCommand passing flags
        // 0 and start id 1. Idling afterwards delivers the resulting status to the screen.
        Robolectric.buildService(OpenVPNService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The status line is the status string, followed by " : " and the state name.
        assertEquals(screen.getString(R.string.status) + " : CONNECTED",
                ((TextView) screen.findViewById(ResourceIds.tvStatus)).getText().toString());
        assertEquals(screen.getString(R.string.disconnect), ((Button) screen.findViewById(ResourceIds.btnConnect)).getText());

        // The screen is left and destroyed while the connection stays up, so the dashboard built
        // next sees it connected.
        screen.findViewById(ResourceIds.ivBack).performClick();
        controller.pause().stop().destroy();

        // The dashboard's VPN icon shows while connected, and leads back to the VPN screen.
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The icon is visible only because the connection from above is still up.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ivVpn).getVisibility());
        dashboard.findViewById(R.id.ivVpn).performClick();

        // Built from the intent the VPN icon started, this is the VPN screen reopened from the
        // dashboard.
        VPNConnectActivity again = Robolectric.buildActivity(VPNConnectActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reopened screen shows the yes choice and the username. Its button reads disconnect
        // because the service is still connected.
        assertTrue(((RadioButton) again.findViewById(ResourceIds.rbYes)).isChecked());
        assertEquals("user", ((EditText) again.findViewById(ResourceIds.etUsername)).getText().toString());
        Button button = again.findViewById(ResourceIds.btnConnect);
        assertEquals(again.getString(R.string.disconnect), button.getText());
        // Clicking it now disconnects, and after the looper runs the label is back to connect.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(again.getString(R.string.connect), button.getText());
    }

    @Test
    public void noProfileFileIsAskedFor() {
        VPNConnectActivity screen = Robolectric.buildActivity(VPNConnectActivity.class).setup().get();
        // The path field is left empty, so the click shows the please_select_file toast instead of
        // starting a connection.
        screen.findViewById(ResourceIds.btnConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.please_select_file),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}

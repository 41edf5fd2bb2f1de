/*
 * Drives VelbevelVPN under Robolectric against a real OpenVPNService and the OpenVPN library's
 * ProfileManager. Each test builds a VpnProfile, binds, then connects, toggles or disconnects, and
 * drains the main looper. It then inspects the stored profile, the activity started next, the
 * status strings and the connection callbacks. AsyncTask work runs inline and bindService is
 * routed to an in-process service, so background loading and the bind callback have finished when
 * the looper is idle. Global static state (App.isStart, VpnStatus) is reset before each test.
 */
package xyz.velbevel.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VelbevelVPNTest {

    /**
     * A minimal client configuration; its remote line supplies the server name that the URL test
     * reads back as mServerName.
     */
    private static final String OVPN = "client\nremote vpn.example.org 1194\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every value the connection listener receives, in order; statuses below does the
     * same for status strings.
     */
    private final List<Boolean> connected = new ArrayList<>();
    private final List<String> statuses = new ArrayList<>();
    private Activity activity;
    private OpenVPNService service;
    private VelbevelVPN vpn;

    @Before
    public void setUp() {
        // These values are static and can carry over from an earlier test in the same JVM, so each
        // test starts from "not started" and NOPROCESS.
        App.isStart = false;
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        // Runs each AsyncTask on the calling thread, so any profile loading it does has completed
        // before the test asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android's part: binding reaches the VPN service running in this process.
        service = Robolectric.buildService(OpenVPNService.class).create().get();
        // Makes a bindService call for OpenVPNService receive this service's binder, so the VPN's
        // bind reaches the instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
    }

    @After
    public void tearDown() {
        // Every test assigns vpn, either through connect or directly, so this does not see null.
        vpn.removeListeners();
    }

    /**
     * The path may be an http URL or a file path, as the tests use both. Idling the main looper
     * after connect runs any callbacks posted there before the test makes its assertions.
     */
    private void connect(String path, String username, String password) {
        VpnProfile profile = new VpnProfile();
        profile.setPath(path);
        profile.setUsername(username);
        profile.setPassword(password);
        vpn = new VelbevelVPN(activity, app, profile);
        vpn.bind();
        vpn.setConnectionListener(connected::add);
        vpn.setStatusListener(new VpnEventListener() {
            @Override
            public void onPreparing(boolean preparing) {
            }

            @Override
            public void onStatusChanged(String status) {
                statuses.add(status);
            }

            @Override
            public void onConnectionStateChanged(boolean isConnected) {
            }
        });
        vpn.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aProfileFromAUrlIsStoredUnderThatUrl() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/home.ovpn", exchange -> {
            byte[] body = OVPN.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/home.ovpn";
        // The server is stopped in finally, so a failing connect leaves nothing listening. The
        // profile therefore has to be fetched during connect itself.
        try {
            connect(url, "", "");
        } finally {
            server.stop(0);
        }

        // The profile downloaded from the URL is stored under the URL as its name, with the server
        // taken from the remote line.
        assertEquals("vpn.example.org", ProfileManager.getInstance(app).getProfileByName(url).mServerName);
        assertEquals(LaunchVPN.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingProfileFileEndsInTheErrorStatus() {
        connect(new File(folder.getRoot(), "missing.ovpn").getPath(), "", "");

        // A missing file gives exactly one status, FAILED, starts no activity and produces no
        // connection callback.
        assertEquals(Collections.singletonList("FAILED"), statuses);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(connected.isEmpty());
    }

    @Test
    public void aLaunchThatFailsLeavesTheNextConnectFree() throws Exception {
        // This profile's file does not exist, so toggling it cannot launch. The connect that
        // follows, with a readable file, must still start LaunchVPN, so the failed attempt must
        // leave nothing that blocks a later connect.
        VpnProfile unread = new VpnProfile();
        unread.setPath(new File(folder.getRoot(), "unread.ovpn").getPath());
        new VelbevelVPN(activity, app, unread).toggleConnection();

        File file = folder.newFile("home.ovpn");
        Files.write(file.toPath(), OVPN.getBytes(StandardCharsets.UTF_8));
        connect(file.getPath(), "", "");
        assertEquals(LaunchVPN.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disconnectStopsTheServiceAndReportsFalse() throws Exception {
        // Only bind and a looper drain happen here, so the service is bound before disconnect
        // runs. There is no connect.
        vpn = new VelbevelVPN(activity, app, new VpnProfile());
        vpn.setConnectionListener(connected::add);
        vpn.bind();
        shadowOf(Looper.getMainLooper()).idle();

        vpn.disconnect();

        // Disconnecting reports false exactly once, and the service calls stopSelf.
        assertEquals(Collections.singletonList(false), connected);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

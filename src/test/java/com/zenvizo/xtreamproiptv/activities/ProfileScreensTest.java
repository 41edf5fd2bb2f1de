/*
 * Robolectric tests that drive the profile-area screens end to end. Each test seeds shared
 * singletons such as DeviceInfo.instance, AppPreferences.instance, AppSettings.recreateRequired or
 * a repository, builds the activity, acts on its views, and then checks either the stored value or
 * the Intent the screen started. The helpers info, list and assertPlays read the tv_info text
 * view, the lv_items list and the next started activity that these screens share. The account-info
 * and speed-test screens do network work off the main thread, so their tests sleep and idle the
 * main looper in a loop until the posted result appears. Each test sets the singleton values it
 * reads before it builds the screen.
 */
package com.zenvizo.xtreamproiptv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.database.AppPreferences;
import app.database.DeviceInfo;
import app.iptv.core.database.ExternalPlayerRepository;

import com.p2p.deviptvp2p.R;
import com.sun.net.httpserver.HttpServer;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.PanelStandIn;
import com.zenvizo.xtreamproiptv.utils.RecordingController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /**
     * The Robolectric application for the running test, used for the repository, the package
     * manager and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns tv_info's text as a String so the tests can run contains or equals checks on the
     * whole report a screen writes there.
     */
    private static String info(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_info)).getText().toString();
    }

    /**
     * Every list screen here is expected to use the same lv_items id, which lets one helper serve
     * the recording, theme, language and player tests.
     */
    private static ListView list(android.app.Activity screen) {
        return screen.findViewById(R.id.lv_items);
    }

    /**
     * getNextStartedActivity consumes the queued intent, so each started activity can be checked
     * only once. The explicit ExternalVideoPlayerActivity component shows that playback stays
     * inside the app and does not go through an implicit chooser.
     */
    private static void assertPlays(android.app.Activity screen, Uri uri) {
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());
        assertEquals(new ComponentName(screen, ExternalVideoPlayerActivity.class), play.getComponent());
    }

    @Test
    public void accountInfoShowsTheLoggedInAccountWithThePanelsStatusAndExpiry() throws Exception {
        try (PanelStandIn panel = PanelStandIn.start()) {
            // The account is set before the activity is built because the screen reads it during
            // setup. The password "secret" is set here only so the test can later prove it never
            // appears on screen.
            DeviceInfo.instance.setAccount(panel.baseUrl(), "demo", "secret");
            AppPreferences.instance.setLoginType("xtream code api");
            AccountInfoActivity screen = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
            // The loop polls for at most 500 × 20 ms, about ten seconds, and stops as soon as the
            // panel's "Status" line shows. Each idle runs whatever the background fetch has posted
            // to the main looper by then.
            for (int i = 0; i < 500 && !info(screen).contains("Status"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String shown = info(screen);
            assertTrue(shown.contains("demo"));
            assertTrue(shown.contains(panel.baseUrl()));
            assertTrue(shown.contains("xtream code api"));
            assertFalse(shown.contains("secret"));
            assertTrue(shown.contains("Status: Active"));
            // The expected date formats a fixed epoch-millisecond value with the pattern
            // yyyy-MM-dd in the JVM's default time zone, so the screen must format the expiry with
            // that same pattern and zone.
            assertTrue(shown.contains("Expires on: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1893456000000L))));
        }
    }

    @Test
    public void aRecordingIsListedAndPlaysWhenPicked() throws Exception {
        // The file goes into the directory RecordingController reports. mkdirs' result is ignored
        // because the directory may already exist.
        File directory = new File(RecordingController.INSTANCE.recordingDirectoryPath());
        directory.mkdirs();
        File recording = new File(directory, "match.ts");
        try (OutputStream out = new FileOutputStream(recording)) {
            // The 64 zero bytes are only filler: the screen lists files by name and never reads
            // their contents.
            out.write(new byte[64]);
        }
        RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        assertEquals(1, list(screen).getCount());
        assertEquals("match.ts", list(screen).getItemAtPosition(0));
        list(screen).performItemClick(null, 0, 0);
        assertPlays(screen, Uri.fromFile(recording));
    }

    @Test
    public void aPickedThemeIsStoredAndTheDashboardIsToldToRecreate() {
        // The flag is cleared first so that the later assertTrue proves the theme pick set it.
        AppSettings.recreateRequired = false;
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Position 2 is stored as theme 3, so stored theme numbers are one-based (position + 1).
        list(screen).performItemClick(null, 2, 2);
        assertEquals(3, AppPreferences.instance.getThemes());
        assertTrue(AppSettings.recreateRequired);
        ThemeActivity next = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // The second, freshly built screen reports AppTheme_Theme3, which shows that ThemeActivity
        // applies the stored theme when it is created.
        assertEquals(R.style.AppTheme_Theme3, (int) shadowOf(next).callGetThemeResId());
    }

    @Test
    public void aPickedLanguageIsStoredAndTheDashboardIsToldToRecreate() {
        AppSettings.recreateRequired = false;
        AppLanguageActivity screen = Robolectric.buildActivity(AppLanguageActivity.class).setup().get();
        // The stored language is "pt" before any pick in this test. Picking row 0 then stores
        // "en", sets the recreate flag and finishes the screen.
        assertEquals("pt", AppPreferences.instance.getLanguage());
        list(screen).performItemClick(null, 0, 0);
        assertEquals("en", AppPreferences.instance.getLanguage());
        assertTrue(AppSettings.recreateRequired);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsAreStoredForThePlayers() {
        // The controller is kept because the text settings are only checked after
        // controller.pause().
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        LinearLayout settings = screen.findViewById(R.id.ll_settings);
        String decoder = screen.getString(R.string.setting_decoder);
        boolean before = AppPreferences.instance.getDecoder();
        // The decoder switch is found by its label among ll_settings' children rather than by an
        // id. Every SwitchCompat whose text matches is clicked, so two matches would flip the
        // setting twice and the assertion below would fail.
        for (int i = 0; i < settings.getChildCount(); i++) {
            if (settings.getChildAt(i) instanceof SwitchCompat
                    && decoder.contentEquals(((SwitchCompat) settings.getChildAt(i)).getText())) {
                settings.getChildAt(i).performClick();
            }
        }
        // Comparing against the value read before the click makes the check hold whichever decoder
        // setting was stored at the start.
        assertEquals(!before, AppPreferences.instance.getDecoder());
        ((EditText) screen.findViewById(R.id.et_user_agent)).setText("TestAgent/1.0");
        ((EditText) screen.findViewById(R.id.et_subtitle_size)).setText("26");
        // The two text fields are written to AppPreferences on pause, not as they are typed, and
        // "26" must come back as the integer 26.
        controller.pause();
        assertEquals("TestAgent/1.0", AppPreferences.instance.getUserAgent());
        assertEquals(26, AppPreferences.instance.getSubtitleFontSize());
    }

    @Test
    public void anExternalPlayerIsRemovedAndTheOtherStays() {
        // The players are added through a repository on the same application, so the screen built
        // next loads both of them.
        ExternalPlayerRepository repository = new ExternalPlayerRepository(app);
        for (String name : new String[] {"one", "two"}) {
            ExternalPlayerModelClass player = new ExternalPlayerModelClass();
            player.setName(name);
            player.setPackageName("org.example." + name);
            repository.addPlayer(player);
        }
        AddedExternalPlayerActivity screen = Robolectric.buildActivity(AddedExternalPlayerActivity.class).setup().get();
        assertEquals(2, list(screen).getCount());
        // Clicking row 0 ("one") opens a confirmation dialog. Its positive button deletes the
        // player, and idling runs any work that deletion posts to the main looper.
        list(screen).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only "two" must remain, both in the repository and in the list, which shows the adapter
        // was refreshed after the delete.
        assertEquals(1, repository.getExternalPlayers().size());
        assertEquals("org.example.two", repository.getExternalPlayers().get(0).getPackageName());
        assertEquals(1, list(screen).getCount());
        screen.findViewById(R.id.btn_add_player).performClick();
        assertEquals(new ComponentName(screen, ShowExternalPlayerListActivity.class),
                shadowOf(screen).getNextStartedActivity().getComponent());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        // versionName is changed on the shadow package info before the screen is built, because
        // AboutActivity reads it during setup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
        String shown = info(Robolectric.buildActivity(AboutActivity.class).setup().get());
        assertTrue(shown.contains(app.getString(R.string.app_name)));
        assertTrue(shown.contains("2.5"));
    }

    /** Runs the main looper until the speed test has shown a result, for at most ten seconds. */
    private String speedTestResult() throws InterruptedException {
        SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        String running = screen.getString(R.string.speed_test_running);
        for (int i = 0; i < 500 && info(screen).equals(running); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop timed out, the returned text is still the "running" string, and the caller's
        // assertion fails on it.
        return info(screen);
    }

    @Test
    public void speedTestMeasuresTheAccountsServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The declared length matches the 512 × 1024 zero bytes written, so the download has a
            // known, complete size.
            exchange.sendResponseHeaders(200, 512 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[512 * 1024]);
            }
        });
        server.start();
        try {
            // The account URL is built from the port the server actually bound to.
            DeviceInfo.instance.setAccount("http://127.0.0.1:" + server.getAddress().getPort() + "/", "u", "p");
            // The pattern accepts digits with a dot or comma, so the number passes whichever
            // decimal separator the locale uses.
            assertTrue(speedTestResult().matches("Download speed: [0-9.,]+ Mbit/s"));
        } finally {
            // stop(0) in finally closes the server at once, even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void speedTestSaysWhenTheServerCannotBeReached() throws Exception {
        int port;
        // A socket is bound and then closed only to obtain a loopback port that nothing listens
        // on, so connecting to it is refused and the screen reports a failure.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        DeviceInfo.instance.setAccount("http://127.0.0.1:" + port + "/", "u", "p");
        assertEquals(app.getString(R.string.speed_test_failed), speedTestResult());
    }

    @Test
    public void speedTestWithoutAnAccountSaysSo() {
        // No polling happens here: with no account set in this test, the screen is expected to
        // show its no-account message as soon as setup returns.
        String shown = info(Robolectric.buildActivity(SpeedTestActivity.class).setup().get());
        assertEquals(app.getString(R.string.speed_test_no_account), shown);
    }

    /** Stands in for the media store: one video. */
    public static class OneVideo extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The row is built against the caller's projection, so that projection must have exactly
         * two columns, an id and then a name. MatrixCursor.addRow throws when the column counts
         * differ.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {7L, "holiday.mp4"});
            return cursor;
        }
        /**
         * Only query is used by the screen under test; the other operations return empty results.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aLocalVideoIsListedAndPlaysWhenPicked() {
        // The permission is granted before MainActivity is built, so the screen queries the media
        // store instead of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // OneVideo is registered under MediaStore.AUTHORITY, so the screen's media queries resolve
        // to it and see its single row.
        Robolectric.setupContentProvider(OneVideo.class, MediaStore.AUTHORITY);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("holiday.mp4", list(screen).getItemAtPosition(0));
        list(screen).performItemClick(null, 0, 0);
        // The expected Uri is the external video content Uri with the row id 7 from OneVideo's
        // cursor appended.
        assertPlays(screen, Uri.parse("content://media/external/video/media/7"));
    }
}

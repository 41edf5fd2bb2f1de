/*
 * Robolectric tests of DashboardActivity. Each test starts on page 0 with the app's VPN service
 * reachable, stores an account through DeviceInfo or leaves none, builds the dashboard and checks
 * which fragment fills R.id.container, what AppSettings.currentPage holds, and which activity the
 * screen starts next. The helpers at the end tap a view through the window's real touch dispatch,
 * poll for an activity started from background work, and gather the texts inside the container.
 * AppSettings.currentPage is static, so its value carries from one test to the next unless setup
 * resets it.
 */
package com.zenvizo.xtreamproiptv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.category.CatalogueTestSupport;
import app.category.CategoryFragment;
import app.category.HomeFragment;
import app.category.ProfileFragment;
import app.database.AppPreferences;
import app.database.DeviceInfo;
import app.database.StreamDatabase;
import app.res.ResourceIds;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.PanelStandIn;

import de.blinkt.openvpn.core.OpenVPNService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void startOnHome() {
        // Other tests leave currentPage at 1 or 5. Each test must begin on 0, the page that shows
        // HomeFragment.
        AppSettings.currentPage = 0;
        // Android's part: binding reaches the app's own VPN service.
        Application app = RuntimeEnvironment.getApplication();
        // A service created for each test supplies the binder that bindService for OpenVPNService
        // returns.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        // Android starts the manifest's providers with the app; Robolectric when one is first asked for.
        android.content.ContentProviderClient picasso =
                app.getContentResolver().acquireContentProviderClient("com.p2p.deviptvp2p.com.squareup.picasso");
        // acquireContentProviderClient returns null when no provider has the authority, hence the
        // check. Closing the client at once releases it, while the provider has already been
        // created.
        if (picasso != null) {
            picasso.close();
        }
    }

    @Test
    public void aNewUserIsSentToTheLogin() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // With no account stored, the dashboard starts the M3U login exactly once: the second
        // getNextStartedActivity call is null. It also finishes itself.
        assertEquals(new ComponentName(dashboard, M3uLoginActivity.class),
                shadowOf(dashboard).getNextStartedActivity().getComponent());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theTabsShowTheirSections() {
        // Storing an account first keeps the dashboard from redirecting to the login as in the
        // test above.
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(dashboard.getCurrentFragment() instanceof HomeFragment);
        // The drawer slot holds ProfileFragment alongside the page fragment in the container.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.ll_drawer) instanceof ProfileFragment);

        dashboard.findViewById(R.id.ll_movie).performClick();
        // The tab click commits a fragment transaction that runs only when the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        assertEquals(1, AppSettings.currentPage);

        // Back from a section returns to the home page and sets currentPage back to 0, rather than
        // leaving the screen.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppSettings.currentPage);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

        dashboard.findViewById(R.id.tv_settings).performClick();
        assertEquals(new ComponentName(dashboard, SettingActivity.class),
                shadowOf(dashboard).getNextStartedActivity().getComponent());
    }

    @Test
    public void withLiveTvHiddenThePlaylistTabStaysShownOnResume() {
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        AppPreferences.instance.setHideLiveTv(true);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The playlist tab sets currentPage to 5. The full pause, stop, restart, start and resume
        // round trip checks that onResume keeps that page and its CategoryFragment.
        controller.get().findViewById(R.id.ll_playlist).performClick();
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, AppSettings.currentPage);
        assertTrue(controller.get().getCurrentFragment() instanceof CategoryFragment);
    }

    @Test
    public void logoutClearsTheAccountAndTheListsAndOpensTheLogin() {
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        StreamDatabase database = new StreamDatabase(RuntimeEnvironment.getApplication());
        database.insertStreams(new ArrayList<>(Arrays.asList(CatalogueTestSupport.stream("21", "Deep Sea", "1", "movie"))),
                "movie", false);
        // Category "-1" counts across every category of the type. The one stored movie gives 1
        // before the logout.
        assertEquals(1, database.countStreams("-1", "movie", "movie"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        dashboard.findViewById(R.id.tv_logout).performClick();
        // Logout asks for confirmation first, and only the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user name ends up as an empty string, not null, and the movie table is emptied.
        assertEquals("", DeviceInfo.instance.getUserName());
        assertEquals(0, database.countStreams("-1", "movie", "movie"));
        assertEquals(new ComponentName(dashboard, M3uLoginActivity.class),
                shadowOf(dashboard).getNextStartedActivity().getComponent());
    }

    @Test
    public void theHeaderLiesBelowTheActionBarAndItsSortAndSearchAct() {
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.ll_movie).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // tap sends real touch events through the decor view, so it only reaches the sort icon if
        // nothing such as the action bar covers the header. performClick would skip that hit test.
        tap(dashboard, R.id.iv_sort);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(dashboard, R.id.iv_search);
        // Sort opens a dialog in place, while search starts StreamWithCatActivity.
        assertEquals(new ComponentName(dashboard, StreamWithCatActivity.class),
                shadowOf(dashboard).getNextStartedActivity().getComponent());
    }

    @Test
    public void aStreamWithAPictureIsShownInItsRow() {
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        CatalogueTestSupport.runTasksInline();
        StreamDataModel film = CatalogueTestSupport.stream("21", "Deep Sea", "1", "movie");
        // Giving the stream an icon sends its row through the picture-loading path. The assertion
        // checks only that the title still appears.
        film.setStreamIcon("http://127.0.0.1:9/deep-sea.png");
        StreamDatabase database = new StreamDatabase(RuntimeEnvironment.getApplication());
        // The category is stored too, so the movie tab has a row that holds the stream.
        database.insertCategories(Arrays.asList(CatalogueTestSupport.category("1", "Documentary")), "movie", false);
        database.insertStreams(new ArrayList<>(Arrays.asList(film)), "movie", false);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.ll_movie).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(dashboard).contains("Deep Sea"));
        // the rows have "More" labels too; the dashboard's lookup reaches its own tab's
        assertEquals(dashboard.findViewById(R.id.ll_more), dashboard.findViewById(R.id.tv_more).getParent());
    }

    @Test
    public void refreshDownloadsThePlaylistAgainAndTheTabsShowWhatChanged() throws Exception {
        try (PanelStandIn panel = PanelStandIn.start()) {
            // Logs in through the M3U screen against the panel just to obtain the dashboard intent
            // that a finished login starts.
            M3uLoginActivity login = Robolectric.buildActivity(M3uLoginActivity.class).setup().get();
            ((EditText) login.findViewById(ResourceIds.et_url)).setText(panel.baseUrl() + "get.php?username="
                    + PanelStandIn.USER + "&password=" + PanelStandIn.PASSWORD + "&type=m3u_plus");
            ((Button) login.findViewById(ResourceIds.btn_negative)).performClick();
            // awaitStart yields that intent once the download ends, or null after about 15
            // seconds.
            Intent launch = awaitStart(login);

            // The changed file keeps the same account but lists a single Documentary category
            // holding the single movie Deep Sea.
            Files.writeString(Paths.get("target/changed-data.json"), "{\"users\": [{\"username\": \"demo\", "
                    + "\"password\": \"secret\", \"status\": \"Active\"}], \"categories\": [{\"type\": \"movie\", "
                    + "\"category_id\": \"12\", \"category_name\": \"Documentary\"}], \"streams\": [{\"type\": \"movie\", "
                    + "\"stream_id\": 204, \"name\": \"Deep Sea\", \"category_id\": \"12\", \"container_extension\": \"mp4\"}]}");
            try (PanelStandIn changed = panel.serve("target/changed-data.json")) {
                CatalogueTestSupport.runTasksInline();
                DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, launch).setup().get();
                dashboard.findViewById(R.id.tv_refesh_movie).performClick();
                // After the refresh is confirmed, the dashboard starts a new activity once the
                // download ends. That intent builds the second dashboard checked below.
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, awaitStart(dashboard)).setup().get();
                again.findViewById(R.id.ll_movie).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                List<String> shown = texts(again);
                assertTrue(shown.toString(), shown.contains("Documentary") && shown.contains("Deep Sea"));
                // The first catalogue's movie must be gone, so the refresh replaces the stored
                // movies rather than adding to them.
                assertFalse(shown.contains("The Long Chase"));
            }
        }
    }

    private static Intent awaitStart(android.app.Activity activity) throws InterruptedException {
        Intent next = null;
        // Polls 300 times at 50 ms each, about 15 seconds in all, idling the main looper each
        // round so results posted from background threads run. On timeout the caller gets null.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** A finger's tap at the middle of the view, through the window as the screen delivers it. */
    private static void tap(android.app.Activity activity, int id) {
        View root = layOut(activity);
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is in window coordinates. For example, a view at (600, 80) sized 48 by 48 is
        // tapped at (624, 104).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching from the decor view runs normal hit testing, so whichever view lies on top
        // at that point gets the DOWN and then the UP at the same spot.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets a click the view posted for the UP event run before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window at phone size. */
    private static View layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }

    private static List<String> texts(android.app.Activity activity) {
        layOut(activity);
        List<String> texts = new ArrayList<>();
        // Only the container's subtree is searched, so texts in the tab bar and drawer are not
        // counted.
        collect(activity.findViewById(R.id.container), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An EditText or Button is a TextView, so it is collected and not descended into.
        // Visibility is not checked, so texts of hidden views count as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

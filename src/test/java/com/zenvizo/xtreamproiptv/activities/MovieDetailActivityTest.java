/*
 * Robolectric tests of the movie, series and catch-up detail screens. One PanelStandIn panel
 * serves the whole class. Tests that need its data log in as an Xtream API user through
 * logInToThePanel, open the all-streams list for a type, tap its first row, build the screen that
 * the tap starts, then run the looper through until the panel's answer shows. Each ends by
 * starting playback and checking the player's component and URL. The first test needs no panel,
 * since its intent's model carries everything it shows.
 */
package com.zenvizo.xtreamproiptv.activities;

import static app.category.CatalogueTestSupport.*;
import static com.zenvizo.xtreamproiptv.utils.PanelStandIn.PASSWORD;
import static com.zenvizo.xtreamproiptv.utils.PanelStandIn.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.AppPreferences;
import app.database.DeviceInfo;

import com.p2p.deviptvp2p.R;
import com.squareup.picasso.Picasso;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.utils.ContentUtils;
import com.zenvizo.xtreamproiptv.utils.PanelStandIn;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailActivityTest {
    /**
     * Shared by every test in the class: started once before them and closed once after them.
     */
    private static PanelStandIn panel;

    @BeforeClass
    public static void startPanel() throws Exception {
        panel = PanelStandIn.start();
    }

    @AfterClass
    public static void stopPanel() throws Exception {
        panel.close();
    }

    /** Logs in as the "xtream code api" login does: the account, its type, and the catalogue loaded by ContentUtils. */
    private static void logInToThePanel() throws InterruptedException {
        runTasksInline();
        DeviceInfo.instance.setAccount(panel.baseUrl(), USER, PASSWORD);
        AppPreferences.instance.setLoginType("xtream code api");
        // Snapshotting the live threads before refreshContent lets the loop wait only for threads
        // started by the refresh, up to 30 seconds each, so the catalogue is stored before any
        // list opens. Threads named OkHttp are left out because the HTTP library's worker threads
        // can outlive the request, and joining one would just wait out the timeout.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ContentUtils.instance.refreshContent(context());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.getName().startsWith("OkHttp")) {
                thread.join(30_000);
            }
        }
    }

    /** Opens the list of a type's streams as the dashboard does, taps the first and opens the screen it starts. */
    private static <T extends Activity> T tapFirst(String type, Class<T> screen) {
        // Category "-1" shows every stream of the type, so the first row is the panel's first
        // stream of that type.
        CategoryModel all = category("-1", "All");
        all.setStreamType(type);
        StreamWithCatActivity list = Robolectric.buildActivity(StreamWithCatActivity.class,
                new Intent().putExtra("model", all)).setup().get();
        idle();
        // A RecyclerView creates its row views only when laid out, so the list is laid out before
        // its first child is clicked.
        laidOut(list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        // Fails at once if the tap opened a different screen than the caller expects.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    /** Runs the main looper until the panel's answer has arrived, for at most ten seconds. */
    private static void until(BooleanSupplier arrived) throws InterruptedException {
        // 500 rounds of 20 ms make up the ten seconds. The loop ends early once the condition
        // holds, and on timeout it returns without failing, so the assertions that follow report
        // what did not arrive.
        for (int i = 0; i < 500 && !arrived.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent played(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Before
    public void setUpPicasso() {
        try {
            // Picasso accepts a singleton only once per process and throws IllegalStateException
            // afterwards, so later tests keep the first instance.
            Picasso.setSingletonInstance(new Picasso.Builder(context()).build());
        } catch (IllegalStateException alreadySet) {
            // the library's provider would have set it once per process, as here
        }
    }

    @Test
    public void showsTheMovieWithAPageForEachPictureAndATapSelectsIt() {
        StreamDataModel movie = stream("21", "Film", "2", "movie");
        movie.setPlot("A story");
        movie.setCover("http://127.0.0.1:9/cover.png");
        movie.setBackdropPath("http://127.0.0.1:9/backdrop.png");
        MovieDetailActivity activity = Robolectric.buildActivity(MovieDetailActivity.class,
                new Intent().putExtra("model", movie)).setup().get();
        ViewPager slider = activity.findViewById(R.id.vp_slider);
        // Laying the pager out at 1080 by 600 makes it create its page views. Cover and backdrop
        // give 2 pages, and the pager's default of one off-screen page keeps both as children.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 1080, 600);

        assertEquals("Film", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("A story", ((TextView) activity.findViewById(R.id.tv_plot)).getText().toString());
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, slider.getChildCount());
        // Tapping the second page selects it, so the current item moves from 0 to 1.
        slider.getChildAt(1).performClick();
        assertEquals(1, slider.getCurrentItem());
    }

    @Test
    public void aMovieShowsThePanelsDescriptionAndPlays() throws Exception {
        logInToThePanel();
        MovieDetailActivity screen = tapFirst("movie", MovieDetailActivity.class);
        // The plot arrives from the panel after the screen opens, so the test waits until it is
        // non-empty.
        until(() -> !text(screen, R.id.tv_plot).isEmpty());

        assertEquals("The Long Chase", text(screen, R.id.tv_title));
        assertEquals("A courier outruns a city.", text(screen, R.id.tv_plot));
        assertTrue(text(screen, R.id.tv_info).contains("Genre: Action"));
        assertTrue(text(screen, R.id.tv_info).contains("Rating: 7.2"));
        assertTrue(text(screen, R.id.tv_info).contains("Director: C. Director"));
        screen.findViewById(R.id.btn_play).performClick();
        Intent play = played(screen);
        assertEquals("com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity", play.getComponent().getClassName());
        // The play URL is server/movie/user/password/streamId.extension. Here 201 and mp4 belong
        // to the panel's first movie.
        assertTrue(play.getDataString().endsWith("/movie/demo/secret/201.mp4"));
    }

    @Test
    public void aSeriesListsItsEpisodesBySeasonAndOnePlays() throws Exception {
        logInToThePanel();
        SeriesDetailActivity screen = tapFirst("series", SeriesDetailActivity.class);
        ListView episodes = screen.findViewById(R.id.lv_items);
        // The episode adapter is set only after the series info has arrived.
        until(() -> episodes.getAdapter() != null);

        assertEquals("Quiet Town", text(screen, R.id.tv_title));
        assertEquals("Secrets of a small town.", text(screen, R.id.tv_plot));
        Spinner seasons = screen.findViewById(R.id.sp_seasons);
        assertEquals(2, seasons.getCount());
        assertEquals("Season 2", seasons.getItemAtPosition(1));
        // Before any season is chosen, the list shows the first season's two episodes.
        assertEquals("1. Arrival", episodes.getItemAtPosition(0));
        assertEquals("2. Rumours", episodes.getItemAtPosition(1));
        // Choosing the second season replaces the list with its single episode once the looper
        // runs.
        seasons.setSelection(1);
        idle();
        assertEquals(1, episodes.getCount());
        episodes.performItemClick(null, 0, 0);
        Intent play = played(screen);
        assertEquals("com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity", play.getComponent().getClassName());
        assertTrue(play.getDataString().endsWith("/series/demo/secret/3021.mp4"));
        StreamDataModel episode = play.getParcelableExtra("model");
        assertEquals("3021", episode.getStreamId());
        assertEquals("series", episode.getStreamType());
        // The played episode travels in the intent's model with its own id, type series and
        // extension mp4.
        assertEquals("mp4", episode.getContainerExtension());
    }

    @Test
    public void catchUpListsTheArchivedProgrammesAndPlaysOneAtItsTime() throws Exception {
        logInToThePanel();
        CatchUpActivity screen = tapFirst("tv_archive", CatchUpActivity.class);
        ListView programmes = screen.findViewById(R.id.lv_items);
        until(() -> programmes.getAdapter() != null);

        assertEquals("World News", text(screen, R.id.tv_title));
        assertTrue(programmes.getCount() > 0);
        String first = (String) programmes.getItemAtPosition(0);
        // Each archived programme reads as date, start hour 00 or 12, and title. The pattern
        // accepts either slot, whichever comes first.
        assertTrue(first, first.matches("\\d{4}-\\d\\d-\\d\\d (00|12):00 World To(day|night)"));
        programmes.performItemClick(null, 0, 0);
        Intent play = played(screen);
        assertEquals(IJKLivePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The first ten characters are the date and characters 11 and 12 the hour, joined as
        // date:hour-00. For example, a row starting with a day and 12:00 gives day:12-00 in the
        // timeshift path.
        String at = first.substring(0, 10) + ":" + first.substring(11, 13) + "-00";
        assertEquals(panel.baseUrl() + "timeshift/demo/secret/720/" + at + "/102.ts", play.getDataString());
    }
}

/*
 * Robolectric tests of how the chosen player per stream type decides where playback goes. Before
 * each test, one live, one movie and one series stream are stored directly under category 1, as an
 * M3U login would leave them. choose picks a player by its spinner label in
 * PlayerSelectionActivity, and tap opens the type's list and returns the intent its first row
 * starts. A test sets a choice, then checks the screen, package or URL of that intent. One test
 * runs a loopback HTTP server to record the path and User-Agent of each request the players make.
 */
package com.zenvizo.xtreamproiptv.activities;

import static app.category.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.database.AppPreferences;
import app.database.DeviceInfo;
import app.database.StreamDatabase;
import app.res.ResourceIds;

import com.p2p.deviptvp2p.R;
import com.sun.net.httpserver.HttpServer;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity;
import com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class PlayerSelectionActivityTest {
    /**
     * The account's base. Expected play URLs are this base followed by type, user, password and id
     * with extension.
     */
    private static final String BASE = "http://127.0.0.1:25461/";

    /** After an M3U login: a channel, a movie and a series episode, each in category "1". */
    @Before
    public void storeCatalogue() {
        runTasksInline();
        AppPreferences.instance.setLoginType("xtream code m3u");
        AppPreferences.instance.setActive(true);
        DeviceInfo.instance.setAccount(BASE, "demo", "secret");
        store("live", "101", "News One", "ts");
        store("movie", "201", "The Long Chase", "mp4");
        store("series", "3011", "Quiet Town S01E01", "mkv");
    }

    private static void store(String type, String id, String name, String extension) {
        StreamDataModel model = stream(id, name, "1", type);
        // The extension stored here ends the play URL. For example, series 3011 with mkv gives
        // series/demo/secret/3011.mkv.
        model.setContainerExtension(extension);
        model.setSeriesId(id);
        StreamDatabase database = new StreamDatabase(context());
        // Each call stores one category and one stream for its own type only. tap later asks for
        // the same category id, 1.
        database.insertCategories(new ArrayList<>(List.of(category("1", "All of " + type))), type, false);
        database.insertStreams(new ArrayList<>(List.of(model)), type, false);
    }

    /** Picks a player for a type in Player selection. */
    private static void choose(int spinner, String player) {
        PlayerSelectionActivity selection = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        Spinner choices = selection.findViewById(spinner);
        // Selects by the displayed label. Every match is selected in turn, so the last match wins,
        // and an unknown label leaves the spinner as it was.
        for (int i = 0; i < choices.getCount(); i++) {
            if (player.equals(choices.getItemAtPosition(i))) choices.setSelection(i);
        }
        // The spinner reports the selection through the main looper, so idling lets the choice be
        // stored before a player is used.
        idle();
    }

    /** What a tap on the stream in the type's list starts. */
    private static Intent tap(String type) {
        CategoryModel category = category("1", "All of " + type);
        category.setStreamType(type);
        StreamWithCatActivity list = Robolectric.buildActivity(StreamWithCatActivity.class,
                new Intent().putExtra("model", category)).setup().get();
        idle();
        laidOut(list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void anAddedPlayerIsOfferedAndTheChoiceIsStored() {
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "org.example.player";
        player.activityInfo.name = "org.example.player.Play";
        player.nonLocalizedLabel = "Example Player";
        Intent video = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1/video.ts"), "video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(video, player);

        PlayerSelectionActivity selection = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        // Adding a player opens ShowExternalPlayerListActivity, which is then built here from the
        // captured intent.
        selection.findViewById(ResourceIds.ll_add_player).performClick();
        Intent picker = shadowOf(selection).getNextStartedActivity();
        assertEquals(new ComponentName(selection, ShowExternalPlayerListActivity.class), picker.getComponent());

        ShowExternalPlayerListActivity list = Robolectric.buildActivity(ShowExternalPlayerListActivity.class, picker)
                .setup().get();
        // The player list is the first child of the screen's content view.
        ListView players = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, players.getCount());
        players.performItemClick(null, 0, 0);

        // Picking the player stores it. A new selection screen is built so its spinners load the
        // stored players.
        selection = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        Spinner movie = selection.findViewById(ResourceIds.spinner_movie);
        // The added player follows the two built-in entries, giving 3 items with it at index 2.
        assertEquals(3, movie.getCount());
        assertEquals("Example Player", movie.getItemAtPosition(2));
        movie.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Example Player", AppPreferences.instance.getMoviePlayerName());
        assertEquals("org.example.player", AppPreferences.instance.getMoviePlayerPackageName());

        Intent play = tap("movie");
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("org.example.player", play.getPackage());
        assertNull(play.getComponent());
        assertEquals(BASE + "movie/demo/secret/201.mp4", play.getDataString());
    }

    @Test
    public void theDefaultPlayerPlaysAChannelInTheLivePlayerAndAMovieInTheVideoPlayer() {
        choose(ResourceIds.spinner_live, "Default Player");
        choose(ResourceIds.spinner_movie, "Default Player");

        Intent channel = tap("live");
        assertEquals(StreamLivePlayerActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("News One", channel.<StreamDataModel>getParcelableExtra("model").getName());
        // Live plays from a .m3u8 URL even though the stored extension is ts.
        assertEquals(BASE + "live/demo/secret/101.m3u8", channel.getDataString());

        Intent movie = tap("movie");
        assertEquals(ExternalVideoPlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, movie.getAction());
        assertEquals("video/*", movie.getType());
        assertEquals(BASE + "movie/demo/secret/201.mp4", movie.getDataString());
    }

    @Test
    public void theNativePlayerPlaysAnEpisodeOnTheIjkScreen() {
        choose(ResourceIds.spinner_series, "Native Player");

        Intent episode = tap("series");
        assertEquals(IJKLivePlayerActivity.class.getName(), episode.getComponent().getClassName());
        // The native player keeps the episode's own mkv extension in the URL.
        assertEquals(BASE + "series/demo/secret/3011.mkv", episode.getDataString());
    }

    @Test
    public void thePlayersAskForTheStreamWithTheSettingsUserAgent() throws Exception {
        // The list is synchronized because the server's threads add to it while the test thread
        // reads it.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back below to build the account
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // A length of -1 sends a 404 with no body. Only the request path and headers are
            // recorded.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            DeviceInfo.instance.setAccount(base, "demo", "secret");
            ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
            ((EditText) settings.get().findViewById(R.id.et_user_agent)).setText("Living Room TV/2.0");
            // The field is typed into and the settings screen is paused, and this test relies on
            // the pause to store the user agent.
            settings.pause();
            choose(ResourceIds.spinner_live, "Native Player");

            IJKLivePlayerActivity ijk = Robolectric.buildActivity(IJKLivePlayerActivity.class, tap("live")).setup().get();
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((SurfaceView) ((android.view.ViewGroup) ijk.findViewById(R.id.video_view)).getChildAt(0))
                            .getFakeSurfaceHolder();
            // The IJK screen waits for its SurfaceView's surface, which Robolectric does not
            // create, so each registered callback is told surfaceCreated by hand. The callbacks
            // are copied first so the walk does not run over the holder's own list while callbacks
            // are being called.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            Robolectric.buildActivity(ExternalVideoPlayerActivity.class, tap("movie")).setup();
            // Waits up to 500 rounds of 10 ms, about five seconds, for the requests from both
            // players.
            for (int i = 0; i < 500 && asked.size() < 2; i++) {
                Thread.sleep(10);
                idle();
            }
            assertTrue(asked.toString(), asked.contains("/live/demo/secret/101.m3u8 Living Room TV/2.0"));
            assertTrue(asked.toString(), asked.contains("/movie/demo/secret/201.mp4 Living Room TV/2.0"));
            // with none set, the players send the ijkplayer screen's default
            ((EditText) settings.get().findViewById(R.id.et_user_agent)).setText("");
            // Resuming and pausing again stores the now empty field.
            settings.resume().pause();
            Robolectric.buildActivity(ExternalVideoPlayerActivity.class, tap("movie")).setup();
            // Waits for the default agent in particular, since the list already holds the earlier
            // requests.
            for (int i = 0; i < 500 && !asked.contains("/movie/demo/secret/201.mp4 P2P+"); i++) {
                Thread.sleep(10);
                idle();
            }
            assertTrue(asked.toString(), asked.contains("/movie/demo/secret/201.mp4 P2P+"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void anM3uLoginHidesTheXtreamOnlyChoices() {
        AppPreferences.instance.setLoginType("xtream code m3u");
        PlayerSelectionActivity selection = Robolectric.buildActivity(PlayerSelectionActivity.class).setup().get();
        // With an M3U login the Xtream-only options are GONE rather than INVISIBLE, so they take
        // no space.
        assertEquals(View.GONE, selection.findViewById(ResourceIds.ll_xtream_only).getVisibility());
    }
}

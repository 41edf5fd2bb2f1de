/*
 * Robolectric tests that drive StreamLivePlayerActivity against one PanelStandIn server, which
 * every test in the class shares. Before each test, the account is pointed at that server and
 * three numbered live channels are stored in the database. Each test opens the activity on the
 * first News channel, then feeds it key events, clicks or player callbacks. Between steps it
 * advances the main looper's virtual clock so that delayed work runs. Assertions read the playing
 * URI, on-screen texts, dialogs, toasts, fragments, recording files and the recents database.
 */
package com.zenvizo.xtreamproiptv.player;

import static app.category.CatalogueTestSupport.context;
import static app.category.CatalogueTestSupport.laidOut;
import static app.category.CatalogueTestSupport.runTasksInline;
import static app.category.CatalogueTestSupport.stream;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppPreferences;
import app.database.CategoryStore;
import app.database.DeviceInfo;
import app.database.RecentWatchDb;
import app.database.StreamDatabase;
import app.res.ResourceIds;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.PanelStandIn;
import com.zenvizo.xtreamproiptv.utils.RecordingController;

import java.time.Duration;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The live player against the panel stand-in: channels, zapping, parental PIN, EPG and recents. */
@RunWith(RobolectricTestRunner.class)
public class StreamLivePlayerActivityTest {
    /**
     * Started once in startPanel and closed in stopPanel; every expected stream URL begins with
     * its baseUrl.
     */
    private static PanelStandIn panel;
    /**
     * Set by open(). Tests that destroy the activity themselves reset it to null, so close() does
     * not destroy it a second time.
     */
    private ActivityController<StreamLivePlayerActivity> controller;

    @BeforeClass
    public static void startPanel() throws Exception {
        panel = PanelStandIn.start();
    }

    @AfterClass
    public static void stopPanel() throws Exception {
        panel.close();
    }

    /** The stand-in's live channels, numbered 1 to 3: two in News ("1"), one in Sports ("2"). */
    @Before
    public void storeChannels() {
        runTasksInline();
        // The activity builds stream URLs from this account, so each expected URL has the form
        // baseUrl + "live/demo/secret/<stream id>.m3u8".
        DeviceInfo.instance.setAccount(panel.baseUrl(), PanelStandIn.USER, PanelStandIn.PASSWORD);
        ArrayList<StreamDataModel> live = new ArrayList<>(Arrays.asList(stream("101", "News One", "1", "live"),
                stream("102", "World News", "1", "live"), stream("103", "Sports Live", "2", "live")));
        // Numbers follow list order: 101 is 1, 102 is 2 and 103 is 3. Digit 3 therefore reaches
        // Sports Live in category "2", and digit 9 matches no channel.
        for (int i = 0; i < live.size(); i++) live.get(i).setNum(i + 1);
        new StreamDatabase(context()).insertStreams(live, "live", false);
    }

    @After
    public void close() {
        // Lifecycle calls go in Android order, pause then stop then destroy. The null check covers
        // tests that ended the activity and cleared the field.
        if (controller != null) controller.pause().stop().destroy();
    }

    private StreamLivePlayerActivity open() {
        // The first stored stream of category "1" is News One (id 101), which every test starts
        // on.
        StreamDataModel first = new StreamDatabase(context()).queryStreams("1", "live", "live").get(0);
        controller = Robolectric.buildActivity(StreamLivePlayerActivity.class,
                new Intent(context(), StreamLivePlayerActivity.class).putExtra("model", first).putExtra("type", "live"))
                .setup();
        // Runs work that setup() posted to the main looper, so the player exists and is bound
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Polls up to seconds*10 rounds and stops early once done holds. Each round sleeps 10 ms of
     * real time so background threads can progress, then advances the looper 100 ms; for example,
     * 30 gives at most 300 rounds and 30 s of virtual time. It never fails by itself, so callers
     * assert afterwards.
     */
    private static void runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Player player(StreamLivePlayerActivity activity) {
        // Looked up on every call because a channel switch can bind a different Player to the
        // view.
        return ((PlayerView) activity.findViewById(ResourceIds.playerView)).getPlayer();
    }

    private static String playing(StreamLivePlayerActivity activity) {
        return player(activity).getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static String text(StreamLivePlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void zap(StreamLivePlayerActivity activity, int keyCode) {
        // Calls onKeyUp directly, without a key-down. The 3 s of looper time that follow let the
        // typed number be acted on before the caller asserts.
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aStoredChannelOpensAndPlaysItsAccountUrl() {
        StreamLivePlayerActivity activity = open();

        // The title is the channel number and name joined by a hyphen.
        assertEquals("1-News One", text(activity, R.id.exo_title));
        assertEquals(panel.baseUrl() + "live/demo/secret/101.m3u8", playing(activity));
        assertTrue(player(activity).getPlayWhenReady());

        // it pauses in the background, with the controls showing, and plays on return
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).showController();
        // Pausing the controller clears playWhenReady and resuming sets it again, even with the
        // controls on screen.
        controller.pause();
        assertFalse(player(activity).getPlayWhenReady());
        controller.resume();
        assertTrue(player(activity).getPlayWhenReady());
    }

    @Test
    public void zappingByNumberSwitchesChannelAcrossCategoriesAndAnUnknownNumberSaysSo() {
        StreamLivePlayerActivity activity = open();

        // Channel 3 lies in category "2" while the screen opened in category "1", so number
        // zapping is not limited to the current category.
        zap(activity, KeyEvent.KEYCODE_3);
        assertEquals(panel.baseUrl() + "live/demo/secret/103.m3u8", playing(activity));
        assertEquals("3-Sports Live", text(activity, R.id.exo_title));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        zap(activity, KeyEvent.KEYCODE_9);
        // An unknown number only shows the message and leaves the current stream playing.
        assertEquals(activity.getString(R.string.no_channel_found), text(activity, ResourceIds.zappingText));
        assertEquals(panel.baseUrl() + "live/demo/secret/103.m3u8", playing(activity));

        // a number typed just before the screen closes plays nothing after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Kept so the assertion can check that the view still holds the same Player object after
        // the pending digit.
        Player last = player(activity);
        // No idle follows this digit, so its handling is still pending when the activity is
        // destroyed on the next line.
        activity.onKeyUp(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        controller.pause().stop().destroy();
        // Cleared so the @After step does not destroy the activity again.
        controller = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds after destroy, the view's Player is unchanged, so the pending digit 2
        // never started channel 2.
        assertEquals(last, player(activity));
    }

    @Test
    public void zappingIntoALockedCategoryPlaysOnlyAfterTheParentalPin() {
        CategoryStore store = new CategoryStore(context());
        // Locks Sports (category "2") and sets PIN 1234, so zapping to channel 3 must pass a PIN
        // prompt.
        store.setCategoryLocked("live", "2", true);
        store.updateParentalPassword("1234");
        StreamLivePlayerActivity activity = open();

        zap(activity, KeyEvent.KEYCODE_3);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("0000");
        // A wrong PIN shows channel_locked and keeps News One (101) playing.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.channel_locked), text(activity, ResourceIds.zappingText));
        assertEquals(panel.baseUrl() + "live/demo/secret/101.m3u8", playing(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        zap(activity, KeyEvent.KEYCODE_3);
        // The second zap opens a new prompt, fetched again here.
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        // the PIN typed after the number has gone from the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) shadowOf(prompt).getView()).setText("1234");
        // The right PIN is entered 3 s after the zap, yet channel 103 still plays, so the locked
        // choice survives the number leaving the screen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(panel.baseUrl() + "live/demo/secret/103.m3u8", playing(activity));
    }

    @Test
    public void theChannelsGuideComesFromThePanelsShortEpg() throws InterruptedException {
        StreamLivePlayerActivity activity = open();
        RecyclerView guide = activity.findViewById(ResourceIds.epgRecyclerView);

        // Waits up to 30 s of looper time for the short EPG to load and an adapter to be set.
        runUntil(() -> guide.getAdapter() != null, 30);

        // News One's day, in order; which one is on air depends on the time of day, so the strip is
        // checked for one of them with its own times, followed by the one after it.
        String[][] day = {{"Morning News", "06:00-12:00"}, {"Midday Report", "12:00-18:00"},
                {"Evening News", "18:00-23:00"}, {"Night Desk", "23:00-06:00"}};
        // Scans for the programme shown as "Now". If none matches, the index ends at day.length
        // and the next assertion fails, with the shown text as its message.
        int now = 0;
        while (now < day.length && !text(activity, R.id.exo_channel_name).equals("Now: " + day[now][0])) now++;
        assertTrue(text(activity, R.id.exo_channel_name), now < day.length);
        assertEquals(day[now][1], text(activity, R.id.exo_channel_time));
        // The next programme wraps around the day; for example, Night Desk at index 3 gives (3 +
        // 1) % 4 = 0, Morning News.
        assertEquals("Next: " + day[(now + 1) % day.length][0], text(activity, R.id.exo_next_channel_name));
        // The guide lists all four of News One's programmes.
        assertEquals(4, guide.getAdapter().getItemCount());
    }

    @Test
    public void aChannelThatPlayedIsAddedToRecentsWhenLeft() throws InterruptedException {
        // Sets the live format before opening so that News One can reach STATE_READY; only a
        // channel that played is expected in recents.
        AppPreferences.instance.setLiveFormat(".wav");
        StreamLivePlayerActivity activity = open();
        runUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY, 30);
        assertEquals(Player.STATE_READY, player(activity).getPlaybackState());

        // Leaving the screen is what adds the channel to recents, so the lookup comes after
        // destroy.
        controller.pause().stop().destroy();
        controller = null;

        // News One is the first entry of the live recents list.
        assertEquals("News One", new RecentWatchDb(context()).getRecentStreams("live").get(0).getName());
    }

    @Test
    public void aPlayPauseOrMenuKeyPressActsOnce() {
        StreamLivePlayerActivity activity = open();
        // Each key gets a down then an up, with the looper idled after both. If play/pause acted
        // on both events, playWhenReady would toggle twice and end up true again.
        for (int key : new int[] {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MENU}) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            shadowOf(Looper.getMainLooper()).idle();
            activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(player(activity).getPlayWhenReady());
        // The menu key opened the fragment tagged "dialog".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void nextAndPreviousWrapAroundTheCategorysChannels() {
        StreamLivePlayerActivity activity = open();
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).showController();

        // From News One, previous wraps to the last of category "1"'s two channels, World News
        // (102); next from there wraps back to 101.
        activity.findViewById(R.id.exo_prevv).performClick();
        assertEquals(panel.baseUrl() + "live/demo/secret/102.m3u8", playing(activity));
        activity.findViewById(R.id.exo_nextt).performClick();
        assertEquals(panel.baseUrl() + "live/demo/secret/101.m3u8", playing(activity));
    }

    @Test
    public void theChannelMenuListsTheCategoryAndATapSwitchesChannel() {
        StreamLivePlayerActivity activity = open();

        activity.findViewById(R.id.btn_channel_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // laidOut makes the list create its children, so they can be counted and clicked.
        RecyclerView channels = laidOut((RecyclerView) menu.getView());
        // Two rows: only category "1"'s channels, not Sports Live.
        assertEquals(2, channels.getChildCount());
        // Row index 1 is World News (102).
        channels.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(panel.baseUrl() + "live/demo/secret/102.m3u8", playing(activity));
        assertEquals("2-World News", text(activity, R.id.exo_title));
    }

    @Test
    public void recordingIsRefusedWhileOneIsProcessingElseItAsksForHowLong() {
        StreamLivePlayerActivity activity = open();
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).showController();
        // While the stored recording state is "processing", a click only shows the
        // recording_running toast and opens no dialog.
        AppPreferences.instance.setCurrentRecording("processing");

        activity.findViewById(R.id.exo_recording).performClick();
        assertEquals(activity.getString(R.string.recording_running),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppPreferences.instance.setCurrentRecording("completed");
        activity.findViewById(R.id.exo_recording).performClick();
        // Once the state is "completed", the click opens a list dialog with four duration choices.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void aRecordingOfTheChannelEndsAsAFileWithTheServedMediaBytes() throws Exception {
        StreamLivePlayerActivity activity = open();
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).showController();

        activity.findViewById(R.id.exo_recording).performClick();
        // Picks the first duration, then waits up to 30 s for the "Download Completed" toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> ((TextView) t.getView()).getText().toString().equals("Download Completed")), 30);

        File[] files = RecordingController.INSTANCE.getRecordingFiles();
        assertEquals(1, files.length);
        // The file name is the channel name with its space replaced by an underscore, plus ".ts".
        assertEquals("News_One.ts", files[0].getName());
        // The recorded bytes equal the stub file stubs/panel/news-one.wav byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/panel/news-one.wav")), Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void theP2pTrafficFiguresFollowTheNewPlayerAfterAChannelSwitch() {
        StreamLivePlayerActivity activity = open();
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).showController();
        // Switching to the next channel replaces the player, so the sample below goes to the new
        // one.
        activity.findViewById(R.id.exo_nextt).performClick();

        // the bandwidth meter's report of 8 Mbit/s, as the new player hands it to its listeners
        ((SimpleExoPlayer) player(activity)).getAnalyticsCollector().onBandwidthSample(100, 2048, 8_000_000L);
        shadowOf(Looper.getMainLooper()).idle();

        // 8,000,000 bit/s divided by 1000 gives the 8000kbps shown, so the stats line reads
        // figures from the new player.
        assertEquals(" 0.00MB - 8000kbps", text(activity, ResourceIds.statsDetailText));
    }

    @Test
    public void theControllersPlayPreparesAFailedChannelAgain() throws InterruptedException {
        StreamLivePlayerActivity activity = open();
        // Waits up to 30 s until the player reports an error.
        runUntil(() -> player(activity).getPlayerError() != null, 30);

        // Pressing play prepares the channel again, so the state moves straight to buffering.
        activity.findViewById(R.id.exo_play).performClick();
        assertEquals(Player.STATE_BUFFERING, player(activity).getPlaybackState());
    }

    @Test
    public void aFailingChannelIsRetriedFiveTimesThenTheErrorIsShown() throws InterruptedException {
        StreamLivePlayerActivity activity = open();
        View errorLayout = activity.findViewById(ResourceIds.errorLayout);

        // Allows up to 120 s of looper time for all five retries to run out.
        runUntil(() -> errorLayout.getVisibility() == View.VISIBLE, 120);

        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals(activity.getString(R.string.playback_error_message), text(activity, ResourceIds.errorText));
        // The last retry toast ends with the count "(5/5 )".
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().endsWith("(5/5 )"));

        // the next channel starts without the error over it
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).showController();
        // Moving to the next channel hides the error layout again.
        activity.findViewById(R.id.exo_nextt).performClick();
        assertEquals(View.GONE, errorLayout.getVisibility());
    }
}

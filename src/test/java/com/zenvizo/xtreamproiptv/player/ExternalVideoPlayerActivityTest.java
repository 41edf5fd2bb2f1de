/*
 * Robolectric tests for ExternalVideoPlayerActivity opened from VIEW or SEND intents. open()
 * builds the activity and keeps its controller, so close() can pause, stop and destroy it after
 * each test; close() is also called mid-test to release one activity before opening another. The
 * media are zero-filled files or silent MP3 clips written to the app's files directory, and
 * READ_MEDIA_VIDEO is granted before each test. ExoPlayer works on its own threads, so runUntil
 * alternates short real sleeps with advancing the main looper's clock. Each assertion reads the
 * Player from the PlayerView found by ResourceIds.playerView.
 */
package com.zenvizo.xtreamproiptv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.p2p.deviptvp2p.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.database.AppPreferences;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ExternalVideoPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ExternalVideoPlayerActivity> controller;

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    }

    @After
    public void close() {
        // The controller is still null when a test never opened the activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    private Uri writeClip(String name) throws IOException {
        // The 2048 zero bytes are not a decodable video. They only give the player an existing
        // file Uri to prepare.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return Uri.fromFile(file);
    }

    /**
     * An MP3 clip of silent frames (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, 417 bytes each) of
     * about the given length; no decoder here plays it, so its position follows the clock alone.
     */
    private Uri writeMp3(String name, int seconds) throws IOException {
        // The frame header occupies the first three bytes and the remaining bytes stay zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // One frame holds 1152 samples, so the frame count is seconds × 44100 / 1152,
            // truncated. For example, 60 seconds gives 2296 frames.
            for (int i = 0; i < seconds * 44100 / 1152; i++) out.write(frame);
        }
        return Uri.fromFile(file);
    }

    private ExternalVideoPlayerActivity open(String action, Uri uri, String type) {
        Intent intent = new Intent(app, ExternalVideoPlayerActivity.class).setAction(action);
        // SEND carries the Uri in EXTRA_STREAM with the type set on its own. Other actions use
        // setDataAndType, because setting data and type separately on an Intent clears the other
        // value.
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, type);
        }
        controller = Robolectric.buildActivity(ExternalVideoPlayerActivity.class, intent).setup();
        // Idling runs the work that setup posts, such as preparing the player, before the test
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the main looper on, 100 ms at a time, while ExoPlayer's own threads work. */
    private static void runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // The loop runs seconds × 10 iterations, each sleeping 10 ms and advancing the looper 100
        // ms. For example, 120 gives up to 120 s of looper time for about 12 s of real sleep.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String lastToast() {
        // The latest toast's view is cast to TextView, so the activity's toasts must carry a
        // TextView as their view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static Player player(ExternalVideoPlayerActivity activity) {
        // getPlayer is null when no player was created, as for a refused type or while the
        // permission is still pending.
        return ((PlayerView) activity.findViewById(ResourceIds.playerView)).getPlayer();
    }

    @Test
    public void viewIntentShowsTheFileNameAndPreparesThePlayer() throws IOException {
        Uri clip = writeClip("holiday.mp4");
        ExternalVideoPlayerActivity activity = open(Intent.ACTION_VIEW, clip, "video/mp4");

        // The title is the file's name, taken from the Uri.
        assertEquals("holiday.mp4", ((TextView) activity.findViewById(R.id.exo_title)).getText().toString());
        Player player = player(activity);
        assertEquals(clip, player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());

        // the player pauses in the background, with the controller showing, and plays on return
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).showController();
        // The controller is shown before the pause because that is the case checked here: leaving
        // the screen stops play-when-ready, and resume turns it back on.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        controller.resume();
        assertTrue(player.getPlayWhenReady());

        // one press of the play/pause key pauses
        ((PlayerView) activity.findViewById(ResourceIds.playerView)).hideController();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void aspectRatioButtonCyclesTheModesAndStoresTheChoice() throws IOException {
        ExternalVideoPlayerActivity activity = open(Intent.ACTION_VIEW, writeClip("clip.mp4"), "video/mp4");
        PlayerView playerView = activity.findViewById(ResourceIds.playerView);
        TextView label = activity.findViewById(R.id.app_aspect_ratio_text);
        View button = activity.findViewById(R.id.btn_aspect_ratio);

        // The stored mode starts at 3 (fill) and is applied on open; the first press gives zoom and
        // the next wraps to fit.
        assertEquals(3, playerView.getResizeMode());
        button.performClick();
        assertEquals(4, playerView.getResizeMode());
        assertEquals(activity.getString(R.string.exo_zoom), label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_aspect_ratio).getVisibility());
        button.performClick();
        assertEquals(0, playerView.getResizeMode());
        assertEquals(activity.getString(R.string.exo_fit), label.getText().toString());
        // After wrapping to fit, the stored aspect ratio is 0, the same mode the view shows.
        assertEquals(0, AppPreferences.instance.getAspectRatio());

        // The aspect label hides again once three seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_aspect_ratio).getVisibility());
    }

    @Test
    public void sharedVideoOrAudioOfAnyConcreteTypeIsPlayedAndOtherTypesAreRefused() throws IOException {
        Uri clip = writeClip("shared.mp3");
        // audio/mpeg is accepted, and close() releases that activity before the refused case is
        // opened.
        assertNotNull(player(open(Intent.ACTION_SEND, clip, "audio/mpeg")));
        close();

        ExternalVideoPlayerActivity refused = open(Intent.ACTION_SEND, clip, "text/plain");
        assertNull(player(refused));
        assertEquals("file not supported", lastToast());
        // A text/plain share creates no player, shows the "file not supported" toast and finishes
        // the activity.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aFailingStreamIsRetriedFiveTimesThenTheErrorIsShown() throws Exception {
        ExternalVideoPlayerActivity activity =
                open(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getFilesDir(), "missing.mp4")), "video/mp4");
        View errorLayout = activity.findViewById(ResourceIds.errorLayout);

        // The test allows up to 120 s of looper time for all five retries before the error layout
        // shows.
        runUntil(() -> errorLayout.getVisibility() == View.VISIBLE, 120);

        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertEquals(activity.getString(R.string.playback_error_message),
                ((TextView) activity.findViewById(ResourceIds.errorText)).getText().toString());
        // The retry toast ends with the attempt count, and the last one reads "(5/5 )".
        assertTrue(lastToast().endsWith("(5/5 )"));
    }

    @Test
    public void theControllersPlayPreparesAFailedStreamAgain() throws Exception {
        ExternalVideoPlayerActivity activity =
                open(Intent.ACTION_VIEW, Uri.fromFile(new File(app.getFilesDir(), "missing.mp4")), "video/mp4");
        // The test waits until the player reports an error; pressing exo_play then prepares the
        // stream again, which moves the player to BUFFERING.
        runUntil(() -> player(activity).getPlayerError() != null, 30);

        activity.findViewById(R.id.exo_play).performClick();
        assertEquals(Player.STATE_BUFFERING, player(activity).getPlaybackState());
    }

    @Test
    public void seekPressesAddUpIntoOneSeekAndBackwardStopsAtTheStart() throws IOException {
        ExternalVideoPlayerActivity activity = open(Intent.ACTION_VIEW, writeClip("match.mp4"), "video/mp4");
        View forward = activity.findViewById(R.id.exo_ffwdd);
        TextView label = activity.findViewById(ResourceIds.seekTimeText);

        forward.performClick();
        forward.performClick();
        forward.performClick();
        // Three presses add up to "+30s", 10 s per press, and a single seek to 30000 ms happens
        // after one second of idle.
        assertEquals("+30s", label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.seekLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30000, player(activity).getCurrentPosition());
        // a press while the overlay still shows seeks on by its own step
        forward.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(40000, player(activity).getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(ResourceIds.seekLayout).getVisibility());

        View back = activity.findViewById(R.id.exo_reww);
        // Five back presses show "-50s", which from 40000 ms would go below zero, so the seek
        // stops at 0.
        for (int i = 0; i < 5; i++) back.performClick();
        assertEquals("-50s", label.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, player(activity).getCurrentPosition());
    }

    @Test
    public void thePlayingPositionIsKeptOverARecreate() throws Exception {
        // The MP3 needs no decoder for its position to move, so its position follows the looper
        // clock. Two forward presses put it at about 20 s before the recreate.
        ExternalVideoPlayerActivity activity = open(Intent.ACTION_VIEW, writeMp3("talk.mp3", 60), "audio/mpeg");
        runUntil(() -> player(activity).getPlaybackState() == Player.STATE_READY, 30);
        activity.findViewById(R.id.exo_ffwdd).performClick();
        activity.findViewById(R.id.exo_ffwdd).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        controller.recreate();
        ExternalVideoPlayerActivity recreated = controller.get();
        runUntil(() -> player(recreated).getPlaybackState() == Player.STATE_READY, 30);

        long position = player(recreated).getCurrentPosition();
        // The position must survive the recreate. The upper bound of 25000 allows for the looper
        // time spent waiting for the player to become ready again.
        assertTrue("at " + position, position >= 20000 && position < 25000);
    }

    @Test
    public void aLocalFilePlaysOnceTheStoragePermissionIsGranted() throws IOException {
        // With the permission denied, no player is made and READ_MEDIA_VIDEO alone is requested.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Uri clip = writeClip("recorded.ts");
        ExternalVideoPlayerActivity activity = open(Intent.ACTION_VIEW, clip, "video/mp2t");
        assertNull(player(activity));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_VIDEO), Arrays.asList(asked.requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The grant is delivered through onRequestPermissionsResult with the request's own code,
        // after which the activity creates the player for the same clip and starts it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertEquals(clip, player(activity).getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player(activity).getPlayWhenReady());
    }
}

/*
 * Robolectric tests of IJKPlayerVOD, run inside IJKLivePlayerActivity. host() builds a minimal
 * layout with the overlay ids the view looks up and wires a completion callback that counts into
 * completions. createSurface fires the render view's surface callbacks, since Robolectric does not
 * create surfaces itself. The tests then advance the main looper's clock to drive preparing,
 * playback position, completion and the retry schedule.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.utils.PanelStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IJKPlayerVODTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by host(), so a test can read the status text placed in its layout.
     */
    private IJKLivePlayerActivity activity;
    /**
     * Incremented by the completion callback that host() passes to setupViews.
     */
    private int completions;

    /** The host screen: the player view with the overlay views it looks up by id. */
    private IJKPlayerVOD host() {
        // The activity's own layout is replaced below by setContentView(root).
        activity = Robolectric.buildActivity(IJKLivePlayerActivity.class).setup().get();
        IJKPlayerVOD video = new IJKPlayerVOD(activity, null);
        video.setId(R.id.video_view);
        FrameLayout root = new FrameLayout(activity);
        root.addView(video);
        View box = new View(activity);
        box.setId(R.id.app_video_box);
        root.addView(box);
        RelativeLayout controls = new RelativeLayout(activity);
        controls.setId(R.id.controls);
        root.addView(controls);
        TextView status = new TextView(activity);
        status.setId(R.id.app_video_status_text);
        root.addView(status);
        activity.setContentView(root);
        // The lambda passed last counts each completion reported by the view.
        video.setupViews(activity, video, new SeekBar(activity), new TextView(activity), () -> completions++);
        return video;
    }

    /** The platform creates the render view's surface once the view is on screen. */
    private static void createSurface(IJKPlayerVOD video) {
        // The view's first child is its SurfaceView render view.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.getChildAt(0)).getFakeSurfaceHolder();
        // Iterates over a copy so that a callback adding or removing callbacks during
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Advances the main looper's virtual clock, which the player's position and retry timers
     * follow.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsThroughPreparePlayPauseSeekAndCompletion() throws Exception {
        // 1024 zero bytes are enough because the duration comes from the metadata added below, not
        // from the file's content.
        File file = new File(app.getFilesDir(), "film.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        Uri uri = Uri.fromFile(file);
        // With the hardware decoder on (the default) a local file reaches the player as a data
        // source; the platform's metadata reader here answers for any such source.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource((MediaDataSource) null),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        IJKPlayerVOD video = host();

        video.setVideoSource(uri, true, 0, "movie");
        createSurface(video);
        // Polls up to 2000 rounds of a 5 ms sleep plus an idle until preparing reports the 4000 ms
        // duration.
        for (int i = 0; i < 2000 && video.getDuration() != 4000; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4000, video.getDuration());

        video.start();
        assertTrue(video.isPlaying());
        // The position follows the looper clock: 1 s of playing gives 1000.
        idle(1000);
        assertEquals(1000, video.getCurrentPosition());

        video.pause();
        // While paused, a further second leaves the position at 1000.
        idle(1000);
        assertFalse(video.isPlaying());
        assertEquals(1000, video.getCurrentPosition());

        video.seekTo(3000);
        assertEquals(3000, video.getCurrentPosition());
        video.start();
        // From 3000, one second of playing reaches the 4000 end, so playback stops and completion
        // fires exactly once.
        idle(1000);
        assertFalse(video.isPlaying());
        assertEquals(1, completions);
    }

    @Test
    public void theScreenPreparesAndPlaysAStreamFromThePanel() throws Exception {
        // This test's own PanelStandIn, closed by try-with-resources.
        try (PanelStandIn panel = PanelStandIn.start()) {
            Intent intent = new Intent(app, IJKLivePlayerActivity.class).putExtra("type", "live")
                    .setData(Uri.parse(panel.baseUrl() + "live/demo/secret/101.m3u8"));
            IJKLivePlayerActivity screen = Robolectric.buildActivity(IJKLivePlayerActivity.class, intent).setup().get();
            IJKPlayerVOD video = screen.findViewById(R.id.video_view);
            createSurface(video);
            // Polls until the stream from the panel is playing.
            for (int i = 0; i < 2000 && !video.isPlaying(); i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(video.isPlaying());
            assertEquals(View.GONE, screen.findViewById(R.id.app_video_loading).getVisibility());
            long position = video.getCurrentPosition();
            idle(2000);
            // Two seconds of clock advance the position by exactly 2000, and no retry was needed.
            assertEquals(position + 2000, video.getCurrentPosition());
            assertEquals(0, video.retryCount);
        }
    }

    @Test
    public void aSourceThatCannotBeOpenedIsRetriedFiveTimesThenReported() {
        IJKPlayerVOD video = host();

        // missing.mp4 is never written, so opening it fails every time.
        video.setVideoSource(Uri.fromFile(new File(app.getFilesDir(), "missing.mp4")), true, 0, "movie");
        createSurface(video);
        // Each 3 s of looper time adds one retry: 1 after 3 s, up to 5 after 15 s.
        for (int retry = 1; retry <= 5; retry++) {
            idle(3000);
            assertEquals(retry, video.retryCount);
        }

        assertEquals(app.getString(R.string.small_problem),
                ((TextView) activity.findViewById(R.id.app_video_status_text)).getText().toString());
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().endsWith("(5/5)"));
        // A further 3 s leaves the count at 5, so retries stop after the fifth.
        idle(3000);
        assertEquals(5, video.retryCount);
    }
}

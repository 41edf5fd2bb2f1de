/*
 * Drives P2pManager's status, traffic and peer text views by calling the statistics listener it
 * registered with the P2pEngine singleton, as the SDK itself would. startPlayerStats also follows
 * the player's bandwidth samples, so the traffic view shows HTTP download against the sampled
 * bitrate. startStats shows HTTP download against P2P download. Each test starts twice and then
 * requires exactly one registered listener, so a repeated start must not leave an earlier listener
 * registered.
 */
package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cdnbye.core.p2p.P2pStatisticsListener;
import com.cdnbye.sdk.P2pEngine;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.p2p.deviptvp2p.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P2pManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TextView status = new TextView(context);
    private final TextView traffic = new TextView(context);
    private final TextView peers = new TextView(context);

    /** The one statistics listener the app registered with the engine that the app started. */
    @SuppressWarnings("unchecked")
    private static P2pStatisticsListener registeredListener() throws Exception {
        // This reads the engine's private statisticsListeners list by reflection. The size check
        // fails if a second start left its earlier listener in place.
        Field field = P2pEngine.class.getDeclaredField("statisticsListeners");
        field.setAccessible(true);
        List<P2pStatisticsListener> listeners = (List<P2pStatisticsListener>) field.get(P2pEngine.getInstance());
        assertEquals(1, listeners.size());
        return listeners.get(0);
    }

    @Test
    public void playerStatsShowTheBandwidthAndTheP2pFigures() throws Exception {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        // as the live player starts them: without a player on create, then for its new player
        P2pManager.instance.startPlayerStats(context, status, traffic, peers, null);
        // The second start, now with a player, replaces what the first set up; the texts below are
        // the initial ones before any statistics arrive.
        P2pManager.instance.startPlayerStats(context, status, traffic, peers, player);
        assertEquals("P2P connecting…", status.getText().toString());
        assertEquals("0MB - 0kbps", traffic.getText().toString());

        P2pStatisticsListener sdk = registeredListener();
        sdk.onHttpDownloaded(2048);
        // A bandwidth sample of 8,000,000 bits per second appears as 8000kbps (divided by 1000),
        // and the 2048 downloaded appears as 2.00MB (divided by 1024, with a leading space). The
        // sample only reaches the view once the main looper has run.
        player.getAnalyticsCollector().onBandwidthSample(100, 4096, 8_000_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" 2.00MB - 8000kbps", traffic.getText().toString());

        sdk.onPeers(Arrays.asList("a", "b", "c"));
        assertEquals("3 peers connected", peers.getText().toString());
        sdk.onServerConnected(true);
        assertEquals("P2P connected", status.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.colorSuccess), status.getCurrentTextColor());
        player.release();
    }

    @Test
    public void statsWithoutAPlayerShowTheHttpAndP2pDownloads() throws Exception {
        P2pManager.instance.startStats(context, status, traffic, peers);
        P2pManager.instance.startStats(context, status, traffic, peers);

        P2pStatisticsListener sdk = registeredListener();
        sdk.onHttpDownloaded(1024);
        sdk.onP2pDownloaded(3072, 7);
        // The values 1024 and 3072 show as 1.00MB and 3.00MB, each padded with a leading space.
        // The second argument to onP2pDownloaded does not appear in the text.
        assertEquals(" 1.00MB -  3.00MB", traffic.getText().toString());
        sdk.onPeers(Arrays.asList("a", "b"));
        assertEquals("2 peers connected", peers.getText().toString());
        sdk.onServerConnected(true);
        assertEquals("P2P connected", status.getText().toString());
    }
}

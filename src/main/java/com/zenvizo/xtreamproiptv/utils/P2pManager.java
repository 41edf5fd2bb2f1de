package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.widget.TextView;

import com.cdnbye.core.p2p.P2pConfig;
import com.cdnbye.core.p2p.P2pStatisticsListener;
import com.cdnbye.core.utils.LogLevel;
import com.cdnbye.sdk.P2pEngine;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.p2p.deviptvp2p.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages CDNBye P2P SDK integration for peer-to-peer video delivery.
 * Provides stream URL parsing, analytics tracking, and statistics display.
 */
public final class P2pManager {

    /**
     * Single shared instance; the constructor is private so every caller goes through this field.
     */
    @NotNull
    public static final P2pManager instance = new P2pManager();

    /**
     * The statistics listener that the last start registered with the engine; the next start
     * removes it, so the shared totals count each byte once.
     */
    private P2pStatisticsListener statsListener;

    private P2pManager() {}

    /**
     * Resets all P2P statistics counters and updates UI views to initial state.
     */
    private void resetStatsViews(Context context, TextView statusView, TextView trafficView, TextView peersView) {
        // Counters live in TrafficStats and are shared by every listener, so a new session must
        // zero them before listeners start adding to them.
        try {
            TrafficStats.setHttpBytes(0d);
            TrafficStats.setP2pUploadBytes(0d);
            TrafficStats.setP2pDownloadBytes(0d);
            TrafficStats.setBitrateEstimate(0L);
            if (statusView != null) statusView.setText(context.getString(R.string.p2p_connecting));
            if (peersView != null) peersView.setText("0 " + context.getString(R.string.peers_connected));
            if (trafficView != null) trafficView.setText("0MB - 0kbps");
            // Status starts red and reads "connecting" until onServerConnected(true) turns it
            // green.
            if (statusView != null) statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorError));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a stream URL through the P2P engine for peer-to-peer delivery.
     * Falls back to the original URL if parsing fails or yields nothing.
     */
    @NotNull
    public final String resolveStreamUrl(@NotNull String url, @NotNull String streamId) {
        try {
            // The stream ID is passed with the URL so the engine can group peers watching the same
            // stream.
            String p2pUrl = P2pEngine.getInstance().parseStreamUrl(url, streamId);
            // An empty or null result is treated like a failure, so the caller always gets a
            // playable URL.
            return (p2pUrl == null || p2pUrl.length() == 0) ? url : p2pUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Starts P2P statistics collection (without player reference).
     * Displays P2P traffic and connection status on the provided views.
     */
    public final void startStats(@NotNull Context context, @Nullable TextView statusView,
            @Nullable TextView trafficView, @Nullable TextView peersView) {
        try {
            // Reset runs before the listener is added so the first callback adds onto zero rather
            // than onto old totals.
            resetStatsViews(context, statusView, trafficView, peersView);
            P2pEngine p2pEngine = P2pEngine.getInstance();
            if (p2pEngine != null) {
                // The listener of an earlier start is removed first, so each byte counts once.
                p2pEngine.removeP2pStatisticsListener(statsListener);
                statsListener = new P2pStatsTextListener(trafficView, context, peersView, statusView);
                p2pEngine.addP2pStatisticsListener(statsListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts P2P statistics collection with ExoPlayer integration.
     * Adds bandwidth analytics listeners and a buffer interactor.
     */
    public final void startPlayerStats(@NotNull Context context, @Nullable TextView statusView,
            @Nullable TextView trafficView, @Nullable TextView peersView, @Nullable SimpleExoPlayer player) {
        try {
            // Same reset as startStats; the order matters for the same reason.
            resetStatsViews(context, statusView, trafficView, peersView);
            P2pEngine p2pEngine = P2pEngine.getInstance();
            if (p2pEngine != null) {
                if (player != null) {
                    // Two analytics listeners are added to the player, and both write to
                    // trafficView. Whichever runs last on a bandwidth event sets the text.
                    addAnalyticsListener(trafficView, player);
                    // The interactor reads from the player, so it is only set when a player
                    // exists.
                    p2pEngine.setPlayerInteractor(new PlayerBufferInteractor(player));
                    player.addAnalyticsListener(new BandwidthTextListener(p2pEngine, player, trafficView, context, peersView, statusView));
                }
                // This listener is added even when player is null; it only needs the context and
                // views. It takes the place of the one an earlier start added.
                p2pEngine.removeP2pStatisticsListener(statsListener);
                statsListener = new P2pStateListener(player, trafficView, context, peersView, statusView);
                p2pEngine.addP2pStatisticsListener(statsListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addAnalyticsListener(TextView trafficView, SimpleExoPlayer player) {
        if (player != null) {
            player.addAnalyticsListener(new TrafficTextListener(trafficView));
        }
    }

    /**
     * Initializes the CDNBye P2P SDK with the app token and configuration.
     * Enables debug logging and sets up the segment ID generator.
     */
    public final void initP2p(@NotNull Context context) {
        try {
            // Init must run before any getInstance call in the other methods, or those calls find
            // no engine.
            P2pEngine.init(context, "YOUR_P2P_TOKEN",
                    new P2pConfig.Builder()
                    .logEnabled(true)
                    .logLevel(LogLevel.INFO)
                    .logLevel(LogLevel.DEBUG)
                    .p2pEnabled(Boolean.TRUE)
                    .announce("https://tracker.example/v1")
                    .channelIdPrefix("p2pplus")
                    .build());
            // The generator is set after init because it needs the engine instance that init
            // creates.
            P2pEngine.getInstance().setHlsSegmentIdGenerator(new SegmentIdGenerator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

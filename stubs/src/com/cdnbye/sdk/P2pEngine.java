/*
 * Stand-in for the CDNBye P2P SDK's engine, com.cdnbye.sdk.P2pEngine, which no registry serves. It
 * joins no P2P network and has no peers: a stream is played from the URL it is given, and the
 * statistics listeners, player interactor and segment-id generator the app hands over are kept.
 */
package com.cdnbye.sdk;

import android.content.Context;

import com.cdnbye.core.p2p.P2pConfig;
import com.cdnbye.core.p2p.P2pStatisticsListener;
import com.cdnbye.core.p2p.PlayerInteractor;
import com.cdnbye.core.segment.HlsSegmentIdGenerator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class P2pEngine {
    private static P2pEngine instance;

    private final P2pConfig config;
    private final List<P2pStatisticsListener> statisticsListeners = new CopyOnWriteArrayList<>();
    private PlayerInteractor playerInteractor;
    private HlsSegmentIdGenerator hlsSegmentIdGenerator;

    private P2pEngine(P2pConfig config) {
        this.config = config;
    }

    /** The token would identify the app to the P2P service; with no service it is not sent anywhere. */
    public static synchronized P2pEngine init(Context context, String token, P2pConfig config) {
        instance = new P2pEngine(config);
        return instance;
    }

    /** Null until init has run. */
    public static synchronized P2pEngine getInstance() {
        return instance;
    }

    /** With no peers to fetch segments from, the player is sent straight to the stream's own URL. */
    public String parseStreamUrl(String url, String videoId) {
        return url;
    }

    /**
     * These are kept but never called here; the SDK reports downloads, uploads and peers to them.
     */
    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
        statisticsListeners.add(listener);
    }

    public void removeP2pStatisticsListener(P2pStatisticsListener listener) {
        statisticsListeners.remove(listener);
    }

    public void setPlayerInteractor(PlayerInteractor playerInteractor) {
        this.playerInteractor = playerInteractor;
    }

    public void setHlsSegmentIdGenerator(HlsSegmentIdGenerator generator) {
        this.hlsSegmentIdGenerator = generator;
    }
}

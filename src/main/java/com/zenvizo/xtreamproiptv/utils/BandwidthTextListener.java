package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.widget.TextView;

import com.cdnbye.sdk.P2pEngine;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * ExoPlayer analytics listener that shows the HTTP traffic total and the
 * bandwidth estimate on the given view.
 */
public final class BandwidthTextListener implements AnalyticsListener {

    /**
     * Only the traffic view is kept. The engine, player, context, peers and status arguments are
     * accepted but never stored.
     */
    final TextView trafficView;

    BandwidthTextListener(P2pEngine p2pEngine, SimpleExoPlayer player, TextView trafficView,
            Context context, TextView peersView, TextView statusView) {
        this.trafficView = trafficView;
    }

    @Override
    public void onBandwidthEstimate(@NotNull EventTime eventTime, int totalLoad, long totalBytesLoaded, long bitrateEstimate) {
        // bitrateEstimate is in bits per second. Dividing by 1000 gives kbps:
        // 8,000,000 bps shows as 8000.
        double bandwidthKbps = bitrateEstimate / 1000.0;
        Log.i("p2p", "bandwidth -> totalLoad-" + totalLoad
                + "  totalbytesloaded " + totalBytesLoaded + "  bitrateEstimate-" + bandwidthKbps + "kbps");

        // The engine counts HTTP traffic in kilobytes, so getHttpBytes()/1024 is in MB; 2048 shows
        // as " 2.00MB".
        String httpText = String.format(" %.2fMB",
                TrafficStats.getHttpBytes() / 1024);

        // %.0f rounds to a whole number; 99.6 shows as "100kbps".
        String speedText = String.format("%.0fkbps",
                bandwidthKbps);

        // The view may be null; the log line still runs.
        if (trafficView != null) {
            trafficView.setText(httpText + " - " + speedText);
        }
    }
}

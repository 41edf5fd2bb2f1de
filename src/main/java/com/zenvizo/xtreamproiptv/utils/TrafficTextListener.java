package com.zenvizo.xtreamproiptv.utils;

import android.util.Log;
import android.view.Surface;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * ExoPlayer analytics listener for tracking traffic statistics.
 * Stores the bandwidth estimate and shows the HTTP traffic total and the estimate on the given view.
 */
public final class TrafficTextListener implements AnalyticsListener {

    /**
     * Nullable; the text is only written when a view was given.
     */
    final TextView trafficView;

    TrafficTextListener(TextView trafficView) {
        this.trafficView = trafficView;
    }

    @Override
    public void onBandwidthEstimate(@NotNull EventTime eventTime, int totalLoad, long totalBytesLoaded, long bitrateEstimate) {
        // Same conversion as BandwidthTextListener: 8,000,000 bps becomes 8000.
        double bandwidthKbps = bitrateEstimate / 1000.0;
        Log.i("p2p", "bandwidth -> totalLoad-" + totalLoad
                + "  totalbytesloaded " + totalBytesLoaded + "  bitrateEstimate-" + bandwidthKbps + "kbps");

        // HTTP kilobytes over 1024 are printed as MB; 2048 shows " 2.00MB".
        String httpText = String.format(" %.2fMB",
                TrafficStats.getHttpBytes() / 1024);

        // Only this listener stores the raw estimate, in bits per second and before conversion,
        // for other readers of TrafficStats.
        TrafficStats.setBitrateEstimate(bitrateEstimate);
        String speedText = String.format("%.0fkbps",
                bandwidthKbps);

        if (trafficView != null) {
            trafficView.setText(httpText + " - " + speedText);
        }
    }
}

/*
 * Tracks HTTP and P2P download totals and shows them together with the peer and connection status.
 * Each HTTP or P2P download callback adds to the static TrafficStats totals, then rewrites
 * trafficView with both totals, HTTP first, so the view shows the latest pair whichever event came
 * in. P2pManager.startStats zeroes those totals, removes the previously registered listener and
 * then registers this one. Any view may be null, but context may not.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.cdnbye.core.p2p.P2pStatisticsListener;
import com.p2p.deviptvp2p.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * P2P statistics listener for displaying peer-to-peer traffic and connection status.
 * Updates UI views with HTTP and P2P download bytes and connected peers count.
 */
public final class P2pStatsTextListener implements P2pStatisticsListener {

    /**
     * Gets the "HTTP - P2P" text; when null, only the display is skipped and the totals still
     * grow.
     */
    final TextView trafficView;
    final Context context;
    final TextView peersView;
    final TextView statusView;

    P2pStatsTextListener(TextView trafficView, Context context, TextView peersView, TextView statusView) {
        this.trafficView = trafficView;
        this.context = context;
        this.peersView = peersView;
        this.statusView = statusView;
    }

    @Override
    public void onHttpDownloaded(long bytes) {
        TrafficStats.setHttpBytes(TrafficStats.getHttpBytes() + bytes);
        Log.i("P2p", "onHttpDownloaded " + TrafficStats.getHttpBytes());

        // The engine counts in kilobytes, so dividing by 1024 gives MB; 1024 shows as " 1.00MB".
        String httpText = String.format(" %.2fMB",
                TrafficStats.getHttpBytes() / 1024);

        // The P2P part is rebuilt here even though only the HTTP total changed, so the line stays
        // in step with what onP2pDownloaded recorded.
        String p2pDownloadText = String.format(" %.2fMB",
                TrafficStats.getP2pDownloadBytes() / 1024);

        if (trafficView != null) {
            trafficView.setText(httpText + " - " + p2pDownloadText);
        }
    }

    @Override
    public void onP2pDownloaded(long bytes, int segmentId) {
        TrafficStats.setP2pDownloadBytes(TrafficStats.getP2pDownloadBytes() + bytes);

        String p2pDownloadText = String.format(" %.2fMB",
                TrafficStats.getP2pDownloadBytes() / 1024);

        String httpText = String.format(" %.2fMB",
                TrafficStats.getHttpBytes() / 1024);

        // With an HTTP total of 2048 and a P2P total of 1024, the view reads " 2.00MB -  1.00MB",
        // since each part keeps its leading space.
        if (trafficView != null) {
            trafficView.setText(httpText + " - " + p2pDownloadText);
        }
        Log.i("P2p", " onP2pDownloaded " + p2pDownloadText);
    }

    @Override
    public void onP2pUploaded(long bytes) {
        // Uploads only feed the shared counter; the traffic line shows download totals, not
        // uploads.
        TrafficStats.setP2pUploadBytes(TrafficStats.getP2pUploadBytes() + bytes);
        Log.i("P2p", "onP2pUploaded " + TrafficStats.getP2pUploadBytes());
    }

    @Override
    public void onPeers(@NotNull List<String> peers) {
        // With no peers the count reads 0 again, as after reset.
        if (!peers.isEmpty()) {
            // The number shown is the list size; an empty list takes the branch that writes "0"
            // instead.
            String peersText = String.format(
                    "%d " + context.getString(R.string.peers_connected),
                    peers.size());
            if (peersView != null) {
                peersView.setText(peersText);
            }
            Log.i("P2p", " onPeers " + peersText);
        } else if (peersView != null) {
            peersView.setText("0 " + context.getString(R.string.peers_connected));
        }
    }

    @Override
    public void onServerConnected(boolean connected) {
        Log.i("P2p", " onServerConnected " + connected);
        // Connected gives colorSuccess and the connected text; otherwise the view returns to the
        // colorError and connecting text set at reset.
        if (connected) {
            if (statusView != null) {
                statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorSuccess));
            }
            if (statusView != null) {
                statusView.setText(context.getString(R.string.p2p_connected));
            }
        } else {
            if (statusView != null) {
                statusView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorError));
            }
            if (statusView != null) {
                statusView.setText(context.getString(R.string.p2p_connecting));
            }
        }
    }
}

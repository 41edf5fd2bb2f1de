/*
 * Turns P2P engine statistics callbacks into shared traffic totals and on-screen peer and
 * connection status. HTTP and upload byte counts are added to the static TrafficStats counters,
 * which P2pManager.startPlayerStats zeroes before registering this listener. The analytics
 * listeners then read the HTTP total from those counters to build their traffic text. Peer counts
 * and server state go to the peers and status views, each checked for null so either view may be
 * absent.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.cdnbye.core.p2p.P2pStatisticsListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.p2p.deviptvp2p.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * P2P statistics listener for monitoring peer connectivity and traffic.
 * Counts HTTP and upload bytes and updates UI with connected peers count and connection status.
 */
public final class P2pStateListener implements P2pStatisticsListener {

    /**
     * Supplies the peers and status strings and colours; it is used without a null check in
     * onPeers and onServerConnected, so it must be set.
     */
    final Context context;
    final TextView peersView;
    final TextView statusView;

    P2pStateListener(SimpleExoPlayer player, TextView trafficView, Context context,
            TextView peersView, TextView statusView) {
        this.context = context;
        this.peersView = peersView;
        this.statusView = statusView;
    }

    @Override
    public void onHttpDownloaded(long bytes) {
        // The total is shared in TrafficStats; P2pManager keeps one listener registered, so the
        // bytes are added once.
        TrafficStats.setHttpBytes(TrafficStats.getHttpBytes() + bytes);
        Log.i("P2p", "onHttpDownloaded " + TrafficStats.getHttpBytes());
    }

    @Override
    public void onP2pDownloaded(long bytes, int segmentId) {
    }

    @Override
    public void onP2pUploaded(long bytes) {
        // Adds to the shared upload counter, which P2pManager resets to zero on each start.
        TrafficStats.setP2pUploadBytes(TrafficStats.getP2pUploadBytes() + bytes);
        Log.i("P2p", "onP2pUploaded " + TrafficStats.getP2pUploadBytes());
    }

    @Override
    public void onPeers(@NotNull List<String> peers) {
        // An empty list shows 0 again, as after reset.
        if (!peers.isEmpty()) {
            // The count is the list size, so three peer entries show "3 " followed by the
            // peers_connected string.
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
        // True shows the connected text in colorSuccess. False restores the connecting text and
        // colorError that resetStatsViews sets, so a dropped connection looks like the state
        // before connecting.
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

/*
 * Stand-in for the CDNBye P2P SDK's com.cdnbye.core.p2p.P2pStatisticsListener (no registry serves
 * the SDK): what the engine reports of its traffic, in kilobytes, its peers and tracker connection.
 */
package com.cdnbye.core.p2p;

import java.util.List;

public interface P2pStatisticsListener {
    void onHttpDownloaded(long value);

    void onP2pDownloaded(long value, int segmentId);

    void onP2pUploaded(long value);

    void onPeers(List<String> peers);

    void onServerConnected(boolean connected);
}

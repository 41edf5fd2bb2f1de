/*
 * Stand-in for the CDNBye P2P SDK's com.cdnbye.core.p2p.PlayerInteractor (no registry serves the
 * SDK): how the engine asks the player how much it has buffered ahead, in milliseconds.
 */
package com.cdnbye.core.p2p;

public interface PlayerInteractor {
    long onBufferedDuration();
}

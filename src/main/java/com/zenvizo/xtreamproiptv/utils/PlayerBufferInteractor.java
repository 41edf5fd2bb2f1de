/*
 * Reports to the P2P engine how much media ExoPlayer has buffered ahead of playback.
 */
package com.zenvizo.xtreamproiptv.utils;

import com.cdnbye.core.p2p.PlayerInteractor;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Interactor that provides ExoPlayer's buffered duration to the P2P engine.
 */
final class PlayerBufferInteractor implements PlayerInteractor {

    final SimpleExoPlayer player;

    PlayerBufferInteractor(SimpleExoPlayer player) {
        this.player = player;
    }

    @Override
    public final long onBufferedDuration() {
        // If the buffer reaches 30000 ms while playback is at 12000 ms, this returns 18000.
        return player.getBufferedPosition() - player.getCurrentPosition();
    }
}

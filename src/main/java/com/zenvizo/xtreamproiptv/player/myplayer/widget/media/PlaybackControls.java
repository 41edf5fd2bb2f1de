package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

/** The transport controls a player view drives: shown and hidden around playback events. */
public interface PlaybackControls {
    boolean isShowing();

    void hide();

    void show();

    void show(int timeout);

    /**
     * Playback is driven through the platform's MediaPlayerControl interface.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);
}

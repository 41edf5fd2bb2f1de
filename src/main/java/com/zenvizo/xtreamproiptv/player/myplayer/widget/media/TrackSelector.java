package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Track choice on whichever player the view holds; only the ijk player has tracks to choose. */
public final class TrackSelector {
    private TrackSelector() {}

    /** The selected track of the type, or -1 when none is selected. */
    public static int getSelectedTrack(IMediaPlayer mp, int trackType) {
        return mp instanceof IjkMediaPlayer ? ((IjkMediaPlayer) mp).getSelectedTrack(trackType) : -1;
    }

    /**
     * Players other than the ijk player ignore this call.
     */
    public static void selectTrack(IMediaPlayer mp, int track) {
        if (mp instanceof IjkMediaPlayer) ((IjkMediaPlayer) mp).selectTrack(track);
    }

    /**
     * Players other than the ijk player ignore this call.
     */
    public static void deselectTrack(IMediaPlayer mp, int track) {
        if (mp instanceof IjkMediaPlayer) ((IjkMediaPlayer) mp).deselectTrack(track);
    }
}

package com.zenvizo.xtreamproiptv.player.myplayer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps the process, and the player a view hands over, alive while no player screen is shown, so
 * that playback can go on in the background and be taken up by the next player view.
 */
public class MediaPlayerService extends Service {
    /**
     * Static, so there is one player for the whole process, held whether or not the service runs.
     * It is null until a view hands one over.
     */
    private static IMediaPlayer mediaPlayer;

    public static void start(Context context) {
        context.startService(new Intent(context, MediaPlayerService.class));
    }

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void setMediaPlayer(IMediaPlayer player) {
        mediaPlayer = player;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No client can bind; the service runs only as a started service.
        return null;
    }
}

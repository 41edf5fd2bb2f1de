package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.database.AppPreferences;
import app.database.DeviceInfo;

import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity;

/** Starts the live player on a stream, with its category and type. */
public final class LiveStreamLauncher {
    private LiveStreamLauncher() {}

    public static void launch(Context context, StreamDataModel stream, String categoryId, String streamType) {
        if (stream == null) {
            return;
        }
        Intent intent = new Intent(context, StreamLivePlayerActivity.class);
        intent.putExtra("type", streamType);
        intent.putExtra("model", stream);
        intent.putExtra("category_id", categoryId);
        context.startActivity(intent);
    }

    /** Plays the stream on its own, outside any category. */
    public static void play(Context context, StreamDataModel stream, String streamId, String streamType) {
        stream.setStreamId(streamId);
        launch(context, stream, null, streamType);
    }

    public static void launch(Context context, View view, StreamDataModel stream, String categoryId, String streamType) {
        launch(context, stream, categoryId, streamType);
    }

    /**
     * The play URL of a live stream on the logged-in account:
     * SERVER/live/USER/PASSWORD/STREAM_ID plus the chosen live format (".m3u8" unless set).
     */
    public static String getUserAgent(StreamDataModel stream) {
        DeviceInfo account = DeviceInfo.instance;
        return DeviceInfo.getBaseUrl() + "live/" + account.getUserName() + "/" + account.getPassword() + "/"
                + (stream == null ? "" : stream.getStreamId()) + AppPreferences.instance.getLiveFormat();
    }
}

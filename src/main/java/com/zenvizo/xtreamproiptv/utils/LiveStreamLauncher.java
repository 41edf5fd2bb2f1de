package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvizo.xtreamproiptv.models.StreamDataModel;

/** Starts the live player on a stream, with its category and type. */
public final class LiveStreamLauncher {
    // The player is not in the build yet, so it is named rather than referenced.
    static final String PLAYER = "com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity";

    private LiveStreamLauncher() {}

    public static void launch(Context context, StreamDataModel stream, String categoryId, String streamType) {
        if (stream == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, PLAYER);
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
}

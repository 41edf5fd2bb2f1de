package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.view.View;

import app.database.RecentWatchDb;
import app.database.StreamDatabase;
import app.res.listeners.ActionCallback;

import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Long press on a stream: in "recent_watch_movie" it leaves the recent list, anywhere else it is
 * added to or removed from the favourites.
 */
public final class FavouriteActions {
    private FavouriteActions() {}

    public static void toggle(Context context, View anchor, StreamDataModel model, String table, ActionCallback callback) {
        if ("recent_watch_movie".equals(table)) {
            new RecentWatchDb(context).removeById(model.getStreamId());
            AppUtils.refreshLists(context);
            callback.onProgressStarted();
            ToastUtils.INSTANCE.showSuccessToast(context, "Removed from recently watched");
        } else {
            StreamDatabase database = new StreamDatabase(context);
            boolean favourite = database.streamExistsInTable(model, "favourite");
            if (favourite) {
                database.deleteStreams(model.getStreamId(), model.getStreamType(), "favourite");
            } else {
                database.insertStreams(new ArrayList<>(Collections.singletonList(model)), "favourite", false);
            }
            // The lists that show favourites are built again, Home's at once through the callback.
            AppUtils.refreshLists(context);
            callback.onProgressStarted();
            ToastUtils.INSTANCE.showSuccessToast(context, favourite ? "Removed from favourites" : "Added to favourites");
            callback.onVisibilityChanged(!favourite);
        }
        callback.onFinished();
    }
}

package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import app.database.AppPreferences;
import app.database.RecentWatchDb;
import app.database.StreamDatabase;
import app.res.listeners.ActionCallback;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Long press on a stream: a menu at its card. In "recent_watch_movie" it leaves the recent list,
 * anywhere else it is added to or removed from the favourites; in a "playlist" row it leaves that
 * playlist, elsewhere onItemChanged lets the host file it in one.
 */
public final class FavouriteActions {
    private FavouriteActions() {}

    /**
     * table names the list the card is shown in and decides both menu items and what they do.
     */
    public static void toggle(Context context, View anchor, StreamDataModel model, String table, ActionCallback callback) {
        boolean playlist = "playlist".equals(table);
        PopupMenu menu = new PopupMenu(context, anchor);
        // The label is read from the database as the menu opens; change() checks again on click.
        menu.getMenu().add(0, 0, 0, "recent_watch_movie".equals(table) ? R.string.remove_from_recent
                : new StreamDatabase(context).streamExistsInTable(model, "favourite") ? R.string.remove_from_favourites : R.string.add_to_favourites);
        menu.getMenu().add(0, 1, 1, playlist ? R.string.remove_from_playlist : R.string.add_to_playlist);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                change(context, model, table, callback);
            } else if (playlist) {
                StreamDatabase database = new StreamDatabase(context);
                boolean series = "series".equals(model.getStreamType());
                // Only this playlist's copy goes; series match on series_id, as in deleteStreams.
                String[] args = {String.valueOf(series ? model.getSeriesId() : model.getStreamId()),
                        String.valueOf(AppPreferences.instance.getUserId()), String.valueOf(model.getPlaylistCategoryId())};
                database.getWritableDatabase().delete("table_playlist_stream",
                        (series ? "series_id" : "stream_id") + "=? AND userid=? AND playlist_category_id=?", args);
                database.close();
                ToastUtils.INSTANCE.showSuccessToast(context, context.getString(R.string.removed_from_playlist));
                // The host gets the same start-then-finish pair as after a favourite change.
                callback.onProgressStarted();
                callback.onFinished();
            } else {
                callback.onItemChanged();
            }
            return true;
        });
        menu.show();
    }

    private static void change(Context context, StreamDataModel model, String table, ActionCallback callback) {
        if ("recent_watch_movie".equals(table)) {
            // Recents are removed by stream id alone, whatever the stream's type.
            new RecentWatchDb(context).removeById(model.getStreamId());
            AppUtils.refreshLists(context);
            callback.onProgressStarted();
            ToastUtils.INSTANCE.showSuccessToast(context, context.getString(R.string.removed_from_recent));
        } else {
            StreamDatabase database = new StreamDatabase(context);
            // Read before the change: it picks delete or insert, the toast text and the flag sent
            // below.
            boolean favourite = database.streamExistsInTable(model, "favourite");
            if (favourite) {
                database.deleteStreams(model.getStreamId(), model.getStreamType(), "favourite");
            } else {
                database.insertStreams(new ArrayList<>(Collections.singletonList(model)), "favourite", false);
            }
            // The lists that show favourites are built again, Home's at once through the callback.
            AppUtils.refreshLists(context);
            callback.onProgressStarted();
            ToastUtils.INSTANCE.showSuccessToast(context, context.getString(favourite ? R.string.removed_from_favourites : R.string.added_to_favourites));
            // True when the stream has just become a favourite.
            callback.onVisibilityChanged(!favourite);
        }
        // Reached on both branches, after the toast.
        callback.onFinished();
    }
}

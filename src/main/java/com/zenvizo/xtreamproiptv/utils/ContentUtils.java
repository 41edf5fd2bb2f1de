package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.database.DeviceInfo;
import app.database.StreamDatabase;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads the catalogue again from the panel the device is logged in to: the categories and
 * streams of live TV, movies and series replace the stored ones. An account opened with an M3U
 * playlist reads that playlist again.
 */
public final class ContentUtils {
    @NotNull
    public static final ContentUtils instance = new ContentUtils();

    private static final String[][] ACTIONS = {
            {"live", "get_live_categories", "get_live_streams"},
            {"movie", "get_vod_categories", "get_vod_streams"},
            {"series", "get_series_categories", "get_series"}};

    private ContentUtils() {}

    /** Runs on its own thread, so it may be called while the database is being opened. */
    public final void refreshContent(@NotNull Context context) {
        refreshContent(context, null);
    }

    /** As above; then, when given, runs the next step on the main thread. */
    public final void refreshContent(@NotNull Context context, @Nullable Runnable then) {
        String baseUrl = DeviceInfo.getBaseUrl();
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            if (baseUrl != null) {
                load(appContext, baseUrl);
            }
            if (then != null) {
                new Handler(Looper.getMainLooper()).post(then);
            }
        }).start();
    }

    private void load(Context context, String baseUrl) {
        DeviceInfo account = DeviceInfo.instance;
        XtreamApiService api = RetrofitClient.INSTANCE.createApiService(baseUrl);
        try {
            if (!account.getPlaylistUrl().isEmpty()) {
                LoginTask.loadPlaylist(context, account.getPlaylistUrl());
                AppUtils.refreshLists(context);
                return;
            }
            StreamDatabase database = new StreamDatabase(context);
            database.dropStreamTables();
            for (String[] action : ACTIONS) {
                ArrayList<CategoryModel> categories = api.getCategories(account.getUserName(),
                        account.getPassword(), action[1]).execute().body();
                database.insertCategories(categories, action[0], false);
                ArrayList<StreamDataModel> streams = api.getStreamList(account.getUserName(),
                        account.getPassword(), action[2]).execute().body();
                database.insertStreams(streams, action[0], false);
            }
            AppUtils.refreshLists(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

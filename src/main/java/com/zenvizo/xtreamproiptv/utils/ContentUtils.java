package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.database.DeviceInfo;
import app.database.StreamDatabase;

import com.p2p.deviptvp2p.R;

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

    /**
     * Each row holds the type the lists are stored under, the category action and the stream
     * action.
     */
    private static final String[][] ACTIONS = {
            {"live", "get_live_categories", "get_live_streams"},
            {"movie", "get_vod_categories", "get_vod_streams"},
            {"series", "get_series_categories", "get_series"}};

    private ContentUtils() {}

    /** Runs on its own thread, so it may be called while the database is being opened. */
    public final void refreshContent(@NotNull Context context) {
        refreshContent(context, null);
    }

    /**
     * As above; then, when given, runs the next step on the main thread. A failed download keeps
     * the stored lists, hides the progress and tells the user instead.
     */
    public final void refreshContent(@NotNull Context context, @Nullable Runnable then) {
        String baseUrl = DeviceInfo.getBaseUrl();
        // The thread keeps only the application context, so no screen is held alive by it.
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            // With no panel address, nothing is downloaded and the next step still runs.
            if (baseUrl != null && !load(appContext, baseUrl)) {
                main.post(() -> {
                    ProgressUtils.hideProgress();
                    ToastUtils.showWarningToast(appContext, appContext.getString(R.string.refresh_failed));
                });
            } else if (then != null) {
                main.post(then);
            }
        }).start();
    }

    /** Everything is downloaded before the stored lists are replaced; false when a part failed. */
    private boolean load(Context context, String baseUrl) {
        DeviceInfo account = DeviceInfo.instance;
        XtreamApiService api = RetrofitClient.INSTANCE.createApiService(baseUrl);
        try {
            // A stored playlist address marks an M3U account, and the panel is not asked.
            if (!account.getPlaylistUrl().isEmpty()) {
                if (!LoginTask.loadPlaylist(context, account.getPlaylistUrl())) {
                    return false;
                }
                AppUtils.refreshLists(context);
                return true;
            }
            ArrayList<ArrayList<CategoryModel>> categories = new ArrayList<>();
            ArrayList<ArrayList<StreamDataModel>> streams = new ArrayList<>();
            for (String[] action : ACTIONS) {
                // execute() blocks, which is allowed on this background thread.
                categories.add(api.getCategories(account.getUserName(), account.getPassword(), action[1]).execute().body());
                streams.add(api.getStreamList(account.getUserName(), account.getPassword(), action[2]).execute().body());
            }
            // A failed part returns a null body and stops the refresh before anything stored is
            // dropped.
            if (categories.contains(null) || streams.contains(null)) {
                return false;
            }
            StreamDatabase database = new StreamDatabase(context);
            // The old tables are dropped only after every download has succeeded.
            database.dropStreamTables();
            for (int i = 0; i < ACTIONS.length; i++) {
                database.insertCategories(categories.get(i), ACTIONS[i][0], false);
                database.insertStreams(streams.get(i), ACTIONS[i][0], false);
            }
            AppUtils.refreshLists(context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

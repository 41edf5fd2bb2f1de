package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.database.AppPreferences;
import app.database.DeviceInfo;
import app.database.RecentWatchDb;

import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity;
import com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;

/**
 * Starts a stream, with its category and type, in the player chosen for its type in Player
 * selection: "Default Player" is the app's ExoPlayer screens (the live player for channels, the
 * video player for movies and episodes), "Native Player" the ijkplayer screen, any other name the
 * external app stored with it.
 */
public final class LiveStreamLauncher {
    private LiveStreamLauncher() {}

    public static void launch(Context context, StreamDataModel stream, String categoryId, String streamType) {
        if (stream == null) {
            return;
        }
        // The stream's own type wins; the caller's type counts only when the stream has none.
        String type = stream.getStreamType() != null ? stream.getStreamType() : streamType;
        AppPreferences prefs = AppPreferences.instance;
        // Any type other than movie or series, null included, is played as live.
        boolean vod = "movie".equals(type) || "series".equals(type);
        String player = "movie".equals(type) ? prefs.getMoviePlayerName()
                : "series".equals(type) ? prefs.getSeriesPlayerName() : prefs.getLivePlayerName();
        String playerPackage = "movie".equals(type) ? prefs.getMoviePlayerPackageName()
                : "series".equals(type) ? prefs.getSeriesPlayerPackageName() : prefs.getLivePlayerPackageName();
        Uri address = Uri.parse(getStreamUrl(stream));
        // The default player is the video screen for movies and episodes, the live screen
        // otherwise.
        Intent intent = playerIntent(context, player, playerPackage, address, vod
                ? new Intent(Intent.ACTION_VIEW).setDataAndType(address, "video/*").setClass(context, ExternalVideoPlayerActivity.class)
                : new Intent(context, StreamLivePlayerActivity.class).setData(address));
        // "type" carries the caller's streamType, not the type resolved above.
        intent.putExtra("type", streamType);
        intent.putExtra("model", stream);
        intent.putExtra("category_id", categoryId);
        context.startActivity(intent);
        if (vod) {
            // A movie or an episode enters its type's recents as it starts, as the live player
            // records a channel; the lists that show recents are built again.
            new RecentWatchDb(context).insert(stream, type);
            AppUtils.refreshLists(context);
        }
    }

    /**
     * The intent that plays the address in the named player: "Native Player" the ijkplayer screen,
     * "Default Player" the given screen, any other name the external app of the given package.
     */
    public static Intent playerIntent(Context context, String player, String packageName, Uri address, Intent defaultPlayer) {
        // player must not be null; the names match exactly, case included.
        if (player.equals("Native Player")) {
            return new Intent(context, IJKLivePlayerActivity.class).setData(address);
        }
        return player.equals("Default Player") ? defaultPlayer
                : new Intent(Intent.ACTION_VIEW).setDataAndType(address, "video/*").setPackage(packageName);
    }

    /** Plays the stream on its own, outside any category. */
    public static void play(Context context, StreamDataModel stream, String streamId, String streamType) {
        // The id is set on the caller's own object before launching.
        stream.setStreamId(streamId);
        launch(context, stream, null, streamType);
    }

    public static void launch(Context context, View view, StreamDataModel stream, String categoryId, String streamType) {
        launch(context, stream, categoryId, streamType);
    }

    /**
     * The play URL of a stream on the logged-in account, by its type: SERVER/movie/USER/PASSWORD/ID
     * or SERVER/series/USER/PASSWORD/ID with the container extension, else
     * SERVER/live/USER/PASSWORD/STREAM_ID plus the chosen live format (".m3u8" unless set).
     */
    public static String getStreamUrl(StreamDataModel stream) {
        DeviceInfo account = DeviceInfo.instance;
        String type = stream == null ? null : stream.getStreamType();
        // An extension becomes a dotted suffix: "mkv" gives ".mkv", null or empty gives nothing.
        String extension = stream == null || stream.getContainerExtension() == null
                || stream.getContainerExtension().isEmpty() ? "" : "." + stream.getContainerExtension();
        boolean vod = "movie".equals(type) || "series".equals(type);
        return DeviceInfo.getBaseUrl() + (vod ? type : "live") + "/" + account.getUserName() + "/" + account.getPassword() + "/"
                + (stream == null ? "" : stream.getStreamId()) + (vod ? extension : AppPreferences.instance.getLiveFormat());
    }
}

package app.database;

import com.zenvizo.xtreamproiptv.activities.AppActivity;

import org.jetbrains.annotations.NotNull;

/**
 * The stored sort choices and the stream count of a whole type.
 */
public final class StreamSql {
    private static final StreamSql instance = new StreamSql();

    private StreamSql() {}

    @NotNull
    public static StreamSql getInstance() {
        return instance;
    }

    /** The stream sort of a type: "4" by name ascending, "5" by name descending. */
    @NotNull
    public static String getSortOrder(@NotNull String type) {
        // Every type other than movie and series, radio included, uses the live sort.
        switch (type) {
            case "movie":
                return AppPreferences.instance.getVodSort();
            case "series":
                return AppPreferences.instance.getSeriesSort();
            default:
                return AppPreferences.instance.getLiveSort();
        }
    }

    /** The category sort of a type: "2" by name ascending, "3" by name descending. */
    @NotNull
    public static String getSortType(@NotNull String type) {
        // Only playlists have a category sort of their own; other types use the live one.
        switch (type) {
            case "movie":
                return AppPreferences.instance.getMovieCatSort();
            case "series":
                return AppPreferences.instance.getSeriesCatSort();
            case "playlist":
                return AppPreferences.instance.getPlaylistCatSort();
            default:
                return AppPreferences.instance.getLiveCatSort();
        }
    }

    /** How many streams of the type are stored, as text. */
    @NotNull
    public final String countStreams(@NotNull String type) {
        // "-1" means every category; the type is also the stream type, so the favourite filter
        // never applies.
        return String.valueOf(new StreamDatabase(AppActivity.Companion.getContext()).countStreams("-1", type, type));
    }
}

/*
 * Builds the SQL strings and argument arrays that StreamDatabase uses to read streams. The type
 * key picks the table, where builds the filter from category id and type, and the stored sort from
 * StreamSql sets the order. where adds its bound values to the list it is given while it builds
 * the clause. The query builders give it a throwaway list, and the args methods keep only that
 * list. Callers must pass the same categoryId, type and streamType to both halves so that
 * placeholders and values line up.
 */
package app.database;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table names, schema and the stream queries of StreamDatabase. Each query builder returns SQL
 * with placeholders; the matching *Args method gives the values for them, in order.
 */
public final class StreamQueries {
    @NotNull
    public static final StreamQueries instance = new StreamQueries();

    /** The columns every stream table has: StreamDatabase reads all of them for every type. */
    private static final String STREAM_COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, name TEXT, "
            + "stream_type TEXT, stream_id TEXT, series_id TEXT, stream_icon TEXT, added TEXT, category_id TEXT, "
            + "category_name TEXT, container_extension TEXT, actors TEXT, casts TEXT, duration TEXT, director TEXT, "
            + "plot TEXT, youtube_trailer TEXT, backdrop_path TEXT, genre TEXT, releaseDate TEXT, rating TEXT, "
            + "rating_based_star TEXT, cover TEXT, cover_big TEXT, description TEXT, last_modified TEXT, "
            + "movie_image TEXT, userid TEXT, epg_channel_id TEXT, tv_archive TEXT";

    private StreamQueries() {}

    @NotNull
    public final String getStreamTableName(@Nullable String type) {
        // A null type falls to the live table, the same as any unknown key.
        if (type == null) {
            return "table_live_stream";
        }
        switch (type) {
            case "favourite":
                return "table_favorite";
            case "playlist":
            case "playlist_category":
                return "table_playlist_stream";
            case "movie":
                return "table_movies_stream";
            case "series":
                return "table_series_stream";
            case "backdrop":
                return "table_back_drop";
            default:
                // live, radio and catch-up (tv_archive) streams share the live table.
                return "table_live_stream";
        }
    }

    @NotNull
    public final String getCategoryTableName(@Nullable String type) {
        // Only the two playlist keys use the playlist category table; every other type, null
        // included, shares table_categories.
        return "playlist".equals(type) || "playlist_category".equals(type)
                ? "table_playlist_categories" : "table_categories";
    }

    @NotNull
    public final String createCategoriesTable(@NotNull String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "category_id TEXT, category_name TEXT, category_type TEXT)";
    }

    @NotNull
    public final String createPlaylistCategoriesTable(@NotNull String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "category_id TEXT, category_name TEXT, category_type TEXT, userid TEXT)";
    }

    @NotNull
    public final String createStreamTable(@NotNull String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + STREAM_COLUMNS + ")";
    }

    @NotNull
    public final String createPlaylistStreamTable(@NotNull String tableName) {
        // Playlist streams add playlist_category_id, the column that where filters on for a
        // playlist's own category.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + STREAM_COLUMNS + ", playlist_category_id TEXT)";
    }

    /**
     * The streams of a category: -1 all (for playlists, all of the user's), -2 uncategorised, -3 the
     * user's favourites of the stream type, a playlist's own streams, or the streams of one category;
     * in the type's stored sort.
     */
    @NotNull
    public final String buildStreamsQuery(@Nullable String categoryId, @NotNull String type, @Nullable String streamType) {
        // The sort uses streamType when it is given, otherwise type. Favourites of movie, called
        // with type "favourite" and streamType "movie", therefore follow the movie sort.
        return "SELECT * FROM " + getStreamTableName(type) + where(categoryId, type, streamType, new ArrayList<>())
                + orderBy(streamType != null ? streamType : type);
    }

    /** The stored stream sort of live, movie or series: "4" by name ascending, "5" descending. */
    private static String orderBy(@NotNull String type) {
        // Any other key gets no ORDER BY clause at all.
        if (!"live".equals(type) && !"movie".equals(type) && !"series".equals(type)) {
            return "";
        }
        // getSortOrder maps every key except movie and series to the live setting, and values
        // other than "4" and "5" add no ordering.
        switch (StreamSql.getSortOrder(type)) {
            case "4":
                return " ORDER BY name COLLATE NOCASE ASC";
            case "5":
                return " ORDER BY name COLLATE NOCASE DESC";
            default:
                return "";
        }
    }

    /** Like buildStreamsQuery, at most limit rows. */
    @NotNull
    public final String buildStreamsForCategoryQuery(@Nullable String categoryId, @NotNull String type, int limit,
            @Nullable String streamType) {
        // The LIMIT placeholder comes after all the WHERE placeholders, which matches the
        // queryArgs overload that appends the limit last.
        return buildStreamsQuery(categoryId, type, streamType) + " LIMIT ?";
    }

    @NotNull
    public final String buildStreamsByTypeQuery(@NotNull String type) {
        return "SELECT * FROM " + getStreamTableName(type);
    }

    /** Selects the rows to count: StreamDatabase counts the rows of the result. */
    @NotNull
    public final String buildCountStreamsQuery(@Nullable String categoryId, @NotNull String type, @Nullable String streamType) {
        return "SELECT id FROM " + getStreamTableName(type) + where(categoryId, type, streamType, new ArrayList<>());
    }

    @NotNull
    public final String buildHasStreamsQuery(@Nullable String categoryId, @NotNull String type, @Nullable String streamType) {
        // LIMIT 1 stops at the first match, so any non-empty result shows that the category has
        // streams.
        return buildCountStreamsQuery(categoryId, type, streamType) + " LIMIT 1";
    }

    /** The values of buildStreamsQuery, buildCountStreamsQuery and buildHasStreamsQuery. */
    @NotNull
    public final String[] queryArgs(@Nullable String categoryId, @NotNull String type, @Nullable String streamType) {
        List<String> values = new ArrayList<>();
        where(categoryId, type, streamType, values);
        return values.toArray(new String[0]);
    }

    /** The values of buildStreamsForCategoryQuery. */
    @NotNull
    public final String[] queryArgs(@Nullable String categoryId, @NotNull String type, int limit,
            @Nullable String streamType) {
        List<String> values = new ArrayList<>();
        where(categoryId, type, streamType, values);
        values.add(String.valueOf(limit));
        return values.toArray(new String[0]);
    }

    private String where(@Nullable String categoryId, @NotNull String type, @Nullable String streamType,
            List<String> values) {
        List<String> terms = new ArrayList<>();
        // Favourites and playlists are per user, so their queries filter by the current user id
        // first, and that id is the first argument.
        if ("favourite".equals(type) || "playlist".equals(type) || "playlist_category".equals(type)) {
            terms.add("userid=?");
            values.add(AppPreferences.instance.getUserId());
        }
        // "-3" ignores the category id and filters on stream_type. Favourites of movie give
        // "userid=? AND stream_type=?" with the values [user id, "movie"]. A null streamType binds
        // "".
        if ("-3".equals(categoryId)) {
            terms.add("stream_type=?");
            values.add(streamType != null ? streamType : "");
        } else if ("-2".equals(categoryId)) {
            // "-2" covers each way a stream can lack a category and binds no value.
            terms.add("(category_id IS NULL OR category_id='' OR category_id='-2')");
        } else if (("playlist".equals(type) || "playlist_category".equals(type)) && !"-1".equals(categoryId)) {
            terms.add("playlist_category_id=?");
            values.add(categoryId != null ? categoryId : "");
        } else if (categoryId != null && !"-1".equals(categoryId)) {
            terms.add("category_id=?");
            values.add(categoryId);
        }
        // The archive key adds a fixed condition, so catch-up lists hold only live-table streams
        // whose tv_archive is '1'.
        if ("tv_archive".equals(type)) {
            terms.add("tv_archive='1'");
        }
        // Terms are joined with AND. With no terms the query has no WHERE, so all live streams is
        // plain "SELECT * FROM table_live_stream".
        return terms.isEmpty() ? "" : " WHERE " + String.join(" AND ", terms);
    }
}

/*
 * Stores movie, series and live stream rows, their categories, and per-user favourites and
 * playlists in an SQLite file that SQLiteOpenHelper opens at schema version 2. Most methods get a
 * handle from the helper, run one query or batch, and close that handle in a finally block.
 * Several of them keep the handle in the shared database field, which onCreate also overwrites and
 * close() releases. StreamQueries supplies table names for each type and most SELECT texts, and
 * buildStreamModel turns each stream row that is read into a model. User-scoped statements take
 * the current user id from AppPreferences, and the enabled flag decides whether stream reads
 * return rows and whether insertStreams writes any.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.PlayerSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.ContentUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SQLite database for storing stream data such as movies, series, and live channels.
 * Also handles categories, favorites, and playlist management.
 */
public final class StreamDatabase extends SQLiteOpenHelper {

    /**
     * Gates stream reads and stream inserts. It is true from the constructor until onCreate
     * replaces it with PlayerSettings.getDataBase(), which happens only when the file is first
     * created or a drop or reset method rebuilds the schema. While it is false, queryStreams,
     * getStreamsByType and getStreamsForCategory return empty lists and insertStreams writes
     * nothing. Category inserts and reads ignore it.
     */
    private boolean enabled;

    /**
     * Shared handle used by the delete, count and existence methods, and set to the db passed in
     * by onCreate and onUpgrade. Each query method that assigns it also closes it before
     * returning, so between calls it may point at a closed database, which is why resetDatabase
     * checks isOpen before reusing it.
     */
    @Nullable
    private SQLiteDatabase database;

    /**
     * Passed to the AppUtils filters and to the content refresh in onUpgrade. When it is null, the
     * stream reads skip the hidden-stream filter.
     */
    @Nullable
    private Context context;

    /**
     * Opens nothing yet: SQLiteOpenHelper creates or upgrades stream_databases.db on the first
     * getReadableDatabase or getWritableDatabase call, and that call runs onCreate or onUpgrade
     * against version 2.
     */
    public StreamDatabase(@Nullable Context context) {
        super(context, "stream_databases.db", null, 2);
        this.context = context;
        // Starts enabled so that an existing file still serves reads and inserts, because on an
        // existing file onCreate never runs and the flag is never reloaded.
        this.enabled = true;
    }

    // Helper function to build a StreamDataModel from a Cursor
    private final StreamDataModel buildStreamModel(Cursor cursor, String type) {
        // Maps the current cursor row to a model by looking up each column by name, so it only
        // suits tables that have every column read here. Null stream_id and series_id become empty
        // strings, while the other text fields keep whatever the cursor returns, including null.
        // The type argument only adds the owner columns for favourite and playlist rows.
        StreamDataModel model = new StreamDataModel();

        // num is written as the model's number by insertStreams but read back here as text, then
        // converted by AppUtils.parseNumber before setNum.
        String numStr = cursor.getString(cursor.getColumnIndex("num"));
        model.setNum(AppUtils.parseNumber(numStr));

        model.setName(cursor.getString(cursor.getColumnIndex("name")));
        model.setStreamType(cursor.getString(cursor.getColumnIndex("stream_type")));

        String streamId = cursor.getString(cursor.getColumnIndex("stream_id"));
        model.setStreamId(streamId != null ? streamId : "");

        String seriesId = cursor.getString(cursor.getColumnIndex("series_id"));
        model.setSeriesId(seriesId != null ? seriesId : "");

        model.setStreamIcon(cursor.getString(cursor.getColumnIndex("stream_icon")));
        model.setAdded(cursor.getString(cursor.getColumnIndex("added")));
        model.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
        model.setContainerExtension(cursor.getString(cursor.getColumnIndex("container_extension")));
        model.setActors(cursor.getString(cursor.getColumnIndex("actors")));
        model.setCasts(cursor.getString(cursor.getColumnIndex("casts")));
        model.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        model.setDirector(cursor.getString(cursor.getColumnIndex("director")));
        model.setPlot(cursor.getString(cursor.getColumnIndex("plot")));

        // The device key is not read from the row: every model built here gets the two key parts
        // from DeviceInfo joined together.
        DeviceInfo deviceInfo = DeviceInfo.instance;
        model.setDeviceKey(deviceInfo.getKeyPart1() + deviceInfo.getKeyPart2());

        model.setYoutubeTrailer(cursor.getString(cursor.getColumnIndex("youtube_trailer")));
        model.setBackdropPath(cursor.getString(cursor.getColumnIndex("backdrop_path")));
        model.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
        model.setReleaseDate(cursor.getString(cursor.getColumnIndex("releaseDate")));
        model.setRating(cursor.getString(cursor.getColumnIndex("rating")));
        model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        model.setCoverBig(cursor.getString(cursor.getColumnIndex("cover_big")));
        model.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        model.setMovieImage(cursor.getString(cursor.getColumnIndex("movie_image")));
        model.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));
        model.setEpgChannelId(cursor.getString(cursor.getColumnIndex("epg_channel_id")));
        model.setTvArchive(cursor.getString(cursor.getColumnIndex("tv_archive")));

        // Only tables that hold per-user rows copy their owner onto the model. For any other type,
        // such as live or movie, userId and playlistCategoryId are not set here.
        switch (type) {
            case "favourite":
                String userIdFav = cursor.getString(cursor.getColumnIndex("userid"));
                model.setUserId(userIdFav != null ? userIdFav : "");
                break;
            case "playlist_category":
            case "playlist":
                model.setPlaylistCategoryId(cursor.getString(cursor.getColumnIndex("playlist_category_id")));
                String userIdPlayList = cursor.getString(cursor.getColumnIndex("userid"));
                model.setUserId(userIdPlayList != null ? userIdPlayList : "");
                break;
        }

        return model;
    }

    /**
     * Deletes categories from the database for the given type.
     *
     * @param type The category type.
     * @return true if any rows were deleted, false otherwise.
     */
    public final boolean deleteCategoriesByType(@NotNull String type) {
        // The Kotlin check throws NullPointerException for a null type before any database is
        // opened.
        Intrinsics.checkNotNullParameter(type, "type");

        // The handle is closed in finally even when the delete throws. A failure reports false,
        // the same result as when no rows match.
        SQLiteDatabase db = this.getWritableDatabase();
        int affectedRows;

        try {
            String whereClause = "category_type=?";
            affectedRows = db.delete("table_categories", whereClause, new String[]{type});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return affectedRows > 0;
    }


    /**
     * Removes the current user's playlist category row, then the playlist entries that point at it
     * through playlist_category_id. The returned count covers only the entry rows, so deleting an
     * empty playlist returns 0 even though its category row was removed. An SQLiteException also
     * returns 0. A null categoryId is bound as the text "null" by String.valueOf.
     */
    public final int deletePlaylistCategory(@Nullable String categoryId) {
        String userId = AppPreferences.instance.getUserId();
        int affectedRows = 0;
        database = this.getWritableDatabase();

        try {
            if (database != null) {
                String whereClause = "category_id=? AND userid=?";
                database.delete("table_playlist_categories", whereClause,
                        new String[]{String.valueOf(categoryId), String.valueOf(userId)});
            }

            if (database != null) {
                String streamWhereClause = "playlist_category_id=? AND userid=?";
                affectedRows = database.delete("table_playlist_stream", streamWhereClause,
                        new String[]{String.valueOf(categoryId), String.valueOf(userId)});
            }

        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return affectedRows;
    }

    /**
     * Deletes the current user's favourites, then playlist categories, then playlist entries, with
     * no transaction around them. Each delete overwrites affectedRows, so the result is the number
     * of playlist entry rows removed. It is -1 if the first delete throws, and a failure in a
     * later step leaves the count from the step before.
     */
    public final int deleteUserData() {
        String userId = AppPreferences.instance.getUserId();
        int affectedRows = -1;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String[] whereArgs = new String[]{String.valueOf(userId)};
            affectedRows = db.delete("table_favorite", "userid = ?", whereArgs);
            affectedRows = db.delete("table_playlist_categories", "userid = ?", whereArgs);
            affectedRows = db.delete("table_playlist_stream", "userid = ?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return affectedRows;
    }


    /**
     * Drops the movie, series, live, category and backdrop tables but keeps favourites and
     * playlists, then calls onCreate on the same handle to rebuild the schema. Because onCreate
     * runs, this also sets the database field to this handle and reloads enabled from
     * PlayerSettings before the handle is closed.
     */
    public final void dropStreamTables() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            db.execSQL("DROP TABLE IF EXISTS table_movies_stream");

            db.execSQL("DROP TABLE IF EXISTS table_series_stream");

            db.execSQL("DROP TABLE IF EXISTS table_live_stream");

            db.execSQL("DROP TABLE IF EXISTS table_categories");

            db.execSQL("DROP TABLE IF EXISTS table_back_drop");

            onCreate(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * Same drop, onCreate and close pattern for the backdrop table alone. A failing statement is
     * logged and the handle is still closed.
     */
    public final void dropBackdropTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL("DROP TABLE IF EXISTS table_back_drop");
            onCreate(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * Drops every table, user tables included, and rebuilds the schema. It reuses the cached
     * database field while that handle is open, so a handle supplied by onUpgrade is used as is
     * and closed at the end; a handle that another method has closed is opened again.
     */
    public final void resetDatabase() {

        if (database == null || !database.isOpen()) {
            database = this.getWritableDatabase();
        }

        try {
            if (database != null) {

                database.execSQL("DROP TABLE IF EXISTS table_movies_stream");

                database.execSQL("DROP TABLE IF EXISTS table_series_stream");

                database.execSQL("DROP TABLE IF EXISTS table_live_stream");

                database.execSQL("DROP TABLE IF EXISTS table_categories");

                database.execSQL("DROP TABLE IF EXISTS table_back_drop");

                database.execSQL("DROP TABLE IF EXISTS table_playlist_stream");

                database.execSQL("DROP TABLE IF EXISTS table_playlist_categories");

                database.execSQL("DROP TABLE IF EXISTS table_favorite");

                // After the eight drops, onCreate recreates every table empty and reloads enabled,
                // so user playlists and favourites are lost as well as the stream tables.
                onCreate(database);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Drops the corresponding stream table based on the provided type.
     *
     * @param type The stream type.
     */
    public final void dropTableForType(@NotNull String type) {
        // The table name from StreamQueries is concatenated into the SQL because DROP TABLE cannot
        // bind an identifier as a parameter. After the drop, onCreate rebuilds the schema on the
        // same handle, which also reloads enabled.
        Intrinsics.checkNotNullParameter(type, "type");
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String tableName = StreamQueries.instance.getStreamTableName(type);
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    @NotNull
    public final ArrayList<StreamDataModel> queryStreams(@Nullable String categoryId, @NotNull String type, @Nullable String streamType) {
        // Reads the streams of one category and type. StreamQueries builds the SQL and the bound
        // arguments from the same three inputs, so placeholders and values stay paired. The read
        // runs inside a transaction that is marked successful after the cursor loop and always
        // ended in finally before the handle closes. Any exception is logged, and the list built
        // so far is returned, so it may be partial.
        Intrinsics.checkNotNullParameter(type, "type");

        ArrayList<StreamDataModel> streams = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            db.beginTransaction();
        }
        Cursor cursor = null;

        String query = StreamQueries.instance.buildStreamsQuery(categoryId, type, streamType);
        // Logs the type and the SQL text only, not the bound arguments.
        Log.i("query", type + " " + query);

        try {
            // Execute the query
            if (db != null) {
                // queryArgs must supply as many values as the query has placeholders. If the count
                // differs, rawQuery throws and the catch returns the still-empty list.
                cursor = db.rawQuery(query, StreamQueries.instance.queryArgs(categoryId, type, streamType));
            }


            // If the cursor is valid and there are results
            if (cursor != null && cursor.moveToFirst()) {
                // Loop through the result set
                do {
                    // Create a new StreamDataModel object for each row in the cursor
                    StreamDataModel obj = buildStreamModel(cursor, type);
                    streams.add(obj);

                } while (cursor.moveToNext());
            }

            if (db != null) {
                db.setTransactionSuccessful();
            }

            // When storage is disabled the rows are still queried and then discarded. Only the
            // category ids -1 to -4 go through the hidden-stream filter. For example, categoryId
            // "12" returns the rows unfiltered, while "-2" with a null streamType is filtered with
            // an empty stream type.
            if (!enabled) {
                streams.clear();
            } else if (!streams.isEmpty() && categoryId != null) {
                switch (categoryId) {
                    case "-1":
                    case "-2":
                    case "-3":
                    case "-4": {
                        ArrayList<StreamDataModel> filtered = context != null
                                ? AppUtils.filterHiddenStreams(context, streams, streamType != null ? streamType : "")
                                : null;

                        // If the filter returns null, the unfiltered list is kept rather than
                        // emptied.
                        if (filtered != null) {
                            streams = filtered;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Handle exceptions
            e.printStackTrace();
        } finally {
            // Close the cursor if it's not null
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            // Close the database connection if it's not null
            if (db != null) {
                db.close();
            }
        }

        return streams;
    }


    @NotNull
    public final ArrayList<CategoryModel> queryCategories(@NotNull String type, @Nullable String subType, boolean applyFilter) {
        // Chooses one of four query shapes from type and subType, runs it in a read transaction,
        // and maps category_type, category_id and category_name, plus userid for playlist types.
        // An exception returns the categories collected before it.
        Intrinsics.checkNotNullParameter(type, "type");

        ArrayList<CategoryModel> categoryModels = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            db.beginTransaction();
        }


        // Build the SELECT query
        String query;
        String[] queryArgs = null;
        switch (type) {
            case "tv_archive":
            case "tv_archive_category":
                // Archive lookups reuse the live categories. The type is written into the SQL
                // text, so queryArgs stays null.
                query = "SELECT * FROM table_categories WHERE category_type ='live'";
                break;

            case "playlist":
            case "playlist_category":
                boolean changeType = false;
                boolean selectAll = false;

                // Example for type "playlist": subType "movie" gives the current user's playlist
                // categories whose category_type is "movie". "all" gives every user's playlist
                // categories with no arguments. null or any other value gives all of the current
                // user's playlist categories.
                if (subType != null) {
                    switch (subType) {
                        case "series":
                        case "movie":
                        case "live":
                            changeType = true;
                            break;
                        case "all":
                            selectAll = true;
                            break;
                    }
                }

                if (selectAll) {
                    query = "SELECT * FROM table_playlist_categories";
                    break;
                }

                if (changeType) {
                    query = "SELECT * FROM table_playlist_categories WHERE userid=? AND category_type=?";
                    queryArgs = new String[]{String.valueOf(AppPreferences.instance.getUserId()), subType};
                    break;
                }

                query = "SELECT * FROM table_playlist_categories WHERE userid=?";
                queryArgs = new String[]{String.valueOf(AppPreferences.instance.getUserId())};
                break;

            default:
                // Any other type is matched exactly against category_type, so "live" and
                // "live_category" select different rows.
                query = "SELECT * FROM table_categories WHERE category_type =?";
                queryArgs = new String[]{type};
                break;
        }
        Log.i("query", type + " " + query);
        Cursor cursor = null;

        try {
            // Execute the query
            if (db != null) {
                cursor = db.rawQuery(query, queryArgs);
            }

            // If the cursor is valid and there are results
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Create a new CategoryModel object for each row in the cursor
                    CategoryModel model = new CategoryModel();

                    // Check if the category type is "playlist_category" or "playlist" and set user-specific details
                    if (Intrinsics.areEqual(type, "playlist_category") || Intrinsics.areEqual(type, "playlist")) {
                        // Get the user id from cursor and set it to the model
                        String userId = cursor.getString(cursor.getColumnIndex("userid"));
                        // The Kotlin check throws NullPointerException when a playlist row has no
                        // userid. The catch below then ends the loop, and the method returns the
                        // categories read before that row.
                        Intrinsics.checkNotNullExpressionValue(userId, "cursor.getString(cursor.\u2026ColumnIndex(KEY_USER_ID))");
                        model.setUserId(userId);
                    }

                    // Get other category details from the cursor
                    model.setCategoryType(cursor.getString(cursor.getColumnIndex("category_type")));
                    model.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                    model.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));

                    categoryModels.add(model);
                } while (cursor != null && cursor.moveToNext());
            }

            if (db != null) {
                db.setTransactionSuccessful();
            }

            // Filtering runs only when the caller asks for it and only for the six types listed,
            // so playlist and archive categories are returned as read. The filter receives the
            // stored context, which may be null.
            if (applyFilter) {
                switch (type) {
                    case "series":
                    case "series_category":
                    case "movie":
                    case "movie_category":
                    case "live":
                    case "live_category":
                        if (!categoryModels.isEmpty()) {
                            categoryModels = AppUtils.filterCategories(context, categoryModels, type, false);
                        }
                        break;
                }
            }

        } catch (Exception ex) {
            // Print the stack trace if an exception occurs
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            if (db != null) {
                db.close();
            }
        }

        return categoryModels;
    }


    @Nullable
    public final StreamDataModel getLiveStreamByNumber(@NotNull String channelNumber) {
        // Finds a live channel by matching num in the live table, limited to stream_type "live",
        // which insertStreams also writes for radio and created_live rows. LIMIT 1 means the loop
        // runs at most once, so the first match wins. It returns null when nothing matches or when
        // anything throws, and it does not check enabled.
        Intrinsics.checkNotNullParameter(channelNumber, "channelNumber");

        StreamDataModel streamDataModel = null;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            db.beginTransaction();
        }

        String query = "SELECT * FROM table_live_stream WHERE num=? AND stream_type='live' LIMIT 1";
        Cursor cursor = null;

        try {
            // Execute the query
            if (db != null) {
                cursor = db.rawQuery(query, new String[]{channelNumber});
            }

            // If the cursor is valid and there are results
            if (cursor != null && cursor.moveToFirst()) {
                // Loop through the result set and build the stream data model
                do {
                    streamDataModel = buildStreamModel(cursor, "live");
                } while (cursor != null && cursor.moveToNext());
            }

            // Mark transaction as successful
            if (db != null) {
                db.setTransactionSuccessful();
            }

        } catch (Exception ex) {
            // Print stack trace if an exception occurs
            ex.printStackTrace();
            return null;
        } finally {
            // Close the cursor if it's not null
            if (cursor != null) {
                cursor.close();
            }
            // End the transaction
            if (db != null) {
                db.endTransaction();
            }
            if (db != null) {
                db.close();
            }
        }

        return streamDataModel;
    }


    /**
     * Writes a whole list into the table that StreamQueries picks for type, inside one write
     * transaction, so an exception rolls back every row of the call. The value returned is the row
     * id from the last insert attempted. It is -1 when the list is null or empty, when enabled is
     * false, or when SQLite rejects that last row.
     */
    public final long insertStreams(@Nullable ArrayList<StreamDataModel> list, @NotNull String type, boolean checkPlaylist) {
        Intrinsics.checkNotNullParameter(type, "type");
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
        }

        long id = -1;
        int size = 0;
        // Looked up once before the loop. It selects both the destination table and which extra
        // columns the switch below adds.
        String tableName = StreamQueries.instance.getStreamTableName(type);

        try {
            // One ContentValues is reused for every row. The table-specific keys depend only on
            // tableName, which is fixed for the call, so each row puts the same keys and
            // overwrites the previous row's values.
            ContentValues cv = new ContentValues();
            size = list != null ? list.size() : 0;

            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < size; ++i) {
                    StreamDataModel model = list.get(i);
                    Intrinsics.checkNotNullExpressionValue(model, "list[i]");
                    cv.put("num", model.getNum());
                    cv.put("name", model.getName());
                    cv.put("stream_id", model.getStreamId());
                    cv.put("series_id", model.getSeriesId());
                    cv.put("stream_icon", model.getStreamIcon());
                    cv.put("added", model.getAdded());
                    cv.put("plot", model.getPlot());
                    cv.put("casts", model.getCasts());
                    cv.put("director", model.getDirector());
                    cv.put("genre", model.getGenre());
                    cv.put("releaseDate", model.getReleaseDate());
                    cv.put("rating", model.getRating());
                    cv.put("rating_based_star", model.getRatingBasedStar());
                    cv.put("youtube_trailer", model.getYoutubeTrailer());
                    cv.put("actors", model.getActors());
                    cv.put("cover", model.getCover());
                    cv.put("cover_big", model.getCoverBig());
                    cv.put("description", model.getDescription());
                    cv.put("duration", model.getDuration());
                    cv.put("backdrop_path", model.getBackdropPath());
                    cv.put("last_modified", model.getLastModified());
                    cv.put("movie_image", model.getMovieImage());
                    // With checkPlaylist the row keeps the owner already recorded on the model.
                    // Otherwise it is stamped with the current user id from AppPreferences.
                    cv.put("userid", checkPlaylist ? model.getUserId() : AppPreferences.instance.getUserId());
                    cv.put("epg_channel_id", model.getEpgChannelId());
                    cv.put("container_extension", model.getContainerExtension());
                    String categoryId;
                    // A null category id is stored as "-2", one of the four ids that the stream
                    // reads pass through the hidden-stream filter.
                    if (model.getCategoryId() != null) {
                        categoryId = model.getCategoryId();
                    } else {
                        categoryId = "-2";
                    }

                    cv.put("category_id", categoryId);
                    // Only these tables receive the extra columns.
                    switch (tableName) {
                        case "table_series_stream":
                            cv.put("category_name", model.getCategoryName());
                            break;
                        case "table_playlist_stream":
                            cv.put("category_name", model.getCategoryName());
                            cv.put("playlist_category_id", model.getPlaylistCategoryId());
                            break;
                        case "table_live_stream":
                            cv.put("tv_archive", model.getTvArchive());
                    }

                    // Radio and created live streams are stored as live
                    String modelStreamType = model.getStreamType();
                    // For example, a model with stream type "radio" is stored as "live", one with
                    // "movie" keeps "movie", and one with no stream type takes the type argument,
                    // such as "series".
                    String streamTypeValue;
                    if ("radio_streams".equals(modelStreamType)
                            || "radio".equals(modelStreamType)
                            || "created_live".equals(modelStreamType)) {
                        streamTypeValue = "live";
                    } else {
                        streamTypeValue = model.getStreamType();
                        if (streamTypeValue == null) {
                            streamTypeValue = type;
                        }
                    }

                    cv.put("stream_type", streamTypeValue);
                    // When storage is disabled each insert is skipped but the empty transaction
                    // still commits, so the call returns -1 without an error.
                    if (enabled) {
                        if (db != null) {
                            id = db.insert(tableName, null, cv);
                        }
                    }
                }
            }

            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }

            if (db != null) {
                db.close();
            }
        }

        return id;
    }



    @Override
    public synchronized void close() {
        // Releases the handle cached in the database field before SQLiteOpenHelper closes its own.
        // The method is synchronized like the helper's close.
        SQLiteDatabase db = this.database;
        if (db != null) {
            db.close();
        }

        super.close();
    }

    @Nullable
    public final ArrayList<StreamDataModel> getStreamsByType(@NotNull String type) {
        // Loads every row of a type with a StreamQueries query that binds no arguments, and reads
        // without a transaction. Only the movie type goes through the hidden-stream filter, and
        // only when a context is stored. An exception returns null, while disabled storage returns
        // an empty list, so callers see both outcomes.
        Intrinsics.checkNotNullParameter(type, "type");

        ArrayList<StreamDataModel> streamsList = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        // Build SQL query
        String query = StreamQueries.instance.buildStreamsByTypeQuery(type);

        try {
            if (db != null) {
                cursor = db.rawQuery(query, null);
            }

            // If the cursor has valid data, build the stream models
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    StreamDataModel stream = buildStreamModel(cursor, type);
                    streamsList.add(stream);
                } while (cursor.moveToNext());
            }

            // If enabled is not true, clear the streamsList
            if (!enabled) {
                streamsList.clear();
            }

            // If enabled and the streamsList is not empty, check if type is "movie"
            if (enabled && !streamsList.isEmpty()) {
                if (Intrinsics.areEqual(type, "movie") && context != null) {
                    ArrayList<StreamDataModel> filtered = AppUtils.filterHiddenStreams(context, streamsList, type);
                    if (filtered != null) {
                        streamsList = filtered;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;  // Return null if an exception occurs
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return streamsList;
    }


    @Nullable
    public final ArrayList<StreamDataModel> getStreamsForCategory(
            @Nullable String categoryId,
            @NotNull String type,
            int sortById,
            @NotNull String streamType
    ) {
        // Works like queryStreams but also passes sortById to both the SQL builder and the
        // argument builder, and requires a non-null streamType. When anything throws it returns
        // null instead of a partial list.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(streamType, "streamType");

        ArrayList<StreamDataModel> streamDataModels = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            db.beginTransaction();
        }

        // Build the query using StreamQueries
        String query = StreamQueries.instance.buildStreamsForCategoryQuery(categoryId, type, sortById, streamType);

        Cursor cursor = null;
        try {
            if (db != null) {
                cursor = db.rawQuery(query, StreamQueries.instance.queryArgs(categoryId, type, sortById, streamType));
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Build StreamDataModel and add to the list
                    StreamDataModel model = buildStreamModel(cursor, type);
                    streamDataModels.add(model);
                } while (cursor.moveToNext());
            }

            if (db != null) {
                db.setTransactionSuccessful();
            }

            // As in queryStreams, only the category ids -1 to -4 go through the hidden-stream
            // filter, here with the given streamType unchanged.
            if (!enabled) {
                streamDataModels.clear();
            } else if (!streamDataModels.isEmpty() && categoryId != null) {
                switch (categoryId) {
                    case "-1":
                    case "-2":
                    case "-3":
                    case "-4": {
                        ArrayList<StreamDataModel> filtered = context != null
                                ? AppUtils.filterHiddenStreams(context, streamDataModels, streamType)
                                : null;

                        if (filtered != null) {
                            streamDataModels = filtered;
                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Close cursor and end transaction
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            if (db != null) {
                db.close();
            }
        }

        return streamDataModels;
    }


    public final long insertCategories(@Nullable List<CategoryModel> list, @Nullable String type, boolean checkPlaylist) {
        // Inserts each category into the table StreamQueries chooses for type, in one transaction,
        // reusing one ContentValues as insertStreams does. Unlike insertStreams it ignores
        // enabled. It returns the row id of the last insert, or -1 for a null or empty list or a
        // rejected last row.
        SQLiteDatabase db = this.getWritableDatabase();
        String userId = AppPreferences.instance.getUserId();
        if (db != null) {
            db.beginTransaction();
        }

        long id = -1;
        String tableName = StreamQueries.instance.getCategoryTableName(type);

        try {
            ContentValues cv = new ContentValues();
            int size = list != null ? list.size() : 0;

            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < size; ++i) {
                    CategoryModel model = list.get(i);

                    cv.put("category_id", model.getCategoryId());
                    cv.put("category_name", model.getCategoryName());
                    // category_type has three sources. Playlist types keep the model's own type
                    // and add a userid. The "xtream code m3u" type keeps the model's type without
                    // a userid. Every other type, for example "movie", is written as the type
                    // string itself.
                    if (type != null) {
                        switch (type) {
                            case "playlist":
                            case "playlist_category":
                                cv.put("userid", checkPlaylist ? model.getUserId() : userId);
                                cv.put("category_type", model.getCategoryType());
                                break;
                            case "xtream code m3u":
                                cv.put("category_type", model.getCategoryType());
                                break;
                            default:
                                cv.put("category_type", type);
                                break;
                        }
                    } else {
                        // A null type stores a null category_type, and the table still comes from
                        // getCategoryTableName(null).
                        cv.put("category_type", type);
                    }

                    if (db != null) {
                        id = db.insert(tableName, null, cv);
                    }
                }
            }

            if (db != null) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }

            if (db != null) {
                db.close();
            }
        }

        return id;
    }


    public final boolean playlistExists(@NotNull String playlistName) {
        // Checks whether the current user already has a playlist category with exactly this name.
        // LIMIT 1 keeps the count at 0 or 1. A failed query leaves count at 0, so an error reads
        // as "does not exist".
        Intrinsics.checkNotNullParameter(playlistName, "playlistName");
        boolean playlistExists = false;
        int count = 0;

        String userId = AppPreferences.instance.getUserId();
        String query = "SELECT *FROM table_playlist_categories"
                + " WHERE userid=?"
                + " AND category_name=?"
                + " LIMIT 1";

        Cursor cursor = null;
        try {
            database = this.getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(query, new String[]{String.valueOf(userId), playlistName});
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            count = cursor != null ? cursor.getCount() : 0;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        playlistExists = count > 0;
        return playlistExists;
    }

    public final int countStreams(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        // Returns the number of rows that the StreamQueries query yields, read with getCount, or 0
        // on failure. It does not check enabled or apply the hidden-stream filter, so for the same
        // arguments it can differ from the size of the list queryStreams returns.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(streamType, "streamType");

        database = this.getReadableDatabase();
        String query = StreamQueries.instance.buildCountStreamsQuery(categoryId, type, streamType);
        Cursor cursor = null;
        int count = 0;

        try {
            if (database != null) {
                cursor = database.rawQuery(query, StreamQueries.instance.queryArgs(categoryId, type, streamType));
            }

            if (cursor != null) {
                count = cursor.getCount();
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return count;
    }


    /**
     * Same pattern as countStreams but with its own query builder, reduced to true when at least
     * one row comes back.
     */
    public final boolean hasStreams(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(streamType, "streamType");

        database = this.getReadableDatabase();
        boolean hasStreams = false;
        Cursor cursor = null;
        int count = 0;
        String query = StreamQueries.instance.buildHasStreamsQuery(categoryId, type, streamType);

        try {
            if (this.database != null) {
                cursor = this.database.rawQuery(query, StreamQueries.instance.queryArgs(categoryId, type, streamType));
            }
            if (cursor != null) {
                count = cursor.getCount();
            }
            hasStreams = count > 0;
        } catch (Exception e) {
            // A failed query is reported as having no streams
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return hasStreams;
    }


    /**
     * Tells whether a stream is already in one of the current user's playlist categories. Series
     * are matched on stream_id under an "xtream code m3u" login and on series_id otherwise, and
     * all other types use stream_id. Example: a series with seriesId "77" checked against category
     * "5" under another login binds "77", the user id and "5".
     */
    public final boolean isStreamInCategory(@Nullable StreamDataModel model, @NotNull CategoryModel categoryModel) {
        Intrinsics.checkNotNullParameter(categoryModel, "categoryModel");

        AppPreferences prefs = AppPreferences.instance;
        String userId = prefs.getUserId();

        boolean exists = true;
        int count = 0;
        String streamType = model != null ? model.getStreamType() : null;

        String query;
        String[] queryArgs;
        // For series, m3u logins match on stream_id and other logins match on series_id.
        if ("series".equals(streamType)) {
            if (Intrinsics.areEqual(prefs.getLoginType(), "xtream code m3u")) {
                query = "SELECT * FROM table_playlist_stream"
                        + " WHERE stream_id=?"
                        + " AND userid=?"
                        + " AND playlist_category_id=?  LIMIT 1";
                queryArgs = new String[]{
                        String.valueOf(model != null ? model.getStreamId() : null),
                        String.valueOf(userId),
                        String.valueOf(categoryModel.getCategoryId())};
            } else {
                query = "SELECT * FROM table_playlist_stream"
                        + " WHERE series_id=?"
                        + " AND userid=?"
                        + " AND playlist_category_id=? LIMIT 1";
                queryArgs = new String[]{
                        String.valueOf(model != null ? model.getSeriesId() : null),
                        String.valueOf(userId),
                        String.valueOf(categoryModel.getCategoryId())};
            }
        } else {
            query = "SELECT * FROM table_playlist_stream"
                    + " WHERE stream_id=?"
                    + " AND userid=?"
                    + " AND playlist_category_id=? LIMIT 1";
            queryArgs = new String[]{
                    String.valueOf(model != null ? model.getStreamId() : null),
                    String.valueOf(userId),
                    String.valueOf(categoryModel.getCategoryId())};
        }

        Cursor cursor = null;
        try {
            database = this.getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(query, queryArgs);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            count = cursor != null ? cursor.getCount() : 0;
            exists = count > 0;
        } catch (SQLiteException e) {
            // A failed lookup is reported as existing
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return exists;
    }

    public final int deleteStreams(@Nullable String streamId, @Nullable String streamType, @NotNull String type) {
        // Deletes the current user's rows for one stream from the table that type maps to,
        // matching series rows on series_id and all others on stream_id. The result is the delete
        // count, or 0 on an SQLiteException. The finally block closes the handle after the return
        // value is computed. A null streamId is bound as the text "null".
        Intrinsics.checkNotNullParameter(type, "type");

        SQLiteDatabase db = this.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(db, "this.writableDatabase");

        String tableName = StreamQueries.instance.getStreamTableName(type);
        String whereClause;

        try {
            // Build where clause based on streamType (series vs others)
            if ("series".equals(streamType)) {
                whereClause = "series_id=? " +
                        "AND userid=?";
            } else {
                whereClause = "stream_id=? " +
                        "AND userid=?";
            }
            String[] whereArgs = new String[]{
                    String.valueOf(streamId),
                    String.valueOf(AppPreferences.instance.getUserId())};

            // Delete matching rows from the table
            return db.delete(tableName, whereClause, whereArgs);

        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.close();
        }
    }


    public final boolean updateCategoryName(@NotNull CategoryModel model) {
        // Renames a playlist category only when it belongs to the current user. true means at
        // least one row changed. Any exception is swallowed and reported as false.
        Intrinsics.checkNotNullParameter(model, "model");

        boolean isUpdated = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(db, "writableDatabase");

        try {
            ContentValues cv = new ContentValues();
            cv.put("category_name", model.getCategoryName());

            int rowsAffected = db.update(
                    "table_playlist_categories",
                    cv,
                    "userid=? AND " +
                            "category_id=?",
                    new String[]{
                            String.valueOf(AppPreferences.instance.getUserId()),
                            String.valueOf(model.getCategoryId())}
            );

            isUpdated = rowsAffected > 0;

        } catch (Exception exception) {
        } finally {
            db.close();
        }

        return isUpdated;
    }


    @Override
    public void onCreate(@NotNull SQLiteDatabase db) {
        // Creates eight tables from StreamQueries templates: the shared stream template for
        // movies, series, live, favourites and backdrops, and separate templates for categories,
        // playlist categories and playlist entries. The drop and reset methods also call it
        // directly, so every rebuild sets the database field to the given handle and reloads
        // enabled. PlayerSettings.getDataBase() must return a non-null Boolean, or the Kotlin
        // check throws.
        Intrinsics.checkNotNullParameter(db, "db");
        this.database = db;

        db.execSQL(StreamQueries.instance.createCategoriesTable("table_categories"));

        db.execSQL(StreamQueries.instance.createStreamTable("table_movies_stream"));

        db.execSQL(StreamQueries.instance.createStreamTable("table_series_stream"));

        db.execSQL(StreamQueries.instance.createStreamTable("table_live_stream"));

        db.execSQL(StreamQueries.instance.createStreamTable("table_favorite"));

        db.execSQL(StreamQueries.instance.createStreamTable("table_back_drop"));

        db.execSQL(StreamQueries.instance.createPlaylistCategoriesTable("table_playlist_categories"));

        db.execSQL(StreamQueries.instance.createPlaylistStreamTable("table_playlist_stream"));

        Boolean dataBase = PlayerSettings.getDataBase();
        Intrinsics.checkNotNullExpressionValue(dataBase, "getDataBase()");
        this.enabled = dataBase;
    }


    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {
        // Acts only on an upgrade from version 1. With a stored context, the content is refreshed
        // through ContentUtils. Without one, the helper's handle is stored in the database field
        // so that resetDatabase drops and recreates the tables on it instead of requesting a new
        // handle, which would be a recursive open during the upgrade. Exceptions are logged and
        // the upgrade still completes.
        Intrinsics.checkNotNullParameter(db, "db");

        if (oldVersion < 2) {
            try {
                if (this.context != null) {
                    ContentUtils.instance.refreshContent(this.context);
                } else {
                    this.database = db;
                    this.resetDatabase();
                    AppUtils.refreshLists(this.context);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public final boolean streamExistsInTable(@Nullable StreamDataModel model, @NotNull String type) {
        // Uses the same matching rules as isStreamInCategory but checks whichever table
        // getStreamTableName returns for type and ignores the playlist category. The table name is
        // concatenated because identifiers cannot be bound; only the ids and the user id are
        // parameters. A failed lookup reports true.
        Intrinsics.checkNotNullParameter(type, "type");

        AppPreferences prefs = AppPreferences.instance;
        String userId = prefs.getUserId();
        String tableName = StreamQueries.instance.getStreamTableName(type);

        boolean exists = true;
        int count = 0;

        String query;
        String[] queryArgs;
        String streamType = model != null ? model.getStreamType() : null;

        if ("series".equals(streamType)) {

            // Check login type for series streams
            if (Intrinsics.areEqual(prefs.getLoginType(), "xtream code m3u")) {
                query = "SELECT * FROM " + tableName +
                        " WHERE stream_id=?" +
                        " AND userid=?" +
                        " LIMIT 1";
                queryArgs = new String[]{
                        String.valueOf(model != null ? model.getStreamId() : null),
                        String.valueOf(userId)};
            } else {
                query = "SELECT * FROM " + tableName +
                        " WHERE series_id=?" +
                        " AND userid=?" +
                        " LIMIT 1";
                queryArgs = new String[]{
                        String.valueOf(model != null ? model.getSeriesId() : null),
                        String.valueOf(userId)};
            }

        } else {
            // Default stream table check
            query = "SELECT * FROM " + tableName + " WHERE stream_id=? AND userid=? LIMIT 1";
            queryArgs = new String[]{
                    String.valueOf(model != null ? model.getStreamId() : null),
                    String.valueOf(userId)};
        }

        // Execute the raw query and check if the stream exists
        Cursor cursor = null;
        try {
            database = this.getReadableDatabase();
            if (database != null) {
                cursor = database.rawQuery(query, queryArgs);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
            count = cursor != null ? cursor.getCount() : 0;
            exists = count > 0;
        } catch (SQLiteException e) {
            // A failed lookup is reported as existing
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return exists;
    }


    public final int deletePlaylistStreamsByCategory(@Nullable String categoryId) {
        // Deletes the current user's playlist entries whose category_id matches, which is the
        // column insertStreams fills from the model's own category id, not playlist_category_id.
        // Errors are swallowed and report 0 rows, and the handle is closed in finally.
        String userId = AppPreferences.instance.getUserId();
        database = this.getWritableDatabase();
        int rowsDeleted = 0;

        if (database != null) {
            try {
                String whereClause = "userid=? AND category_id=?";
                rowsDeleted = database.delete("table_playlist_stream", whereClause,
                        new String[]{String.valueOf(userId), String.valueOf(categoryId)});
            } catch (Exception e) {
            } finally {
                if (database != null) {
                    database.close();
                }

            }
        }

        return rowsDeleted;
    }
}

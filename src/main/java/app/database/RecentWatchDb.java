/*
 * Records watched streams in a SQLite table. Each row holds the stream id, a type, and the whole
 * StreamDataModel as Gson JSON. Order comes from the auto-increment id: insert removes any earlier
 * row for the same stream and type and then adds a new one, so the newest entry has the highest
 * id. Reading by id descending therefore lists the newest first. Reads rebuild the models from
 * JSON, and each method opens and closes the database itself.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The streams watched last, per stream type, newest first. Each row keeps the whole stream.
 */
public final class RecentWatchDb extends SQLiteOpenHelper {
    private static final String TABLE = "recent_watch";
    /**
     * A single Gson instance is used for both writing and reading, so both directions map fields
     * the same way.
     */
    private final Gson gson = new Gson();

    public RecentWatchDb(@Nullable Context context) {
        super(context, "recent_watch.db", null, 1);
    }

    @Override
    public void onCreate(@NotNull SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "stream_id TEXT, type TEXT, model TEXT)");
    }

    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {}

    /** Puts the stream at the top of its type's list. */
    public final long insert(@NotNull StreamDataModel model, @NotNull String type) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Removing the old row before inserting moves a rewatched stream to the top instead of
            // listing it twice.
            db.delete(TABLE, "stream_id=? AND type=?", new String[]{String.valueOf(model.getStreamId()), type});
            ContentValues cv = new ContentValues();
            cv.put("stream_id", model.getStreamId());
            cv.put("type", type);
            cv.put("model", gson.toJson(model));
            // Returns the new row id, or -1 when SQLite rejects the insert, per
            // SQLiteDatabase.insert.
            return db.insert(TABLE, null, cv);
        } finally {
            db.close();
        }
    }

    @NotNull
    public final ArrayList<StreamDataModel> getRecentStreams(@NotNull String type) {
        ArrayList<StreamDataModel> streams = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT model FROM " + TABLE + " WHERE type=? ORDER BY id DESC",
                new String[]{type})) {
            while (cursor.moveToNext()) {
                streams.add(gson.fromJson(cursor.getString(0), StreamDataModel.class));
            }
        } finally {
            db.close();
        }
        return streams;
    }

    public final int getRecentWatchCount(@NotNull String type) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return (int) DatabaseUtils.queryNumEntries(db, TABLE, "type=?", new String[]{type});
        } finally {
            db.close();
        }
    }

    @Nullable
    public final StreamDataModel getLastPlayed(@NotNull String type) {
        ArrayList<StreamDataModel> streams = getRecentStreams(type);
        // Loads the whole list to take its first element, and returns null when the type has no
        // rows.
        return streams.isEmpty() ? null : streams.get(0);
    }

    public final boolean isRecent(@Nullable String streamId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Unlike insert, this check and removeById ignore the type, so they match the stream
            // under every type.
            return DatabaseUtils.queryNumEntries(db, TABLE, "stream_id=?", new String[]{String.valueOf(streamId)}) > 0;
        } finally {
            db.close();
        }
    }

    public final int removeById(@Nullable String streamId) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.delete(TABLE, "stream_id=?", new String[]{String.valueOf(streamId)});
        } finally {
            db.close();
        }
    }
}

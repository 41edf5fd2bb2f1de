/*
 * Keeps parental-control data in its own SQLite file with two tables. locked_categories holds one
 * row per locked type and category id, and parental_password holds a single row created empty in
 * onCreate. Every method opens the database, does one read or write, and closes it in a finally
 * block, so callers create a fresh instance per call. Locks change only through setCategoryLocked,
 * which keeps at most one row per pair and then refreshes the lists.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parental control: the categories locked per stream type, and the parental password (PIN) that
 * opens them. The password row exists from the start, empty until the user sets one.
 */
public final class CategoryStore extends SQLiteOpenHelper {

    public CategoryStore(@Nullable Context context) {
        super(context, "parental_control.db", null, 1);
    }

    @Override
    public void onCreate(@NotNull SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS locked_categories (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "category_id TEXT, category_type TEXT)");
        // The table is seeded with one row so that updateParentalPassword, whose update has no
        // WHERE clause, has a row to change.
        db.execSQL("CREATE TABLE IF NOT EXISTS parental_password (password TEXT)");
        ContentValues cv = new ContentValues();
        cv.put("password", "");
        db.insert("parental_password", null, cv);
    }

    @Override
    public void onUpgrade(@NotNull SQLiteDatabase db, int oldVersion, int newVersion) {}

    @NotNull
    public final ArrayList<CategoryModel> getLockedCategories(@Nullable String type, boolean flag) {
        ArrayList<CategoryModel> locked = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The type is bound through String.valueOf, so a null type is matched as the text "null".
        try (Cursor cursor = db.rawQuery("SELECT category_id FROM locked_categories WHERE category_type=?",
                new String[]{String.valueOf(type)})) {
            while (cursor.moveToNext()) {
                // Only the id comes from the table, so the returned models have no name and all of
                // them are marked locked.
                CategoryModel model = new CategoryModel();
                model.setCategoryId(cursor.getString(0));
                model.setStreamType(type);
                model.setLocked(true);
                locked.add(model);
            }
        } finally {
            db.close();
        }
        return locked;
    }

    public final boolean isCategoryLocked(@Nullable String streamType, @Nullable String categoryId, boolean flag) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            // queryNumEntries counts the matching rows, and any count above zero means the
            // category is locked.
            return DatabaseUtils.queryNumEntries(db, "locked_categories", "category_type=? AND category_id=?",
                    new String[]{String.valueOf(streamType), String.valueOf(categoryId)}) > 0;
        } finally {
            db.close();
        }
    }

    /** The stored password, or the given default when none is stored. */
    @Nullable
    public final String getParentalPassword(@Nullable String defaultValue) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT password FROM parental_password", null)) {
            String password = cursor.moveToFirst() ? cursor.getString(0) : null;
            // An empty stored value counts as unset. Before a PIN is saved,
            // getParentalPassword("0000") returns "0000".
            return password == null || password.isEmpty() ? defaultValue : password;
        } finally {
            db.close();
        }
    }

    /** Returns the number of rows changed: 1 when the password was saved. */
    public final int updateParentalPassword(@NotNull String newPassword) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("password", newPassword);
            // With no WHERE clause every row is updated. The table holds only the seeded row, so a
            // successful save returns 1.
            return db.update("parental_password", cv, null, null);
        } finally {
            db.close();
        }
    }

    /** Locks or unlocks a category of a type. */
    public final void setCategoryLocked(@Nullable String type, @Nullable String categoryId, boolean locked) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String[] args = {String.valueOf(type), String.valueOf(categoryId)};
            // Deleting first makes repeated calls harmless: locking twice leaves one row, and
            // unlocking an unlocked category deletes nothing.
            db.delete("locked_categories", "category_type=? AND category_id=?", args);
            if (locked) {
                ContentValues cv = new ContentValues();
                cv.put("category_type", args[0]);
                cv.put("category_id", args[1]);
                db.insert("locked_categories", null, cv);
            }
        } finally {
            db.close();
        }
        // The category lists leave out locked categories when the settings say so.
        AppUtils.refreshLists(null);
    }
}

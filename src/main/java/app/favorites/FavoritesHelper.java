package app.favorites;

import android.app.AlertDialog;
import android.content.Context;

import app.add.AddCallback;

/** Asks the user to confirm the deletion of a playlist category. */
public final class FavoritesHelper {
    private FavoritesHelper() {}

    public static void addFavorite(Context context, AddCallback callback) {
        new AlertDialog.Builder(context).setTitle("Delete")
                .setMessage("Delete this category and its streams?")
                .setPositiveButton("Delete", (dialog, which) -> callback.onAdded())
                .setNegativeButton("Cancel", null)
                .show();
    }
}

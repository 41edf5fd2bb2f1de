/*
 * Shows a confirmation dialog before a category is deleted. Only the positive button calls back,
 * so cancelling or dismissing the dialog does nothing.
 */
package app.favorites;

import android.app.AlertDialog;
import android.content.Context;

import app.add.AddCallback;

import com.p2p.deviptvp2p.R;

/** Asks the user to confirm the deletion of a playlist category. */
public final class FavoritesHelper {
    private FavoritesHelper() {}

    /**
     * The callback runs from the dialog's button click, on the main thread.
     */
    public static void confirmDelete(Context context, AddCallback callback) {
        new AlertDialog.Builder(context).setTitle(R.string.delete)
                .setMessage(R.string.delete_category_question)
                .setPositiveButton(R.string.delete, (dialog, which) -> callback.onConfirmed())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

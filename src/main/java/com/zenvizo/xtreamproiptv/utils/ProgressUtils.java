/*
 * Keeps the one progress dialog in a static field: showProgress builds a new one, and hideProgress
 * dismisses it and forgets it.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import org.jetbrains.annotations.NotNull;

/** One progress indicator at a time, shown over an activity until hidden. */
public final class ProgressUtils {
    private static Dialog dialog;

    private ProgressUtils() {}

    public static void showProgress(@NotNull Activity activity) {
        // A dialog still showing is dismissed first, so two calls in a row leave a single spinner.
        hideProgress();
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        // Back and touches outside cannot close it; only hideProgress does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when not showing, so the activity is not held afterwards and a second hide
        // does nothing.
        dialog = null;
    }
}

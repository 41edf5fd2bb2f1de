/*
 * Shows CyclicToast messages of three kinds, success, error and warning, using a given context,
 * the context from AppActivity, or an activity's UI thread. Each kind passes a fixed pair of
 * arguments: success uses 2000 and 1, error 3000 and 2, warning 3000 and 3, and the no-internet
 * toast pairs 2000 with 3.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.content.Context;

import com.zenvizo.xtreamproiptv.activities.AppActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToastUtils {
    @NotNull
    public static final ToastUtils INSTANCE = new ToastUtils();

    private ToastUtils() {}

    public final void showSuccessToast(@NotNull Context context, @Nullable String message) {
        CyclicToast.Companion.makeText(context, message, 2000, 1).show();
    }

    public final void showErrorToast(@NotNull Context context, @Nullable String message) {
        CyclicToast.Companion.makeText(context, message, 3000, 2).show();
    }

    public static void showWarningToast(@NotNull Context context, @Nullable String message) {
        CyclicToast.Companion.makeText(context, message, 3000, 3).show();
    }

    /**
     * The App variants need no caller context and use the one AppActivity provides.
     */
    public static void showWarningToastApp(@Nullable String message) {
        CyclicToast.Companion.makeText(AppActivity.Companion.getContext(), message, 3000, 3).show();
    }

    public final void showNoInternetToast() {
        CyclicToast.Companion.makeText(AppActivity.Companion.getContext(),
                "Please Check Your Internet Connection", 2000, 3).show();
    }

    /**
     * A null activity is ignored. Otherwise the toast is posted through runOnUiThread, which runs
     * it at once when already on the UI thread, so background threads can call this.
     */
    public static void showWarningOnUiThread(@Nullable Activity activity, @NotNull String message) {
        if (activity != null) {
            activity.runOnUiThread(new ToastWarningRunnable(activity, message));
        }
    }

    public static void showSuccessToastApp(@Nullable String message) {
        CyclicToast.Companion.makeText(AppActivity.Companion.getContext(), message, 2000, 1).show();
    }

    public final void showSuccessOnUiThread(@Nullable Activity activity, @NotNull String message) {
        if (activity != null) {
            activity.runOnUiThread(new ToastSuccessRunnable(activity, message));
        }
    }
}

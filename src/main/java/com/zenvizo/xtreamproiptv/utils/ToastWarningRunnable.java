/*
 * Carries an activity and a message so that ToastUtils.showWarningOnUiThread can post a warning
 * toast through runOnUiThread.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;

final class ToastWarningRunnable implements Runnable {
    final Activity activity;
    final String message;

    ToastWarningRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ToastUtils.INSTANCE.showWarningToast(activity, message);
    }
}

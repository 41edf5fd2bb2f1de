/*
 * Confirmation callback for the full data refresh: on confirm it calls AppUtils.refreshData with
 * the drop-all mode, and on cancel it does nothing.
 */
package app.category;

import android.content.Context;

import com.zenvizo.xtreamproiptv.utils.AppUtils;

import app.callbacks.AccessCallback;

public final class RefreshCallback implements AccessCallback {
    RefreshCallback(Context context) {
        this.context = context;
    }

    final Context context;

    @Override
    public void onConfirm() {
        AppUtils.refreshData(context, "drop all");
    }

    @Override
    public void onCancel() {

    }
}

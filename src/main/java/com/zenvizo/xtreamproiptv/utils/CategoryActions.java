package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import app.callbacks.AccessCallback;
import app.category.adapter.CategoryAdapter;
import app.database.AppPreferences;
import app.database.DeviceInfo;
import app.database.StreamDatabase;
import app.listener.CategoryChangeListener;

import app.adapter.EpgAdapter;

import com.p2p.deviptvp2p.R;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpgModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs of the category and stream lists: parental PIN, refresh, sort, rename and category
 * choice.
 */
public final class CategoryActions {
    private CategoryActions() {}

    /** Asks for the parental PIN; confirms only when the text typed equals the stored PIN. */
    public static void verifyPassword(Context context, String pin, AccessCallback callback) {
        EditText input = new EditText(context);
        // Shows a numeric keyboard and masks the digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(context).setTitle(R.string.parental_pin).setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The PIN is compared as exact text. A wrong PIN warns the user and is
                    // reported as a cancel.
                    if (input.getText().toString().equals(pin)) {
                        callback.onConfirm();
                    } else {
                        ToastUtils.INSTANCE.showWarningToast(context, context.getString(R.string.wrong_pin));
                        callback.onCancel();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.onCancel())
                .show();
    }

    /** Asks whether to download the lists of the type again. */
    public static void confirmRefresh(Context context, String type, AccessCallback callback) {
        new AlertDialog.Builder(context).setTitle(R.string.refresh)
                .setMessage(context.getString(R.string.refresh_lists_question, type.replace("_category", "")))
                .setPositiveButton(R.string.refresh, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.onCancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }

    /** Renames a playlist category in the database. */
    public static void renameCategory(Context context, CategoryModel category, CategoryChangeListener listener) {
        EditText input = new EditText(context);
        input.setText(category.getCategoryName());
        new AlertDialog.Builder(context).setTitle(R.string.rename).setView(input)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    // A blank or all-space name is ignored, and the dialog closes with nothing
                    // changed.
                    if (name.isEmpty()) {
                        return;
                    }
                    category.setCategoryName(name);
                    // The listener is told only when the database reports the name updated.
                    if (new StreamDatabase(context).updateCategoryName(category)) {
                        listener.onChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Lets the user pick the order: categories ("_category" types) by "2" name ascending or "3"
     * descending, streams by "4" ascending or "5" descending; "1" keeps the server's order.
     */
    public static void showSortDialog(Context context, String type, CategoryChangeListener listener) {
        boolean categories = type.endsWith("_category");
        String base = type.replace("_category", "");
        // The codes follow the order of the three labels below, so "which" picks the matching
        // code. Keep the two lists in the same order.
        String[] codes = categories ? new String[]{"1", "2", "3"} : new String[]{"1", "4", "5"};
        new AlertDialog.Builder(context).setTitle(R.string.sort)
                .setItems(new String[]{context.getString(R.string.sort_default),
                        context.getString(R.string.sort_a_to_z), context.getString(R.string.sort_z_to_a)}, (dialog, which) -> {
                    AppPreferences prefs = AppPreferences.instance;
                    String code = codes[which];
                    // "playlist" has only a category sort. Any other base, "live" included, goes
                    // to the live settings.
                    switch (base) {
                        case "movie":
                            if (categories) prefs.setMovieCatSort(code); else prefs.setVodSort(code);
                            break;
                        case "series":
                            if (categories) prefs.setSeriesCatSort(code); else prefs.setSeriesSort(code);
                            break;
                        case "playlist":
                            prefs.setPlaylistCatSort(code);
                            break;
                        default:
                            if (categories) prefs.setLiveCatSort(code); else prefs.setLiveSort(code);
                            break;
                    }
                    // The lists kept in memory hold the old order: they are built again.
                    AppUtils.refreshLists(context);
                    listener.onChanged();
                })
                .show();
    }

    /** Lists the categories, the current one checked; the one picked goes to the listener. */
    public static void showCategoryDialog(Activity activity, ArrayList<CategoryModel> categories,
            CategoryModel current, CategoryAdapter.CategoryClickListener listener) {
        String[] names = new String[categories.size()];
        // -1 leaves no item checked when the current category is absent or null.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            CategoryModel model = categories.get(i);
            names[i] = String.valueOf(model.getCategoryName());
            // Ids are compared as text; String.valueOf turns a null id into "null".
            if (current != null && String.valueOf(model.getCategoryId()).equals(current.getCategoryId())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity).setTitle(R.string.categories)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // The dialog closes before the listener acts on the choice.
                    dialog.dismiss();
                    listener.onCategoryClick(categories.get(which));
                })
                .show();
    }

    /** Asks before closing the app. */
    public static void showExitDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.exit)
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.exit, (dialog, which) -> activity.finishAffinity())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Asks for a rating and opens the app's store page. */
    public static void showRateDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.rate_app)
                .setPositiveButton(R.string.rate, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getPlayStoreUrl()))))
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * Asks before logging out; then forgets the account, its stored lists, favourites, playlists
     * and settings, and opens the login screen.
     */
    public static void showLogoutDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.logout)
                .setMessage(R.string.logout_question)
                .setPositiveButton(R.string.logout, (dialog, which) -> {
                    StreamDatabase database = new StreamDatabase(activity);
                    database.deleteUserData();
                    database.dropStreamTables();
                    AppPreferences.instance.clearAll();
                    DeviceInfo.instance.setAccount("", "", "");
                    AppUtils.refreshLists(activity);
                    // The login screen is started before finishAffinity closes this task's
                    // screens.
                    AppUtils.openLogin(activity);
                    activity.finishAffinity();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A channel's guide, with times, in a dialog. */
    public static void showEpgDialog(Activity activity, List<EpgModel> epgs) {
        String[] lines = new String[epgs.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = EpgAdapter.Companion.line(epgs.get(i), true);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.live_epg).setItems(lines, null)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Asks for how long to record, then records the live stream into the recording directory; an
     * HLS address is recorded in its ".ts" form, the stream itself rather than its playlist.
     */
    public static void startRecording(Activity activity, StreamDataModel stream) {
        String[] minutes = {"15", "30", "60", "120"};
        new AlertDialog.Builder(activity).setTitle(R.string.record_minutes)
                .setItems(minutes, (dialog, which) -> new RecordingController.RecordingTask(activity,
                        String.valueOf(stream.getName()).replaceAll("[^\\w-]", "_") + ".ts",
                        Long.parseLong(minutes[which]) * 60000L,
                        LiveStreamLauncher.getStreamUrl(stream).replaceFirst("\\.m3u8$", ".ts"),
                        RecordingController.INSTANCE.recordingDirectoryPath()).execute())
                .show();
    }
}

package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import app.database.AppPreferences;
import app.database.CategoryStore;
import app.database.DeviceInfo;
import app.database.StreamSql;

import com.zenvizo.xtreamproiptv.activities.AppActivity;
import com.zenvizo.xtreamproiptv.activities.M3uLoginActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.cache.LiveCategoryCache;
import com.zenvizo.xtreamproiptv.utils.cache.MovieCategoryCache;
import com.zenvizo.xtreamproiptv.utils.cache.SeriesCategoryCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the stream and category lists: parental-lock filtering, sorting and numbers.
 */
public final class AppUtils {
    private AppUtils() {}

    /** The number in the text, or null when there is none. */
    @Nullable
    public static Integer parseNumber(@Nullable String value) {
        try {
            // Surrounding spaces are dropped, so " 42 " gives 42. "4.2" and numbers beyond the int
            // range give null.
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Leaves out the streams of parentally locked categories while the preference to hide those
     * categories is on.
     */
    @NotNull
    public static ArrayList<StreamDataModel> filterHiddenStreams(@NotNull Context context,
            @NotNull ArrayList<StreamDataModel> streams, @Nullable String streamType) {
        if (!AppPreferences.instance.getHideParentalLockedCat()) {
            // The same list, not a copy, is returned here.
            return streams;
        }
        CategoryStore store = new CategoryStore(context);
        ArrayList<StreamDataModel> visible = new ArrayList<>();
        for (StreamDataModel stream : streams) {
            // Each stream is judged by its own category; the stream type is passed on as given.
            if (!store.isCategoryLocked(streamType, stream.getCategoryId(), false)) {
                visible.add(stream);
            }
        }
        return visible;
    }

    /**
     * Leaves out parentally locked categories while the preference to hide them is on.
     */
    @NotNull
    public static ArrayList<CategoryModel> filterCategories(@Nullable Context context,
            @NotNull ArrayList<CategoryModel> categories, @NotNull String type, boolean flag) {
        // Without a context, the categories come back unfiltered.
        if (context == null || !AppPreferences.instance.getHideParentalLockedCat()) {
            return categories;
        }
        CategoryStore store = new CategoryStore(context);
        ArrayList<CategoryModel> visible = new ArrayList<>();
        for (CategoryModel category : categories) {
            if (!store.isCategoryLocked(type, category.getCategoryId(), false)) {
                visible.add(category);
            }
        }
        return visible;
    }

    /**
     * Orders the categories as the user chose for the type: "2" by name ascending, "3" by name
     * descending, anything else as the server listed them.
     */
    @NotNull
    public static ArrayList<CategoryModel> sortCategories(@Nullable Context context,
            @NotNull ArrayList<CategoryModel> categories, @NotNull String type, boolean flag) {
        // Sorts a copy and leaves the input as it is. The sort is stable, so equal names keep the
        // server's order.
        ArrayList<CategoryModel> sorted = new ArrayList<>(categories);
        Comparator<CategoryModel> byName = Comparator.comparing(
                category -> String.valueOf(category.getCategoryName()), String.CASE_INSENSITIVE_ORDER);
        // The sort setting is kept under the type without "_category": "live_category" is read as
        // "live".
        switch (StreamSql.getSortType(type.replace("_category", ""))) {
            case "2":
                Collections.sort(sorted, byName);
                break;
            case "3":
                Collections.sort(sorted, byName.reversed());
                break;
            default:
                break;
        }
        return sorted;
    }

    /**
     * Forgets the category lists kept in memory, so that they are built again from the database,
     * and marks them changed, so that a category tab rebuilds its list when it comes back.
     */
    public static void refreshLists(@Nullable Context context) {
        AppSettings.movieCategoriesChanged = true;
        AppSettings.seriesCategoriesChanged = true;
        AppSettings.liveCategoriesChanged = true;
        // A cache that was never created has nothing to clear.
        LiveCategoryCache live = LiveCategoryCache.Companion.getInstance();
        if (live != null) {
            live.setCategories(null);
        }
        MovieCategoryCache movie = MovieCategoryCache.Companion.getInstance();
        if (movie != null) {
            movie.setCategories(null);
        }
        SeriesCategoryCache series = SeriesCategoryCache.Companion.getInstance();
        if (series != null) {
            series.setCategories(null);
        }
    }

    /** The current theme's primary colour. */
    public static int getThemeColor(@NotNull Context context) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so data holds the colour itself rather than a reference to it.
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** Landscape shows the screen full size, without the action bar; portrait brings both back. */
    public static void applyOrientation(int orientation, @NotNull Activity activity) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (landscape) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (bar != null) {
                bar.hide();
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (bar != null) {
                bar.show();
            }
        }
    }

    /** The app store page of this app. */
    @NotNull
    public static String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.p2p.deviptvp2p";
    }

    /** The value as an int, held at the int range's ends when it lies beyond them. */
    public static int toInt(long value) {
        // Clamps to the int range: 3000000000 gives 2147483647, and -3000000000 gives -2147483648.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    public static int longToInt(long value) {
        return toInt(value);
    }

    /**
     * Ints beyond 2^24 in size may lose precision as floats.
     */
    public static float toFloat(int value) {
        return value;
    }

    /** The content type a sort setting or stream table is kept under: "movie_category" is "movie". */
    @NotNull
    public static String getSortKey(@NotNull String type) {
        // "series_category" becomes "series". A type without the suffix comes back unchanged.
        return type.replace("_category", "");
    }

    public static boolean isNetworkAvailable() {
        return NetworkHelper.isNetworkAvailable(AppActivity.Companion.getContext());
    }

    /**
     * Marks the category list of the type as changed after its recent or favourite streams
     * changed; CategoryFragment rebuilds it when it comes back.
     */
    public static void markCategoriesChanged(@Nullable String streamType) {
        // The literal is on the left, so a null type is allowed; unknown types change nothing.
        if ("movie".equals(streamType)) {
            AppSettings.movieCategoriesChanged = true;
        } else if ("series".equals(streamType)) {
            AppSettings.seriesCategoriesChanged = true;
        } else if ("live".equals(streamType)) {
            AppSettings.liveCategoriesChanged = true;
        }
    }

    public static boolean isTablet(@NotNull Context context) {
        // Smallest width of 600 dp or more counts as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTv(@NotNull Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a TV.
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Grid columns that fit the screen width, 160 dp each, at least one. */
    public static int getColumnCount(@NotNull Context context) {
        // Example: 720 dp gives 4 columns. 150 dp gives 0, which is raised to 1.
        return Math.max(1, context.getResources().getConfiguration().screenWidthDp / 160);
    }

    public static void hideKeyboard(@NotNull Activity activity, @Nullable View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view, so nothing is hidden without a view.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Downloads the catalogue again and then starts the app again from its launcher. Whatever the
     * mode ("drop all", or "drop only movie", live, series), the download replaces the stored
     * streams of every type once it has succeeded; a failed one keeps them.
     */
    public static void refreshData(@Nullable Context context, @NotNull String mode) {
        // Without a context, nothing happens and no progress is shown.
        if (context == null) {
            return;
        }
        // The in-memory lists are dropped before the download starts.
        refreshLists(context);
        if (context instanceof Activity) {
            // Progress is shown only for an Activity. hideProgress runs in every case that ends
            // here.
            ProgressUtils.showProgress((Activity) context);
        }
        // This step runs only after a successful download, or when there is no panel address. A
        // failure keeps the user on the current screen.
        ContentUtils.instance.refreshContent(context, () -> {
            ProgressUtils.hideProgress();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // NEW_TASK is needed when the context is not an Activity. CLEAR_TASK, which
                // requires it, removes the old screens so the app starts fresh.
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }

    public static boolean isTvDevice(@NotNull Context context) {
        return isTv(context);
    }

    /** A box made for a TV screen: it offers the TV launcher's features. */
    public static boolean isTvBox(@NotNull Context context) {
        // Leanback is the feature a TV launcher offers.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /** Opens the login screen. */
    public static void openLogin(@NotNull Activity activity) {
        activity.startActivity(new Intent(activity, M3uLoginActivity.class));
    }

    @NotNull
    public static Spanned fromHtml(@NotNull String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The account's expiry date, as the panel reported it at login; null when not known. */
    @Nullable
    public static String getExpiryDate(@Nullable Context context) {
        // Expiry is in Unix seconds; a missing or non-numeric value gives null.
        Integer seconds = parseNumber(DeviceInfo.instance.getExpiry());
        return seconds == null ? null
                : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** An EPG title as the panel sends it, base64-encoded UTF-8, in plain text; other text as it is. */
    @NotNull
    public static String formatEpgTitle(@NotNull String title) {
        try {
            // Bad base64 throws IllegalArgumentException; the title is then returned as given,
            // untrimmed.
            return new String(android.util.Base64.decode(title, android.util.Base64.DEFAULT),
                    java.nio.charset.StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return title;
        }
    }
}

/*
 * Builds the category list shown for one content type. A non-empty list in the matching per-type
 * cache is returned as is. Otherwise categories are read from StreamDatabase, kept only when they
 * hold streams, and extended with pseudo-categories with ids "-2" (uncategorized), "-3"
 * (favourites), "-4" (recent) and "-1" (all), depending on the type and the user's hide
 * preferences. For live, movie and series the result is written to the cache before the All entry
 * is inserted. Any exception, or a type with no non-empty category and no uncategorized stream,
 * ends in null.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;

import app.database.AppPreferences;
import app.database.RecentWatchDb;
import app.database.StreamDatabase;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.utils.cache.LiveCategoryCache;
import com.zenvizo.xtreamproiptv.utils.cache.MovieCategoryCache;
import com.zenvizo.xtreamproiptv.utils.cache.SeriesCategoryCache;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CategoryLoader {
    @NotNull
    public static final CategoryLoader INSTANCE = new CategoryLoader();

    private CategoryLoader() {}

    /**
     * The four label strings become the names of the pseudo-categories. The type string selects
     * the cache, the database rows, the sort and which pseudo-categories may appear.
     */
    @Nullable
    public static ArrayList<CategoryModel> loadCategories(@NotNull Context context, @NotNull String type,
            @NotNull String uncategoryText, @NotNull String recentWatchText, @NotNull String favouriteText,
            @NotNull String allText) {
        try {
            ArrayList<CategoryModel> categories = null;
            // The cache is consulted only for live, movie and series, and a cached list is
            // returned without rereading the database or the hide preferences.
            switch (type) {
                case "live": {
                    LiveCategoryCache cache = LiveCategoryCache.Companion.getInstance();
                    if (cache != null) {
                        categories = cache.getCategories();
                    }
                    break;
                }
                case "movie": {
                    MovieCategoryCache cache = MovieCategoryCache.Companion.getInstance();
                    if (cache != null) {
                        categories = cache.getCategories();
                    }
                    break;
                }
                case "series": {
                    SeriesCategoryCache cache = SeriesCategoryCache.Companion.getInstance();
                    if (cache != null) {
                        categories = cache.getCategories();
                    }
                    break;
                }
                default:
                    break;
            }
            if (categories != null && !categories.isEmpty()) {
                return categories;
            }
            ArrayList<CategoryModel> tempList = new ArrayList<>();
            ArrayList<CategoryModel> list = new StreamDatabase(context).queryCategories(type, type, true);
            if (list != null && !list.isEmpty()) {
                for (CategoryModel model : list) {
                    // Each category's stream count is stored on its model, and a category with
                    // zero streams is dropped.
                    int size = new StreamDatabase(context).countStreams(model.getCategoryId(), type, type);
                    if (size > 0) {
                        model.setStreamCount(size);
                        tempList.add(model);
                    }
                }
            }
            // hideUncategory starts true, so types outside the named cases, such as
            // "live_category", never get the uncategorized entry. "playlist" clears all three
            // flags, though later steps add only the uncategorized entry for it.
            boolean hideUncategory = true;
            boolean hideRecentWatch;
            boolean hideFavourite;
            switch (type) {
                case "series":
                    hideUncategory = AppPreferences.instance.getHideUnCategorySeriesEnable();
                    hideRecentWatch = AppPreferences.instance.getHideRecentWatchSeries();
                    hideFavourite = AppPreferences.instance.getHideFavSeries();
                    break;
                case "live":
                    hideUncategory = AppPreferences.instance.getHideUnCategoryLiveEnable();
                    hideRecentWatch = AppPreferences.instance.getHideRecentWatchLive();
                    hideFavourite = AppPreferences.instance.getHideFavLive();
                    break;
                case "movie":
                    hideUncategory = AppPreferences.instance.getHideUnCategoryMovieEnable();
                    hideRecentWatch = AppPreferences.instance.getHideRecentWatchMovie();
                    hideFavourite = AppPreferences.instance.getHideFavMovie();
                    break;
                case "playlist":
                    hideFavourite = false;
                    hideRecentWatch = false;
                    hideUncategory = false;
                    break;
                default:
                    hideFavourite = true;
                    hideRecentWatch = true;
                    break;
            }
            if (!hideUncategory) {
                // Streams without a category are counted under id "-2", and that entry is appended
                // after the real categories, before sorting.
                int size = new StreamDatabase(context).countStreams("-2", type, type);
                if (size > 0) {
                    CategoryModel uncategorized = new CategoryModel();
                    uncategorized.setCategoryName(uncategoryText);
                    uncategorized.setStreamCount(size);
                    uncategorized.setCategoryId("-2");
                    tempList.add(uncategorized);
                }
            }
            // An empty tempList skips all further steps and falls through to return null, so All,
            // Favourites and Recent never appear without at least one real or uncategorized
            // category.
            if (!tempList.isEmpty()) {
                ArrayList<CategoryModel> finalCategories = tempList;
                switch (type) {
                    case "series":
                    case "live_category":
                    case "live":
                    case "movie":
                        // Only these four types are sorted; for the others tempList keeps database
                        // order. Favourites are counted under id "-3" and inserted at index 0
                        // after sorting, so the sort never moves them.
                        finalCategories = AppUtils.sortCategories(context, tempList, type, false);
                        if (!hideFavourite) {
                            int size = new StreamDatabase(context).countStreams("-3", "favourite", type);
                            if (size > 0) {
                                CategoryModel favourites = new CategoryModel();
                                favourites.setCategoryName(favouriteText);
                                favourites.setStreamCount(size);
                                favourites.setCategoryId("-3");
                                if (finalCategories != null) {
                                    finalCategories.add(0, favourites);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Recent is added only for live and movie, and it goes in at index 0 after
                // Favourites, so it ends up ahead of them.
                if ((type.equals("live") || type.equals("movie")) && !hideRecentWatch) {
                    int size = new RecentWatchDb(context).getRecentWatchCount(type);
                    if (size > 0) {
                        CategoryModel recent = new CategoryModel();
                        recent.setCategoryName(recentWatchText);
                        recent.setStreamCount(size);
                        recent.setCategoryId("-4");
                        finalCategories.add(0, recent);
                    }
                }
                CategoryModel allCategory = new CategoryModel();
                allCategory.setCategoryName(allText);
                allCategory.setCategoryId("-1");
                // Worked example for live with nothing hidden: Favourites goes to index 0, then
                // Recent goes to 0, then All goes to 0. The final order is All, Recent,
                // Favourites, then the sorted categories. Both playlist types return before All is
                // added.
                switch (type) {
                    case "playlist_category":
                        return finalCategories;
                    case "series": {
                        allCategory.setStreamCount(new StreamDatabase(context).countStreams("-1", type, type));
                        // The cache is filled before All is inserted below, and the hide-all
                        // preference decides only whether All is added.
                        SeriesCategoryCache cache = SeriesCategoryCache.Companion.getInstance();
                        if (cache != null) {
                            cache.setCategories(finalCategories);
                        }
                        if (AppPreferences.instance.getHideAllSeriesCat()) {
                            return finalCategories;
                        }
                        break;
                    }
                    case "live": {
                        allCategory.setStreamCount(new StreamDatabase(context).countStreams("-1", type, type));
                        LiveCategoryCache cache = LiveCategoryCache.Companion.getInstance();
                        if (cache != null) {
                            cache.setCategories(finalCategories);
                        }
                        if (AppPreferences.instance.getHideAllLiveCat()) {
                            return finalCategories;
                        }
                        break;
                    }
                    case "movie": {
                        MovieCategoryCache cache = MovieCategoryCache.Companion.getInstance();
                        if (cache != null) {
                            cache.setCategories(finalCategories);
                        }
                        allCategory.setStreamCount(new StreamDatabase(context).countStreams("-1", type, type));
                        if (AppPreferences.instance.getHideAllMovieCat()) {
                            return finalCategories;
                        }
                        break;
                    }
                    case "playlist":
                        return finalCategories;
                    default:
                        break;
                }
                // All carries the total count under id "-1". For "live_category" it is added with
                // no count set, since only the three cached types call countStreams for it.
                finalCategories.add(0, allCategory);
                return finalCategories;
            }
        } catch (Exception e) {
            // An exception while reading caches, preferences or the database is printed, and the
            // method returns null.
            e.printStackTrace();
        }
        return null;
    }
}

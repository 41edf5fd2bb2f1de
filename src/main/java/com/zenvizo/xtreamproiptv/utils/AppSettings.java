/*
 * Holds process-wide UI state in static fields: the search query, the current page, the show-all
 * and section toggles, and per-section flags marking that live, movie or series categories
 * changed. Values exist only in memory, so they return to their defaults when the process
 * restarts. Several fields are public, so code can write them directly or through the INSTANCE
 * accessors, and both routes share the same state.
 */
package com.zenvizo.xtreamproiptv.utils;

import org.jetbrains.annotations.NotNull;

public final class AppSettings {
    @NotNull
    public static String searchAction = "action_search";
    @NotNull
    private static String searchQuery = "";
    /**
     * Starts at 5 until setCurrentPage or a direct write replaces it.
     */
    public static int currentPage = 5;
    private static boolean recentEnabled;
    public static boolean isShowAll = true;
    private static boolean favouritesEnabled;
    /**
     * These three flags start false, and each stays true until a caller sets it false again.
     */
    public static boolean liveCategoriesChanged;
    public static boolean movieCategoriesChanged;
    public static boolean seriesCategoriesChanged;
    /**
     * The purchase state; nothing in the app sets it.
     */
    private static boolean activated;
    /**
     * Has no accessor in this class, so it is reached as a public static field.
     */
    public static boolean recreateRequired;
    @NotNull
    public static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {}

    @NotNull
    public final String getSearchAction() {
        return searchAction;
    }

    @NotNull
    public final String getSearchQuery() {
        return searchQuery;
    }

    public final void setSearchQuery(@NotNull String query) {
        searchQuery = query;
    }

    public final boolean isRecentEnabled() {
        return recentEnabled;
    }

    public final void setRecentEnabled(boolean enabled) {
        recentEnabled = enabled;
    }

    // The value is not kept.
    public final void setReserved(boolean reserved) {}

    public final boolean isShowAll() {
        return isShowAll;
    }

    public final boolean isLiveCategoriesChanged() {
        return liveCategoriesChanged;
    }

    /**
     * Unlike the movie and series setters, this one is static, so it can be called without
     * INSTANCE.
     */
    public static void setLiveCategoriesChanged(boolean enabled) {
        liveCategoriesChanged = enabled;
    }

    public final boolean isMovieCategoriesChanged() {
        return movieCategoriesChanged;
    }

    public final void setMovieCategoriesChanged(boolean enabled) {
        movieCategoriesChanged = enabled;
    }

    public final boolean isSeriesCategoriesChanged() {
        return seriesCategoriesChanged;
    }

    public final void setSeriesCategoriesChanged(boolean enabled) {
        seriesCategoriesChanged = enabled;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final void setCurrentPage(int page) {
        currentPage = page;
    }

    public final boolean isFavouritesEnabled() {
        return favouritesEnabled;
    }

    public final void setFavouritesEnabled(boolean enabled) {
        favouritesEnabled = enabled;
    }

    public final boolean isActivated() {
        return activated;
    }
}

/*
 * Fills the stream database with three categories and four streams of one type, then checks the
 * rows that CategoryLoader.loadCategories builds from them. The rows are All, Recent and
 * Favourites, one row per category that has streams, and a row for streams without a category,
 * each shown with its count. AppPreferences flags, category locks and the settings screen's
 * switches decide which rows appear and in what order. The loader hands back a cached list until
 * AppUtils.refreshLists is called. For that reason every test refreshes afterwards, and a test
 * that changes its sort preference halfway refreshes before loading again.
 */
package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.database.AppPreferences;
import app.database.RecentWatchDb;
import app.database.StreamDatabase;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static CategoryModel category(String id, String name) {
        CategoryModel model = new CategoryModel();
        model.setCategoryId(id);
        model.setCategoryName(name);
        return model;
    }

    private static StreamDataModel stream(String id, String categoryId, String streamType) {
        StreamDataModel model = new StreamDataModel();
        model.setStreamId(id);
        model.setName("stream " + id);
        model.setCategoryId(categoryId);
        model.setStreamType(streamType);
        return model;
    }

    /**
     * This passes the labels for the uncategorised, recent, favourites and all rows in that order.
     * It flattens the result to "name count" strings so that order, names and counts are compared
     * in one assertion.
     */
    private List<String> load(String type) {
        ArrayList<CategoryModel> list = CategoryLoader.INSTANCE.loadCategories(context, type, "Uncategorised",
                "Recent", "Favourites", "All");
        List<String> rows = new ArrayList<>();
        for (CategoryModel model : list) {
            rows.add(model.getCategoryName() + " " + model.getCount());
        }
        return rows;
    }

    /**
     * Category 2 gets no stream and stream 4 has no category. A load therefore shows Sport with 2,
     * Cinema with 1 and an uncategorised row with 1, and leaves out Empty.
     */
    private void store(String type) {
        StreamDatabase database = new StreamDatabase(context);
        database.insertCategories(Arrays.asList(category("1", "Sport"), category("2", "Empty"),
                category("3", "Cinema")), type, false);
        database.insertStreams(new ArrayList<>(Arrays.asList(stream("1", "1", type), stream("2", "1", type),
                stream("3", "3", type), stream("4", null, type))), type, false);
    }

    /**
     * CategoryLoader.INSTANCE outlives a single test, so without this refresh a later test could
     * be served a list built from this test's data.
     */
    @After
    public void forgetCaches() {
        AppUtils.refreshLists(context);
    }

    @Test
    public void listsTheCategoriesOfEachTypeWithTheirRows() {
        store("live");
        // Stream 1, stored under the "favourite" type, and stream 3, stored in the recent-watch
        // database, produce the Favourites 1 and Recent 1 rows below.
        AppPreferences.instance.setUserId("1");
        new StreamDatabase(context).insertStreams(new ArrayList<>(Arrays.asList(stream("1", "1", "live"))),
                "favourite", false);
        new RecentWatchDb(context).insert(stream("3", "3", "live"), "live");

        assertEquals(Arrays.asList("All 4", "Recent 1", "Favourites 1", "Sport 2", "Cinema 1", "Uncategorised 1"),
                load("live"));

        store("series");
        // No Recent or Favourites row appears for series, since none of either was stored for that
        // type, while All still counts the four series streams.
        assertEquals(Arrays.asList("All 4", "Sport 2", "Cinema 1", "Uncategorised 1"), load("series"));
    }

    @Test
    public void thePreferencesHideRowsAndSortTheCategories() {
        store("movie");
        new RecentWatchDb(context).insert(stream("3", "3", "movie"), "movie");
        // Hiding All, Recent and uncategorised leaves only the two categories with streams, and
        // sort option "2" lists them as Cinema before Sport.
        AppPreferences.instance.setHideAllMovieCat(true);
        AppPreferences.instance.setHideRecentWatchMovie(true);
        AppPreferences.instance.setHideUnCategoryMovieEnable(true);
        AppPreferences.instance.setMovieCatSort("2");
        assertEquals(Arrays.asList("Cinema 1", "Sport 2"), load("movie"));

        // Drops the cached list so that the next load reflects sort option "3", which keeps the
        // stored order Sport, Cinema, and shows the Recent row again.
        AppUtils.refreshLists(context);
        AppPreferences.instance.setMovieCatSort("3");
        AppPreferences.instance.setHideRecentWatchMovie(false);
        assertEquals(Arrays.asList("Recent 1", "Sport 2", "Cinema 1"), load("movie"));
    }

    @Test
    public void aCachedListIsReturnedUntilTheListsAreRefreshed() {
        store("live");
        ArrayList<CategoryModel> first = CategoryLoader.INSTANCE.loadCategories(context, "live", "", "", "", "All");
        new StreamDatabase(context).insertCategories(Arrays.asList(category("9", "New")), "live", false);
        new StreamDatabase(context).insertStreams(new ArrayList<>(Arrays.asList(stream("9", "9", "live"))), "live", false);

        // The second call returns the very same list object, without the category New that was
        // added in between. After the refresh, that category shows up as one more row.
        assertSame(first, CategoryLoader.INSTANCE.loadCategories(context, "live", "", "", "", "All"));
        AppUtils.refreshLists(context);
        assertEquals(first.size() + 1, CategoryLoader.INSTANCE.loadCategories(context, "live", "", "", "", "All").size());
    }

    @Test
    public void locksAndTheSettingsSwitchesRebuildTheCachedLists() {
        store("movie");
        assertEquals("All 4", load("movie").get(0));
        // Locking category 1 removes Sport from the very next load, without a call to
        // refreshLists.
        new app.database.CategoryStore(context).setCategoryLocked("movie", "1", true);
        assertEquals(Arrays.asList("All 4", "Cinema 1", "Uncategorised 1"), load("movie"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clicking the hide-all switch removes the All row. Clicking the hide-locked switch flips
        // it from its default, after which the locked Sport row is listed again, all without a
        // manual refresh.
        settingSwitch(settings, R.string.setting_hide_all_movie).performClick();
        settingSwitch(settings, R.string.setting_hide_locked).performClick();
        assertEquals(Arrays.asList("Sport 2", "Cinema 1", "Uncategorised 1"), load("movie"));
        settingSwitch(settings, R.string.setting_hide_recent_series).performClick();
        assertTrue(AppPreferences.instance.getHideRecentWatchSeries());
    }

    /**
     * Searches only the direct children of ll_settings for a CompoundButton whose text equals the
     * given string resource. If none matches, the test fails with that title as the message.
     */
    private static android.widget.CompoundButton settingSwitch(SettingActivity settings, int title) {
        android.view.ViewGroup switches = settings.findViewById(R.id.ll_settings);
        for (int i = 0; i < switches.getChildCount(); i++) {
            android.view.View view = switches.getChildAt(i);
            if (view instanceof android.widget.CompoundButton
                    && ((android.widget.CompoundButton) view).getText().toString().equals(settings.getString(title))) {
                return (android.widget.CompoundButton) view;
            }
        }
        throw new AssertionError(settings.getString(title));
    }

    @Test
    public void noStoredStreamsGiveNoList() {
        // With no streams stored, loadCategories returns null rather than an empty list.
        assertNull(CategoryLoader.INSTANCE.loadCategories(context, "movie", "", "", "", "All"));
    }
}

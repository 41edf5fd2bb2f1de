/*
 * Robolectric tests for StreamWithCatActivity, which lists one category's streams. setUp calls
 * runTasksInline before each test. Each test seeds the catalogue with store(type) from
 * CatalogueTestSupport, opens the screen with a CategoryModel extra through open(), and reads rows
 * off the RecyclerView's attached children. The tests cover opening a tapped movie, switching
 * category, searching and the adapter's filtering, clearing a row's old picture, sorting, the
 * parental PIN, favourites, and gating live playback on the account's active flag. started()
 * consumes the next started Intent, so a null result means nothing was launched.
 */
package com.zenvizo.xtreamproiptv.activities;

import static app.category.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.category.adapter.LiveStreamAdapter;
import app.category.adapter.StreamAdapter;
import app.database.AppPreferences;
import app.database.CategoryStore;
import app.database.StreamDatabase;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StreamWithCatActivityTest {

    @Before
    public void setUp() {
        runTasksInline();
    }

    private static StreamWithCatActivity open(String categoryId, String type) {
        // The id "-1" is given the title "All" and any other id "Sport", which is what the
        // categoryTitle checks expect for category "1".
        CategoryModel model = category(categoryId, categoryId.equals("-1") ? "All" : "Sport");
        // The stream type decides which adapter the screen uses and which activity a tap opens.
        model.setStreamType(type);
        StreamWithCatActivity activity = Robolectric.buildActivity(StreamWithCatActivity.class,
                new Intent().putExtra("model", model)).setup().get();
        // The main looper is idled after setup so that the posted list loading finishes before the
        // test reads any rows.
        idle();
        return activity;
    }

    private static RecyclerView list(StreamWithCatActivity activity) {
        return laidOut(activity.findViewById(R.id.recyclerView));
    }

    private static List<String> titles(StreamWithCatActivity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        // Only attached child views are read, so the list reflects the rows actually laid out, not
        // every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static Intent started(StreamWithCatActivity activity) {
        // A second call returns the next queued Intent or null. The lock and live tests rely on
        // null to prove that a tap launched nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheCategorysStreamsAndOpensTheMovieTapped() {
        store("movie");
        StreamWithCatActivity activity = open("1", "movie");

        assertEquals("Sport", ((TextView) activity.findViewById(R.id.categoryTitle)).getText().toString());
        // Category "1" of the seeded movie data holds the single stream "Match".
        assertEquals(List.of("Match"), titles(activity));
        list(activity).getChildAt(0).performClick();
        Intent intent = started(activity);
        assertEquals(MovieDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Match", intent.<StreamDataModel>getParcelableExtra("model").getName());
    }

    @Test
    public void theCategoryPickerSwitchesTheList() {
        store("series");
        StreamWithCatActivity activity = open("1", "series");
        activity.findViewById(R.id.categoryLayout).performClick();
        // The category picker is an AlertDialog list. Item 2 is the seeded "Cinema" category,
        // whose only stream is "Film".
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(choices).performItemClick(2);
        idle();

        assertEquals("Cinema", ((TextView) activity.findViewById(R.id.categoryTitle)).getText().toString());
        assertEquals(List.of("Film"), titles(activity));
    }

    @Test
    public void searchNarrowsTheListToMatchingNames() throws Exception {
        store("movie");
        StreamWithCatActivity activity = open("-1", "movie");
        // Category "-1" shows every seeded movie, two rows here.
        assertEquals(2, list(activity).getChildCount());
        activity.findViewById(R.id.searchIcon).performClick();
        EditText search = activity.findViewById(R.id.et_searchText);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Android filters on its own thread (Robolectric's filter runs at once): that step leaves the list alone.
        java.lang.reflect.Method filtering = android.widget.Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(activity.getStreamAdapter().getFilter(), "fil");
        assertEquals(2, activity.getStreamAdapter().getItemCount());
        search.setText("fil");
        // The loop polls for at most 50 × 20 ms until the typed query has cut the list to one row.
        for (int i = 0; i < 50 && list(activity).getChildCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(List.of("Film"), titles(activity));
    }

    @Test
    public void theAdaptersOwnSearchPublishesOnTheUiThreadWithinTheQueryShown() throws Exception {
        store("movie");
        StreamWithCatActivity activity = open("-1", "movie");
        StreamAdapter adapter = activity.getStreamAdapter();
        // Each 300 ms sleep lets filterItems' background work finish, and the idle that follows
        // delivers its result on the main looper.
        adapter.filterItems("ma", null);
        Thread.sleep(300);
        idle();
        adapter.filterItems("fi", null);
        Thread.sleep(300);
        idle();
        assertEquals("Film", adapter.getDisplayedItems().get(0).getName());
        // The count is read before any idle, so it can only come from a result the main looper
        // already ran: the "fi" result with one row.
        adapter.filterItems("f", null);
        Thread.sleep(300);
        assertEquals(1, adapter.getItemCount());
        idle();

        // "m" matches both "Match" and "Film", while "zz" matches neither. Running only one
        // main-looper task publishes the earlier "m" result, so two items are shown.
        adapter.filterItems("m", null);
        Thread.sleep(300);
        adapter.filterItems("zz", null);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertEquals(2, adapter.getItemCount());
        idle();

        Throwable[] crash = new Throwable[1];
        // A default handler records any exception thrown on the filter's own thread, and it is
        // cleared again afterwards so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // This adapter is never attached to a RecyclerView. Filtering it must neither crash its
        // thread nor, without an idle, change its single item.
        StreamAdapter detached = new StreamAdapter(new ArrayList<>(List.of(stream("11", "Match", "1", "movie"))), context(), "movie", "-1", true, adapter.getCallback());
        detached.filterItems("zz", null);
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
        assertEquals(1, detached.getItemCount());
    }

    @Test
    public void aRowWithoutAPictureDropsThePictureItShowedBefore() {
        store("movie");
        StreamWithCatActivity activity = open("-1", "movie");
        StreamAdapter adapter = activity.getStreamAdapter();
        StreamAdapter.ViewHolder holder = adapter.onCreateViewHolder(list(activity), 0);
        // The holder is first given a red drawable so the test can see whether binding clears it.
        holder.getImageView().setImageDrawable(new android.graphics.drawable.ColorDrawable(0xffff0000));
        // Row 0's stream has no picture, so binding must set the image to null instead of keeping
        // the drawable left on the reused holder.
        adapter.onBindViewHolder(holder, 0);
        assertNull(holder.getImageView().getDrawable());

        store("live");
        // List mode is chosen before opening the live screen, so the screen uses LiveStreamAdapter
        // with its Holder rows.
        AppPreferences.instance.setLiveTypeGridList(false);
        LiveStreamAdapter live = open("1", "live").getLiveAdapter();
        LiveStreamAdapter.Holder row = live.onCreateViewHolder(list(activity), 0);
        row.getImage().setImageDrawable(new android.graphics.drawable.ColorDrawable(0xffff0000));
        live.onBindViewHolder(row, 0);
        assertNull(row.getImage().getDrawable());
    }

    @Test
    public void theStreamSortOrdersTheList() {
        store("movie");
        StreamWithCatActivity activity = open("-1", "movie");
        // The default order is Match then Film. Sort option 1 reverses it, and idle runs the
        // re-sorted list's update.
        assertEquals(List.of("Match", "Film"), titles(activity));

        activity.findViewById(R.id.sortIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        idle();
        assertEquals(List.of("Film", "Match"), titles(activity));
    }

    @Test
    public void aLockedCategoryOpensOnlyWithTheParentalPin() {
        store("movie");
        CategoryStore store = new CategoryStore(context());
        // Category "1" is locked and the PIN "1234" stored before the screen opens, so taps on its
        // rows ask for the PIN.
        store.setCategoryLocked("movie", "1", true);
        store.updateParentalPassword("1234");
        StreamWithCatActivity activity = open("1", "movie");
        View match = list(activity).getChildAt(0);

        match.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("0000");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(started(activity));

        match.performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("1234");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MovieDetailActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void aLongPressAddsAndRemovesAFavourite() {
        store("movie");
        StreamWithCatActivity activity = open("1", "movie");
        View match = list(activity).getChildAt(0);
        StreamDatabase database = new StreamDatabase(context());

        // Option 0 of the long-press menu toggles the favourite. A favourite is recorded as a
        // stream under category "-3", type "favourite", for movies.
        longPressAndPick(match, 0);
        assertEquals(View.VISIBLE, match.findViewById(R.id.iv_heart).getVisibility());
        assertTrue(database.hasStreams("-3", "favourite", "movie"));
        longPressAndPick(match, 0);
        assertEquals(View.GONE, match.findViewById(R.id.iv_heart).getVisibility());
        assertFalse(database.hasStreams("-3", "favourite", "movie"));
    }

    @Test
    public void theLiveListPlaysAChannelOnlyWhileTheAccountIsActive() {
        store("live");
        AppPreferences.instance.setLiveTypeGridList(false);
        StreamWithCatActivity activity = open("1", "live");
        View channel = list(activity).getChildAt(0);

        // With the active flag off, a tap starts nothing. Once the flag is on, the same row starts
        // the live player with the model and category_id "1".
        AppPreferences.instance.setActive(false);
        channel.performClick();
        assertNull(started(activity));

        AppPreferences.instance.setActive(true);
        channel.performClick();
        Intent intent = started(activity);
        // The player is matched by its class-name string rather than by a class reference.
        assertEquals("com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity", intent.getComponent().getClassName());
        assertEquals("Match", intent.<StreamDataModel>getParcelableExtra("model").getName());
        assertEquals("1", intent.getStringExtra("category_id"));
    }

    @Test
    public void theLiveListAsksForThePinOfALockedCategory() {
        store("live");
        AppPreferences.instance.setLiveTypeGridList(false);
        AppPreferences.instance.setActive(true);
        CategoryStore store = new CategoryStore(context());
        store.setCategoryLocked("live", "1", true);
        store.updateParentalPassword("1234");
        StreamWithCatActivity activity = open("1", "live");

        // A locked live channel first shows the PIN prompt and starts nothing until the correct
        // PIN is confirmed.
        list(activity).getChildAt(0).performClick();
        assertNull(started(activity));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("1234");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.zenvizo.xtreamproiptv.player.StreamLivePlayerActivity",
                started(activity).getComponent().getClassName());
    }
}

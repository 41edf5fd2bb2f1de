/*
 * Drives the category screens through Robolectric: fragments or activities are hosted, lists are
 * laid out so their rows exist, and clicks, long presses and dialog choices are replayed before
 * the test checks texts, visibility, started intents, toasts and stored rows. Each test first
 * stores its own categories and streams with the shared support helpers. setUp makes background
 * loads run inline, so idling the main looper delivers their results. Two helpers read the visible
 * texts of a list and unwrap the category carried by the next started activity. The asserted texts
 * and orders serve as the expected behaviour of the tabs, home, playlists, sorting and the
 * parental lock.
 */
package app.category;

import static app.category.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppPreferences;
import app.database.CategoryStore;
import app.database.DeviceInfo;
import app.database.StreamDatabase;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity;
import com.zenvizo.xtreamproiptv.utils.AppSettings;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentsTest {

    /**
     * Runs before every test, so each one starts with inline background loads, user id "1",
     * freshly refreshed lists and an image loader in place.
     */
    @Before
    public void setUp() {
        runTasksInline();
    }

    /**
     * Returns the text of view id in each child attached to the list, in on-screen order. The list
     * is laid out first because a RecyclerView attaches no children until it is measured and laid
     * out, and only rows fitting the 1080 by 4000 frame are counted.
     */
    private static List<String> texts(RecyclerView list, int id) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Takes the next started intent off the activity's queue, so a second call sees the one after
     * it. It fails unless that intent targets StreamWithCatActivity, and it returns the category
     * passed under the "model" extra.
     */
    private static CategoryModel startedModel(FragmentActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamWithCatActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra("model");
    }

    /**
     * In the movie tab the rows are All, then the stored categories. Sport's row holds only Match,
     * and its more link opens Sport with the tab's type attached.
     */
    @Test
    public void categoryTabShowsARowWithItsStreamsPerCategoryAndMoreOpensIt() {
        store("movie");
        FragmentActivity activity = host(CategoryFragment.Companion.newInstance("movie"));
        RecyclerView rows = activity.findViewById(R.id.vRecyclerView);

        assertEquals(Arrays.asList("All", "Sport", "Cinema"), texts(rows, R.id.tv_title));
        // Child 0 is the All row, so index 1 is Sport.
        View sport = rows.getChildAt(1);
        assertEquals(Arrays.asList("Match"), texts(sport.findViewById(R.id.recyclerView), R.id.tv_title));

        // The opened model must carry both category id "1" and type "movie", not just the id.
        sport.findViewById(R.id.tv_more).performClick();
        CategoryModel opened = startedModel(activity);
        assertEquals("1", opened.getCategoryId());
        assertEquals("movie", opened.getStreamType());
    }

    /**
     * Files a card in a playlist: a long press, menu item 1, then item choice of the picker
     * dialog, then name typed into the naming dialog and confirmed. The helper assumes that every
     * choice it is given leads to a naming dialog.
     */
    private static void fileInPlaylist(View card, int choice, String name) {
        longPressAndPick(card, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(naming).getView()).setText(name);
        naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aStreamFiledInAPlaylistShowsInThePlaylistsAndLeavesTheirScreensWhenRemoved() {
        store("movie");
        RecyclerView movieRows = host(CategoryFragment.Companion.newInstance("movie")).findViewById(R.id.vRecyclerView);
        laidOut(movieRows);
        // Index 1 is the Sport row, and its first card is Match, filed in a new playlist named
        // Kids.
        fileInPlaylist(((RecyclerView) movieRows.getChildAt(1).findViewById(R.id.recyclerView)).getChildAt(0), 0, "Kids");
        View film = ((RecyclerView) movieRows.getChildAt(2).findViewById(R.id.recyclerView)).getChildAt(0);
        // Asking for the name Kids a second time must be refused with a toast, which leaves Film
        // unfiled.
        fileInPlaylist(film, 1, "Kids");
        assertEquals("A playlist with this name already exists",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Picking item 0 of the same picker, with no naming step, files Film in the existing Kids
        // playlist, as the combined list below confirms.
        longPressAndPick(film, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // Category id "-1" with type "playlist" opens one list of every filed stream, here Match
        // then Film.
        CategoryModel all = category("-1", "All");
        all.setStreamType("playlist");
        StreamWithCatActivity every = Robolectric.buildActivity(StreamWithCatActivity.class, new Intent().putExtra("model", all)).setup().get();
        idle();
        RecyclerView everyList = every.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Match", "Film"), texts(everyList, R.id.tv_title));
        // Menu item 1 on Film removes it, and the open list drops it at once without being
        // reopened.
        longPressAndPick(everyList.getChildAt(1), 1);
        assertEquals(Arrays.asList("Match"), texts(everyList, R.id.tv_title));

        // The playlist tab has one row per playlist, so only Kids appears, holding the remaining
        // Match.
        FragmentActivity activity = host(CategoryFragment.Companion.newInstance("playlist"));
        RecyclerView rows = activity.findViewById(R.id.vRecyclerView);
        assertEquals(Arrays.asList("Kids"), texts(rows, R.id.tv_title));
        RecyclerView kids = rows.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Match"), texts(kids, R.id.tv_title));

        // Removing the last filed stream leaves no rows, so the tab shows its error layout and the
        // playlist table is empty.
        longPressAndPick(kids.getChildAt(0), 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertTrue(new StreamDatabase(context()).getStreamsByType("playlist").isEmpty());
    }

    /**
     * Nothing is stored for series in this test, so the tab shows the error layout and hides the
     * row list.
     */
    @Test
    public void anEmptyCategoryTabShowsTheErrorLayout() {
        FragmentActivity activity = host(CategoryFragment.Companion.newInstance("series"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vRecyclerView).getVisibility());
    }

    /**
     * Runs a refresh against an account whose requests fail. The confirm dialog is accepted, then
     * the test waits for the failure toast and checks the stored lists, the spinner and that no
     * screen was launched.
     */
    @Test
    public void aPullToRefreshWithThePanelStoppedKeepsTheListsAndSaysSo() throws Exception {
        store("live");
        // Points the account at local port 1, where the refresh's requests are expected to fail.
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        FragmentActivity activity = host(CategoryFragment.Companion.newInstance("live"));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The spinner is turned on by hand so that the later check proves the failure path turns
        // it off again.
        swipe.setRefreshing(true);
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // field and calls onRefresh as a pull would.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The refresh first shows a dialog, and its positive button is pressed to go on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 200 times, 50 ms apart (about 10 s in all), idling the main looper each time
        // so that work finishing off the main thread can post its toast. The loop ends as soon as
        // any toast exists.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }

        assertFalse(swipe.isRefreshing());
        assertEquals(activity.getString(R.string.refresh_failed),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The failed refresh must keep the earlier data: the id "-1" still finds live streams, and
        // both stored live categories remain.
        assertTrue(new StreamDatabase(context()).hasStreams("-1", "live", "live"));
        assertEquals(2, new StreamDatabase(context()).queryCategories("live", "live", false).size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The category-only list shows All plus the stored names in plain text rows. Clicking Cinema,
     * child 2, opens it with type series.
     */
    @Test
    public void categoryListOpensTheClickedCategoryWithItsType() {
        store("series");
        FragmentActivity activity = host(OnlyCategoryFragment.Companion.newInstance("series"));
        RecyclerView list = activity.findViewById(R.id.recyclerView_categories);

        assertEquals(Arrays.asList("All", "Sport", "Cinema"), texts(list, android.R.id.text1));
        list.getChildAt(2).performClick();
        CategoryModel opened = startedModel(activity);
        assertEquals("2", opened.getCategoryId());
        assertEquals("series", opened.getStreamType());

        // The search icon starts an intent, which is then replayed into a real
        // StreamWithCatActivity. That activity must stay open, show its search field and list both
        // stored series streams.
        activity.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        StreamWithCatActivity searching = Robolectric.buildActivity(StreamWithCatActivity.class, search).setup().get();
        idle();
        assertFalse(searching.isFinishing());
        assertEquals(View.VISIBLE, searching.findViewById(R.id.et_searchText).getVisibility());
        assertEquals(2, laidOut(searching.findViewById(R.id.recyclerView)).getChildCount());
    }

    /**
     * A favourite stored with type live gives home one row, titled with that type and showing its
     * count. Removing it through the card's menu item 0 removes the row and shows the
     * no-categories text.
     */
    @Test
    public void homeShowsTheFavouritesRowOfEachTypeUntilItsLastIsRemoved() {
        store("live");
        // The stream built above has type live, which appears in the home row's title.
        new StreamDatabase(context()).insertStreams(new ArrayList<>(Arrays.asList(stream("11", "Match", "1", "live"))),
                "favourite", false);
        FragmentActivity activity = host(HomeFragment.getInstance());
        RecyclerView rows = activity.findViewById(R.id.rv_home);

        assertEquals(Arrays.asList("Favourites · live"), texts(rows, R.id.tv_title));
        assertEquals(Arrays.asList("1"), texts(rows, R.id.tv_count));
        RecyclerView favourites = laidOut(rows.getChildAt(0).findViewById(R.id.recyclerView));
        assertEquals(Arrays.asList("Match"), texts(favourites, R.id.tv_title));

        longPressAndPick(favourites.getChildAt(0), 0);
        assertTrue(texts(rows, R.id.tv_title).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_cats).getVisibility());
    }

    /**
     * A favourite added from a movie row reaches the tab only when the tab resumes. Pausing and
     * then resuming replays leaving and returning, and the Favourites row then sits right after
     * All.
     */
    @Test
    public void aFavouriteAddedInATabGetsItsRowWhenTheTabShowsAgain() {
        store("movie");
        // The controller is kept, unlike with host(), so the activity can be paused and resumed
        // later.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CategoryFragment.Companion.newInstance("movie")).commitNow();
        idle();
        RecyclerView rows = controller.get().findViewById(R.id.vRecyclerView);
        assertEquals(Arrays.asList("All", "Sport", "Cinema"), texts(rows, R.id.tv_title));

        // Menu item 0 on Match, the first card of the Sport row, marks it as a favourite here,
        // while on a home favourites card the same index removes it.
        longPressAndPick(laidOut(rows.getChildAt(1).findViewById(R.id.recyclerView)).getChildAt(0), 0);
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("All", "Favourites", "Sport", "Cinema"), texts(rows, R.id.tv_title));
    }

    /**
     * Playing a movie adds a Recent Watch row after All in the movie tab and a movie row on home.
     * Turning on the hide switch and reloading home removes that row.
     */
    @Test
    public void aPlayedMovieJoinsTheRecentRowsOfItsTabAndOfHomeUnlessItsSwitchHidesThem() {
        store("movie");
        // Login type and active flag are set before the play click, which is expected to launch
        // the external player activity.
        AppPreferences.instance.setLoginType("xtream code m3u");
        AppPreferences.instance.setActive(true);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CategoryFragment.Companion.newInstance("movie")).commitNow();
        idle();
        RecyclerView rows = controller.get().findViewById(R.id.vRecyclerView);
        // The outer list is laid out to reach row 2, Cinema, and then its inner list is laid out
        // to reach its first card, Film.
        laidOut(laidOut(rows).getChildAt(2).findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertEquals(ExternalVideoPlayerActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // The new row appears only after the tab resumes.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("All", "Recent Watch", "Sport", "Cinema"), texts(rows, R.id.tv_title));
        assertEquals(Arrays.asList("Film"), texts(rows.getChildAt(1).findViewById(R.id.recyclerView), R.id.tv_title));

        // Home is kept as a reference so that reloadCategories can be called after the switch
        // changes, without hosting it again.
        HomeFragment home = HomeFragment.getInstance();
        RecyclerView homeRows = host(home).findViewById(R.id.rv_home);
        assertEquals(Arrays.asList("Recent Watch · movie"), texts(homeRows, R.id.tv_title));
        AppPreferences.instance.setHideRecentWatchMovie(true);
        home.reloadCategories();
        assertTrue(texts(homeRows, R.id.tv_title).isEmpty());
    }

    /**
     * In the dashboard sort, choice 2 orders the names Z to A with All among them, choice 1 orders
     * them A to Z, and choice 0 restores the stored order. The movie tab's rows follow the same
     * choices.
     */
    @Test
    public void theDashboardsSortOrdersTheCategoryListsAndDefaultBringsBackThePanelsOrder() {
        store("live");
        store("movie");
        Application app = RuntimeEnvironment.getApplication();
        // A real OpenVPNService binder is registered with the shadow application, so any bind to
        // that component from the dashboard receives it.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        AppPreferences.instance.setLiveType(true);
        AppSettings.currentPage = 0;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View screen = dashboard.getWindow().getDecorView();
        dashboard.findViewById(R.id.ll_live).performClick();
        idle();
        RecyclerView list = dashboard.findViewById(R.id.recyclerView_categories);
        assertEquals(Arrays.asList("All", "Sport", "Cinema"), texts(list, android.R.id.text1));

        // The first sort icon found anywhere in the window is used. Z to A gives Sport, Cinema,
        // All.
        sort(screen, 2);
        assertEquals(Arrays.asList("Sport", "Cinema", "All"), texts(list, android.R.id.text1));
        sort(screen, 0);
        assertEquals(Arrays.asList("All", "Sport", "Cinema"), texts(list, android.R.id.text1));
        // Three parents up from the list is a view that encloses it together with its own sort
        // icon. Sorting there with choice 1 gives A to Z.
        View categoryList = (View) list.getParent().getParent().getParent();
        sort(categoryList, 1);
        assertEquals(Arrays.asList("All", "Cinema", "Sport"), texts(list, android.R.id.text1));

        dashboard.findViewById(R.id.ll_movie).performClick();
        idle();
        RecyclerView rows = dashboard.findViewById(R.id.vRecyclerView);
        // After switching to movies, the same choices reorder the row list: choice 1 gives All,
        // Cinema, Sport, and choice 0 gives the stored order back.
        sort(screen, 1);
        assertEquals(Arrays.asList("All", "Cinema", "Sport"), texts(rows, R.id.tv_title));
        sort(screen, 0);
        assertEquals(Arrays.asList("All", "Sport", "Cinema"), texts(rows, R.id.tv_title));
    }

    /**
     * Clicks the first sort icon under the given view, then the list item at choice in the newest
     * dialog. It then idles so the reordered lists are delivered.
     */
    private static void sort(View screen, int choice) {
        screen.findViewById(R.id.iv_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(choice);
        idle();
    }

    /**
     * Parental control lists a type's categories as check rows, without All, and each row is
     * checked when its category is locked. Clicking a row toggles and stores its lock and sets the
     * result to OK.
     */
    @Test
    public void parentalControlShowsAndTogglesTheLocksOfATypesCategories() {
        store("movie");
        CategoryStore store = new CategoryStore(context());
        // Cinema is locked in advance, so its row must start checked.
        store.setCategoryLocked("movie", "2", true);
        ParentalControlActivity activity = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        activity.findViewById(R.id.btn_movies).performClick();
        idle();
        RecyclerView list = laidOut(activity.findViewById(R.id.recyclerView));

        CheckedTextView sport = (CheckedTextView) list.getChildAt(0);
        CheckedTextView cinema = (CheckedTextView) list.getChildAt(1);
        assertEquals(2, list.getChildCount());
        assertEquals("Sport", sport.getText().toString());
        assertFalse(sport.isChecked());
        assertTrue(cinema.isChecked());
        sport.performClick();
        cinema.performClick();
        assertTrue(store.isCategoryLocked("movie", "1", false));
        assertFalse(store.isCategoryLocked("movie", "2", false));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * With no PIN yet, the form saves from the new and confirm fields alone. The first movie
     * category is then locked, and a click on its stream shows a dialog instead of playing.
     */
    @Test
    public void theFirstParentalPinIsSetWithoutAnOldOneAndThenAskedFor() {
        store("movie");
        ParentalControlActivity parental = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        parental.findViewById(R.id.btn_password).performClick();
        idle();
        ((EditText) parental.findViewById(R.id.et_new_password)).setText("1234");
        ((EditText) parental.findViewById(R.id.et_confirm_password)).setText("1234");
        parental.findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals("Password updated", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        parental.findViewById(R.id.btn_movies).performClick();
        idle();
        // Child 0 is Sport, and the click locks it, as the parental test above shows.
        laidOut(parental.findViewById(R.id.recyclerView)).getChildAt(0).performClick();

        CategoryModel sport = category("1", "Sport");
        sport.setStreamType("movie");
        StreamWithCatActivity streams = Robolectric.buildActivity(StreamWithCatActivity.class,
                new Intent().putExtra("model", sport)).setup().get();
        idle();
        laidOut(streams.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The click must open a dialog and start no activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(streams).getNextStartedActivity());
    }

    /**
     * With PIN 1234 stored, each press reports the first empty field in the order old, new,
     * confirm. Once all are filled, a mismatch or a wrong old PIN is reported, and only a fully
     * correct form stores 5678.
     */
    @Test
    public void passwordFormChecksItsFieldsAndSavesTheNewPassword() {
        FragmentActivity activity = host(UpdatePasswordFragment.Companion.createInstance());
        EditText old = activity.findViewById(R.id.et_old_password);
        EditText fresh = activity.findViewById(R.id.et_new_password);
        EditText confirm = activity.findViewById(R.id.et_confirm_password);
        Button update = activity.findViewById(R.id.btn_positive);
        CategoryStore store = new CategoryStore(context());
        store.updateParentalPassword("1234");

        // The form has no cancel button and labels its action Update.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_negative).getVisibility());
        assertEquals("Update", update.getText().toString());
        update.performClick();
        assertEquals("Required", String.valueOf(old.getError()));

        old.setText("1234");
        update.performClick();
        assertEquals("Required", String.valueOf(fresh.getError()));
        fresh.setText("5678");
        update.performClick();
        assertEquals("Required", String.valueOf(confirm.getError()));
        confirm.setText("5679");
        update.performClick();
        assertEquals("The passwords do not match", String.valueOf(confirm.getError()));

        // A wrong old PIN with matching new fields is rejected, and the stored PIN stays 1234.
        old.setText("0000");
        confirm.setText("5678");
        update.performClick();
        assertEquals("Wrong password", String.valueOf(old.getError()));
        assertEquals("1234", store.getParentalPassword(""));

        old.setText("1234");
        update.performClick();
        idle();
        assertEquals("5678", store.getParentalPassword(""));
        assertEquals("Password updated", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}

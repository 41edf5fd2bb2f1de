package app.category;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppPreferences;
import app.database.StreamDatabase;

import com.squareup.picasso.Picasso;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** Data and hosting shared by the catalogue tests. */
public final class CatalogueTestSupport {
    private CatalogueTestSupport() {}

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Background loads run at once; their results arrive when the main looper idles. */
    public static void runTasksInline() {
        // Tasks run on the calling thread, so a load finishes inside the call that starts it. Only
        // the results it posts to the main thread wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stored lists kept per user, such as favourites, are read under this id.
        AppPreferences.instance.setUserId("1");
        AppUtils.refreshLists(context());
        try {
            // Picasso allows only one singleton per process, so a second set throws and the
            // instance already in place is kept.
            Picasso.setSingletonInstance(new Picasso.Builder(context()).build());
        } catch (IllegalStateException alreadySet) {
            // the library's provider sets it once per process, as here
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static CategoryModel category(String id, String name) {
        CategoryModel model = new CategoryModel();
        model.setCategoryId(id);
        model.setCategoryName(name);
        return model;
    }

    public static StreamDataModel stream(String id, String name, String categoryId, String type) {
        StreamDataModel model = new StreamDataModel();
        model.setStreamId(id);
        model.setName(name);
        model.setCategoryId(categoryId);
        model.setStreamType(type);
        return model;
    }

    /** Stores the categories of a type ("1" Sport, "2" Cinema) and a stream in each. */
    public static void store(String type) {
        StreamDatabase database = new StreamDatabase(context());
        // Categories "1" and "2" of the type; stream "11" lies in "1" and "21" in "2".
        database.insertCategories(Arrays.asList(category("1", "Sport"), category("2", "Cinema")), type, false);
        database.insertStreams(new ArrayList<>(Arrays.asList(stream("11", "Match", "1", type),
                stream("21", "Film", "2", type))), type, false);
    }

    /** Long-presses a stream card and taps the item at index of the menu shown at it. */
    public static void longPressAndPick(View card, int index) {
        card.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The long-press must have opened a popup menu. index counts its items from 0.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
        idle();
    }

    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once; idle() then delivers what its loads posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    /** The items of a list, laid out at phone size. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Without an explicit measure and layout the list has no children. This size makes
        // getChildCount cover every item these tests store.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}

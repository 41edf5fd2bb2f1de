/*
 * Checks the stream storage classes directly on Robolectric's application context, without any UI.
 * Small builders make streams whose number is parsed from the id, and categories with an id and a
 * name, while names() flattens a result for ordered comparison. The tests cover per-type storage
 * and readback and the category ids "-1", "-2" and "-3" in queries. They also cover per-user
 * favourites, reset, the storage switch, parental locks and the recent-watch list.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.player.myplayer.widget.media.PlayerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The id must be a decimal integer because it is parsed into the number, so "11" gives 11 and
     * a non-numeric id throws NumberFormatException. No stream type is set here, so any type seen
     * later comes from the table the stream is read from.
     */
    static StreamDataModel stream(String id, String name, String categoryId) {
        StreamDataModel model = new StreamDataModel();
        model.setStreamId(id);
        model.setName(name);
        model.setNum(Integer.valueOf(id));
        model.setCategoryId(categoryId);
        return model;
    }

    static CategoryModel category(String id, String name) {
        CategoryModel model = new CategoryModel();
        model.setCategoryId(id);
        model.setCategoryName(name);
        return model;
    }

    static List<String> names(List<StreamDataModel> streams) {
        List<String> names = new ArrayList<>();
        for (StreamDataModel stream : streams) {
            names.add(stream.getName());
        }
        return names;
    }

    /**
     * PlayerSettings.setDataBase is a static setting, and one test turns it off. Restoring it
     * after every test keeps later tests storing data.
     */
    @After
    public void switchStorageBackOn() {
        PlayerSettings.setDataBase(true);
    }

    /**
     * The same ids used in three types must not collide. Each type reads back its two categories
     * in insertion order with the type set, its streams per category, all three under "-1", and
     * only the first one when the count argument is 1.
     */
    @Test
    public void streamsAndCategoriesOfEachTypeAreStoredAndReadBack() {
        for (String type : new String[]{"live", "movie", "series"}) {
            StreamDatabase database = new StreamDatabase(context);
            database.insertCategories(Arrays.asList(category("1", type + " news"), category("2", type + " sport")), type, false);
            database.insertStreams(new ArrayList<>(Arrays.asList(stream("11", type + " a", "1"),
                    stream("12", type + " b", "2"), stream("13", type + " c", "1"))), type, false);

            List<CategoryModel> categories = database.queryCategories(type, type, true);
            assertEquals(2, categories.size());
            assertEquals(type + " sport", categories.get(1).getCategoryName());
            assertEquals(type, categories.get(1).getCategoryType());

            ArrayList<StreamDataModel> inCategory = database.queryStreams("1", type, type);
            assertEquals(Arrays.asList(type + " a", type + " c"), names(inCategory));
            assertEquals(type, inCategory.get(0).getStreamType());
            assertEquals(3, database.queryStreams("-1", type, type).size());
            assertEquals(Arrays.asList(type + " a"), names(database.getStreamsForCategory("1", type, 1, type)));
        }
        // Stream number 11 exists in all three types, but this lookup returns the live one. An
        // unknown number gives null.
        assertEquals("live a", new StreamDatabase(context).getLiveStreamByNumber("11").getName());
        assertNull(new StreamDatabase(context).getLiveStreamByNumber("99"));
    }

    /**
     * Category "5" holds two streams, "-1" counts all three, and "-2" counts and lists the one
     * stored with no category. hasStreams is false for another category id or another type.
     */
    @Test
    public void countsAndHasStreamsFollowTheCategory() {
        StreamDatabase database = new StreamDatabase(context);
        database.insertStreams(new ArrayList<>(Arrays.asList(stream("1", "a", "5"), stream("2", "b", "5"),
                stream("3", "no category", null))), "movie", false);

        assertEquals(2, database.countStreams("5", "movie", "movie"));
        assertEquals(3, database.countStreams("-1", "movie", "movie"));
        assertEquals(1, database.countStreams("-2", "movie", "movie"));
        assertEquals(Arrays.asList("no category"), names(database.queryStreams("-2", "movie", "movie")));
        assertTrue(database.hasStreams("5", "movie", "movie"));
        assertFalse(database.hasStreams("6", "movie", "movie"));
        assertFalse(database.hasStreams("5", "series", "series"));
    }

    /**
     * Favourites share one table, and "-3" lists those whose own stream type matches, only for the
     * current user id. deleteStreams reports one row removed.
     */
    @Test
    public void favouritesAreAddedListedPerUserAndTypeAndRemoved() {
        AppPreferences.instance.setUserId("7");
        StreamDatabase database = new StreamDatabase(context);
        StreamDataModel movie = stream("21", "film", "1");
        movie.setStreamType("movie");
        StreamDataModel channel = stream("22", "channel", "1");
        channel.setStreamType("live");
        database.insertStreams(new ArrayList<>(Arrays.asList(movie, channel)), "favourite", false);

        assertEquals(Arrays.asList("film"), names(database.queryStreams("-3", "favourite", "movie")));
        assertEquals(1, database.countStreams("-3", "favourite", "live"));
        assertTrue(database.streamExistsInTable(movie, "favourite"));

        AppPreferences.instance.setUserId("8");
        assertTrue(database.queryStreams("-3", "favourite", "movie").isEmpty());

        AppPreferences.instance.setUserId("7");
        assertEquals(1, database.deleteStreams("21", "movie", "favourite"));
        assertTrue(database.queryStreams("-3", "favourite", "movie").isEmpty());
        assertFalse(database.streamExistsInTable(movie, "favourite"));
    }

    /**
     * deletePlaylistCategory runs first on the same instance, and resetDatabase must still work
     * after it and leave the movie count at 0.
     */
    @Test
    public void resetEmptiesTheTablesAlsoAfterAnotherCallClosedTheHandle() {
        StreamDatabase database = new StreamDatabase(context);
        database.insertStreams(new ArrayList<>(Arrays.asList(stream("1", "a", "5"))), "movie", false);
        database.deletePlaylistCategory("5");

        database.resetDatabase();
        assertEquals(0, database.countStreams("-1", "movie", "movie"));
    }

    /**
     * With the switch off an insert keeps nothing, so reads are empty and counts are 0.
     */
    @Test
    public void theStorageSwitchEmptiesReadsAndKeepsNothing() {
        PlayerSettings.setDataBase(false);
        StreamDatabase database = new StreamDatabase(context);
        database.insertStreams(new ArrayList<>(Arrays.asList(stream("1", "a", "5"))), "live", false);

        assertTrue(database.queryStreams("5", "live", "live").isEmpty());
        assertEquals(0, database.countStreams("-1", "live", "live"));
    }

    /**
     * Before any PIN is stored the read returns "" here. updateParentalPassword reports one row,
     * and a fresh CategoryStore reads the PIN back.
     */
    @Test
    public void lockedCategoriesAreHiddenAndThePinIsKept() {
        CategoryStore store = new CategoryStore(context);
        assertEquals("", store.getParentalPassword(""));
        assertEquals(1, store.updateParentalPassword("1234"));
        assertEquals("1234", new CategoryStore(context).getParentalPassword(""));

        store.setCategoryLocked("live", "2", true);
        assertTrue(store.isCategoryLocked("live", "2", false));
        assertEquals("2", store.getLockedCategories("live", false).get(0).getCategoryId());

        StreamDatabase database = new StreamDatabase(context);
        database.insertCategories(Arrays.asList(category("1", "open"), category("2", "locked")), "live", false);
        database.insertStreams(new ArrayList<>(Arrays.asList(stream("1", "a", "1"), stream("2", "b", "2"))), "live", false);
        // With true the locked category is left out, and with false both are returned. Streams
        // under "-1" skip the locked category's stream until the hide-locked preference is turned
        // off.
        assertEquals(1, database.queryCategories("live", "live", true).size());
        assertEquals(2, database.queryCategories("live", "live", false).size());
        assertEquals(Arrays.asList("a"), names(database.queryStreams("-1", "live", "live")));

        AppPreferences.instance.setHideParentalLockedCat(false);
        assertEquals(2, database.queryStreams("-1", "live", "live").size());
    }

    /**
     * Inserting "first" again moves it back to the front without a duplicate, so live lists first
     * then second and counts 2. getLastPlayed gives the newest per type and null for a type with
     * nothing played, and removeById takes the stream out of every later check.
     */
    @Test
    public void recentWatchKeepsTheLastPlayedFirstPerType() {
        RecentWatchDb recent = new RecentWatchDb(context);
        recent.insert(stream("1", "first", "1"), "live");
        recent.insert(stream("2", "second", "1"), "live");
        recent.insert(stream("3", "film", "1"), "movie");
        recent.insert(stream("1", "first", "1"), "live");

        assertEquals(Arrays.asList("first", "second"), names(recent.getRecentStreams("live")));
        assertEquals(2, recent.getRecentWatchCount("live"));
        assertEquals("first", recent.getLastPlayed("live").getName());
        assertNull(recent.getLastPlayed("series"));
        assertTrue(recent.isRecent("2"));

        assertEquals(1, recent.removeById("2"));
        assertFalse(recent.isRecent("2"));
        assertEquals(Arrays.asList("first"), names(recent.getRecentStreams("live")));
    }
}

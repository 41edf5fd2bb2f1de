/*
 * Shows the streams of one stream type, filtered by a chosen category, with a category picker,
 * sort dialog, search box and, for live streams only, a grid/list toggle. onCreate wires the
 * listeners, reads the starting category and stream type from the intent, then starts a
 * StreamLoadTask that builds the category list off the main thread. When that succeeds,
 * onCategorySelected is called with the starting category, which starts a second task to query
 * that category's streams; its result goes to setupStreamAdapter, which picks the adapter. The
 * fields streams, categories, category and streamType are shared between these steps, written by
 * background tasks and read on the main thread.
 */
package com.zenvizo.xtreamproiptv.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.category.adapter.CategoryAdapter.CategoryClickListener;
import app.category.adapter.LiveStreamAdapter;
import app.category.adapter.StreamAdapter;
import app.listener.CategoryChangeListener;
import iptv.player.core.callbacks.DismissCallback;
import iptv.player.core.callbacks.StreamCallback;
import app.database.AppPreferences;
import app.database.RecentWatchDb;
import app.database.StreamDatabase;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.utils.AppSettings;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.CategoryActions;
import com.zenvizo.xtreamproiptv.utils.LiveStreamLauncher;
import com.zenvizo.xtreamproiptv.utils.StreamActions;
import com.zenvizo.xtreamproiptv.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StreamWithCatActivity extends BaseActivity {
    /**
     * Current category's streams; loadStreamsForCategory replaces this with each query result, and
     * the adapters are built from it.
     */
    @Nullable private ArrayList<StreamDataModel> streams;
    /**
     * Categories offered by the picker, built by loadCategories; besides real categories it can
     * hold entries with ids "-1" (all), "-2" (uncategorized), "-3" (favorites) and "-4" (recent).
     */
    @Nullable private ArrayList<CategoryModel> categories;
    /**
     * Whether the search box is open; the search icon's click listener flips it and branches on
     * it.
     */
    private boolean searchVisible;
    /**
     * Base column count from AppUtils; grid mode uses one more span than this value.
     */
    private int columnCount;
    @Nullable private StreamAdapter streamAdapter;
    @Nullable private LiveStreamAdapter liveAdapter;
    /**
     * Selected category: first taken from the intent extra "model", then replaced by each
     * onCategorySelected call.
     */
    @Nullable private CategoryModel category;
    /**
     * Stream type for every query here: the starting category's type, or "movie" when that is
     * null; an empty value makes readIntentExtras call onBackPressed.
     */
    @NotNull private String streamType = "";
    /**
     * These four labels are replaced with string resources in onCreate before the first load reads
     * them.
     */
    @NotNull private String recentWatchLabel = "Recent Watch";
    @NotNull private String favoritesLabel = "FAVORITES";
    @NotNull private String allLabel = "all";
    @NotNull private String uncategorizedLabel = "UnCategories";
    /**
     * True when the activity was started with the search action; onResume then leaves focus where
     * the opened search box put it.
     */
    private boolean fromSearchIntent;
    /**
     * Lazily created map from view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Shows either the list with its category bar or the "no data" layout, never both.
     */
    private final void setContentVisible(boolean visible) {
        if (visible) {
            LinearLayout noDataLayout = (LinearLayout)this.findViewCached(ResourceIds.noDataLayout);
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.GONE);
            }

            RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            LinearLayout categoryLayout = (LinearLayout)this.findViewCached(ResourceIds.categoryLayout);
            if (categoryLayout != null) {
                categoryLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the category bar also hides its click target, so the category picker cannot
            // be opened from this state.
            LinearLayout noDataLayout = (LinearLayout)this.findViewCached(ResourceIds.noDataLayout);
            if (noDataLayout != null) {
                noDataLayout.setVisibility(View.VISIBLE);
            }

            RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }

            LinearLayout categoryLayout = (LinearLayout)this.findViewCached(ResourceIds.categoryLayout);
            if (categoryLayout != null) {
                categoryLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs on the shared thread pool instead of the default serial executor, so it does not wait
     * behind other AsyncTasks; true builds the category list, false loads streams for the current
     * category.
     */
    private final void loadStreams(boolean loadCategories) {
        (new StreamWithCatActivity.StreamLoadTask(loadCategories)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Runs on a background thread from StreamLoadTask and returns true only when the query gave a
     * non-null, non-empty list. Favorites ("-3") and recent ("-4") use their own queries; any
     * other id, or a null category, goes to the generic query.
     */
    private final boolean loadStreamsForCategory() {
        ArrayList<StreamDataModel> list = this.streams;
        // Empties the list object from the previous load before the field is replaced by the new
        // query result.
        if (list != null) {
            list.clear();
        }

        String catId = this.category != null ? this.category.getCategoryId() : null;
        if (catId != null) {
            switch (catId) {
                case "-3":
                    // For favorites the second argument is "favourite" instead of the stream type,
                    // e.g. queryStreams("-3", "favourite", "live").
                    list = (new StreamDatabase(this)).queryStreams(this.category != null ? this.category.getCategoryId() : null, "favourite", this.streamType);
                    this.streams = list;
                    return !(list == null || list.isEmpty());
                case "-4":
                    list = (new RecentWatchDb(this)).getRecentStreams(this.streamType);
                    this.streams = list;
                    return !(list == null || list.isEmpty());
            }
        }

        // Generic query: category id, this activity's stream type, then the category's own stream
        // type.
        list = (new StreamDatabase(this)).queryStreams(this.category != null ? this.category.getCategoryId() : null, this.streamType, this.category != null ? this.category.getStreamType() : null);
        this.streams = list;
        return !(list == null || list.isEmpty());
    }

    private void showCategoryPicker() {
        // Does nothing until loadCategories has produced at least one entry.
        if ((this.categories == null || this.categories.isEmpty())) {
            return;
        }

        Intrinsics.checkNotNull(this.categories);
        CategoryActions.showCategoryDialog(this, categories, category, new CategoryClickListener() {
            @Override
            public void onCategoryClick(@NotNull CategoryModel model) {
                // A pick goes through onCategorySelected, which updates the title and reloads the
                // streams.
                onCategorySelected(model);
            }
        });
    }

    /**
     * Sets fromSearchIntent, category and streamType from the launching intent; onCreate still
     * runs its remaining setup after any onBackPressed call made here.
     */
    private final void readIntentExtras() {
        Intent intent = this.getIntent();
        String action = intent != null ? intent.getAction() : null;
        boolean isEmpty = true;
        boolean fromSearch;
        if (!(action == null || action.length() == 0)) {
            isEmpty = false;
        }

        // Opening the search box by clicking the icon works only because onCreate calls
        // setupSearch before this method, so the click listener is already set.
        if (!isEmpty && Intrinsics.areEqual(action, AppSettings.INSTANCE.getSearchAction())) {
            ImageView searchIcon = (ImageView)this.findViewCached(ResourceIds.searchIcon);
            if (searchIcon != null) {
                searchIcon.performClick();
            }

            fromSearch = true;
        } else {
            fromSearch = false;
        }

        this.fromSearchIntent = fromSearch;
        Intent modelIntent = this.getIntent();
        this.category = modelIntent != null ? (CategoryModel)modelIntent.getParcelableExtra("model") : null;
        // Without a category extra the activity backs out and streamType keeps its empty default.
        if (this.category == null) {
            this.onBackPressed();
            return;
        }

        String type;
        if (this.category != null) {
            String categoryType = this.category.getStreamType();
            if (categoryType != null) {
                type = categoryType;
                this.streamType = type;
                isEmpty = false;
                if (this.streamType != null) {
                    isEmpty = this.streamType.length() == 0;
                }

                if (isEmpty) {
                    this.onBackPressed();
                }

                return;
            }
        }

        // Fallback when the category has no stream type.
        type = "movie";
        this.streamType = type;
        isEmpty = false;
        if (this.streamType != null) {
            isEmpty = this.streamType.length() == 0;
        }

        if (isEmpty) {
            this.onBackPressed();
        }

    }

    /**
     * Grid mode uses columnCount + 1 spans, e.g. a column count of 4 gives a 5-span grid, on TV
     * and non-TV alike. List mode uses 2 columns on TV or tablet and 1 elsewhere.
     */
    private final void updateLayoutManager(boolean grid) {
        if (grid) {
            ((RecyclerView)this.findViewCached(ResourceIds.recyclerView)).removeAllViewsInLayout();
            // Clearing the recycled pool stops view holders made for the old layout from being
            // reused in the new one.
            RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
                if (pool != null) {
                    pool.clear();
                }
            }

            this.columnCount = AppUtils.getColumnCount(this);
            boolean isTv = AppUtils.isTv(this);
            RecyclerView listView;
            RecyclerView.LayoutManager manager;
            if (isTv) {
                listView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
                if (listView == null) {
                    return;
                }

                manager = new GridLayoutManager(this, this.columnCount + 1);
            } else {
                listView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
                if (listView == null) {
                    return;
                }

                manager = new GridLayoutManager(this, this.columnCount + 1);
            }

            listView.setLayoutManager(manager);
        } else {
            if (AppUtils.isTv(this) || AppUtils.isTablet(this)) {
                RecyclerView listView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
                if (listView != null) {
                    listView.setLayoutManager(new GridLayoutManager(this, 2));
                    return;
                }

                return;
            }

            RecyclerView listView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
            if (listView == null) {
                return;
            }

            listView.setLayoutManager(new GridLayoutManager(this, 1));
        }

    }

    /**
     * Used for live streams in list mode; with an empty stream list it changes nothing, leaving
     * the list hidden by onPreExecute.
     */
    private final void setupLiveAdapter() {
        ArrayList<StreamDataModel> list = this.streams;
        boolean isEmpty = true;
        if (list != null && !list.isEmpty()) {
            isEmpty = false;
        }

        if (!isEmpty) {
            this.setContentVisible(true);
            ArrayList<StreamDataModel> adapterList = this.streams;
            Intrinsics.checkNotNull(adapterList);
            CategoryModel selectedCategory = this.category;
            StreamCallback callback = new StreamCallback() {
                @Override
                public void onItemUpdated(@NotNull StreamDataModel model) {
                    StreamActions.INSTANCE.updateStream(StreamWithCatActivity.this, model, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                }

                @Override
                public void onStreamClick(@NotNull StreamDataModel models, @Nullable CategoryModel model, @NotNull ArrayList<StreamDataModel> lists, boolean isfromBackGround) {
                    // A tap starts playback only when the network is available and the preferences
                    // report active; otherwise it is ignored.
                    if (AppUtils.isNetworkAvailable() && AppPreferences.instance.getActive()) {
                        LiveStreamLauncher.launch(StreamWithCatActivity.this, models, model != null ? model.getCategoryId() : null, StreamWithCatActivity.this.getStreamType());
                    }

                }
            };
            this.liveAdapter = new LiveStreamAdapter(this, adapterList, null, selectedCategory, false, callback);
            ((RecyclerView)this.findViewCached(ResourceIds.recyclerView)).removeAllViewsInLayout();
            RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
                if (pool != null) {
                    pool.clear();
                }
            }

            RecyclerView listView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
            if (listView != null) {
                listView.setAdapter(this.liveAdapter);
            }

        }
    }

    /**
     * The text watcher and the icon's reset both send the query to the adapter setupStreamAdapter
     * uses: for "live", StreamAdapter in grid mode and LiveStreamAdapter in list mode; for every
     * other type, StreamAdapter. Text typed before any adapter exists is ignored.
     */
    private final void setupSearch() {
        EditText searchText = (EditText)this.findViewCached(ResourceIds.searchText);
        if (searchText != null) {
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(@NotNull Editable s) {
                }

                @Override
                public void beforeTextChanged(@NotNull CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(@NotNull CharSequence s, int start, int before, int count) {
                    // Must match the branch in setupStreamAdapter, or the filter would go to an
                    // adapter that is not attached to the list.
                    if (Intrinsics.areEqual(StreamWithCatActivity.this.getStreamType(), "live")) {
                        if (AppPreferences.instance.getLiveTypeGridList()) {
                            StreamAdapter adapter = StreamWithCatActivity.this.getStreamAdapter();
                            if (adapter != null) {
                                Filter filter = adapter.getFilter();
                                if (filter != null) {
                                    filter.filter(s.toString());
                                }

                                return;
                            }

                        } else {
                            LiveStreamAdapter adapter = StreamWithCatActivity.this.getLiveAdapter();
                            if (adapter != null) {
                                Filter filter = adapter.getFilter();
                                if (filter != null) {
                                    filter.filter(s.toString());
                                }

                                return;
                            }

                        }
                    } else {
                        StreamAdapter adapter = StreamWithCatActivity.this.getStreamAdapter();
                        if (adapter != null) {
                            Filter filter = adapter.getFilter();
                            if (filter != null) {
                                filter.filter(s.toString());
                            }
                        }

                    }
                }
            });
        }

        // The icon toggles the box: closing hides it and the keyboard, sends an empty query and
        // returns focus to the icon; opening clears the text, shows the box and focuses it.
        ImageView searchIcon = (ImageView)this.findViewCached(ResourceIds.searchIcon);
        if (searchIcon != null) {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (StreamWithCatActivity.this.isSearchVisible()) {
                        StreamWithCatActivity.this.setSearchVisible(!StreamWithCatActivity.this.isSearchVisible());
                        AppUtils.hideKeyboard(StreamWithCatActivity.this, view);
                        EditText editText = (EditText)StreamWithCatActivity.this.findViewCached(ResourceIds.searchText);
                        if (editText != null) {
                            editText.setVisibility(View.GONE);
                        }

                        // Sends an empty query to the same adapter the text watcher targets.
                        if (Intrinsics.areEqual(StreamWithCatActivity.this.getStreamType(), "live")) {
                            if (AppPreferences.instance.getLiveTypeGridList()) {
                                StreamAdapter adapter = StreamWithCatActivity.this.getStreamAdapter();
                                if (adapter != null) {
                                    Filter filter = adapter.getFilter();
                                    if (filter != null) {
                                        filter.filter("");
                                    }
                                }
                            } else {
                                LiveStreamAdapter adapter = StreamWithCatActivity.this.getLiveAdapter();
                                if (adapter != null) {
                                    Filter filter = adapter.getFilter();
                                    if (filter != null) {
                                        filter.filter("");
                                    }
                                }
                            }
                        } else {
                            StreamAdapter adapter = StreamWithCatActivity.this.getStreamAdapter();
                            if (adapter != null) {
                                Filter filter = adapter.getFilter();
                                if (filter != null) {
                                    filter.filter("");
                                }
                            }
                        }

                        // Focus returns to the icon so key navigation goes on from the toolbar
                        // after the box disappears.
                        ImageView icon = (ImageView)StreamWithCatActivity.this.findViewCached(ResourceIds.searchIcon);
                        if (icon != null) {
                            icon.requestFocus();
                        }

                        icon = (ImageView)StreamWithCatActivity.this.findViewCached(ResourceIds.searchIcon);
                        if (icon != null) {
                            icon.requestFocusFromTouch();
                        }

                        icon = (ImageView)StreamWithCatActivity.this.findViewCached(ResourceIds.searchIcon);
                        if (icon != null) {
                            icon.setImageDrawable(ContextCompat.getDrawable(StreamWithCatActivity.this, R.drawable.ic_search));
                        }
                    } else {
                        StreamWithCatActivity.this.setSearchVisible(!StreamWithCatActivity.this.isSearchVisible());
                        EditText editText = (EditText)StreamWithCatActivity.this.findViewCached(ResourceIds.searchText);
                        if (editText != null) {
                            // setText fires the text watcher, so this also sends an empty query to
                            // the active adapter.
                            editText.setText("");
                        }

                        ImageView icon = (ImageView)StreamWithCatActivity.this.findViewCached(ResourceIds.searchIcon);
                        if (icon != null) {
                            icon.setImageDrawable(ContextCompat.getDrawable(StreamWithCatActivity.this, R.drawable.ic_cancel));
                        }

                        editText = (EditText)StreamWithCatActivity.this.findViewCached(ResourceIds.searchText);
                        if (editText != null) {
                            editText.setVisibility(View.VISIBLE);
                        }

                        editText = (EditText)StreamWithCatActivity.this.findViewCached(ResourceIds.searchText);
                        if (editText != null) {
                            editText.setFocusable(true);
                        }

                        editText = (EditText)StreamWithCatActivity.this.findViewCached(ResourceIds.searchText);
                        if (editText != null) {
                            editText.requestFocus();
                        }

                        icon = (ImageView)StreamWithCatActivity.this.findViewCached(ResourceIds.searchIcon);
                        if (icon != null) {
                            // Pressing down from the icon moves focus into the search box.
                            icon.setNextFocusDownId(R.id.et_searchText);
                        }

                        editText = (EditText)StreamWithCatActivity.this.findViewCached(ResourceIds.searchText);
                        if (editText != null) {
                            editText.requestFocusFromTouch();
                        }
                    }
                }
            });
        }

    }

    /**
     * Read by the search icon's listener to decide whether a click opens or closes the box.
     */
    public final boolean isSearchVisible() {
        return this.searchVisible;
    }

    public final void setSearchVisible(boolean visible) {
        this.searchVisible = visible;
    }

    /**
     * After the sort order changes only the stream list is reloaded; the categories and the
     * selected category stay.
     */
    private final void showSortDialog() {
        CategoryActions.showSortDialog(this, this.streamType, new CategoryChangeListener() {
            @Override
            public void onChanged() {
                StreamWithCatActivity.this.loadStreams(false);
            }
        });
    }

    /**
     * Chooses the adapter for the loaded streams: LiveStreamAdapter for live streams in list mode,
     * otherwise a StreamAdapter given the stream type and selected category id. With no streams
     * loaded it does nothing.
     */
    private final void setupStreamAdapter() {
        ArrayList<StreamDataModel> list;
        if (Intrinsics.areEqual(this.streamType, "live") && !AppPreferences.instance.getLiveTypeGridList()) {
            this.setupLiveAdapter();
        } else {
            list = this.streams;
            boolean isEmpty = true;
            if (list != null && !list.isEmpty()) {
                isEmpty = false;
            }

            if (!isEmpty) {
                this.setContentVisible(true);
                list = this.streams;
                Intrinsics.checkNotNull(list);
                String type = this.streamType;
                CategoryModel selectedCategory = this.category;
                String catId = selectedCategory != null ? selectedCategory.getCategoryId() : null;
                // Progress and refresh events are ignored; only item updates are acted on.
                StreamAdapter.AdapterCallback callback = new StreamAdapter.AdapterCallback() {
                    @Override
                    public void onProgressChanged(int progress) {
                    }

                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onItemUpdated(@NotNull StreamDataModel model) {
                        StreamActions.INSTANCE.updateStream(StreamWithCatActivity.this, model, new DismissCallback() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                    }
                };
                this.streamAdapter = new StreamAdapter(list, this, type, catId, true, callback);
                ((RecyclerView)this.findViewCached(ResourceIds.recyclerView)).removeAllViewsInLayout();
                RecyclerView recyclerView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
                if (recyclerView != null) {
                    RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
                    if (pool != null) {
                        pool.clear();
                    }
                }

                RecyclerView listView = (RecyclerView)this.findViewCached(ResourceIds.recyclerView);
                if (listView != null) {
                    listView.setAdapter(this.streamAdapter);
                }

            }
        }
    }

    /**
     * Live streams show the toggle icon and use the stored grid/list preference; every other type
     * uses the grid with the icon hidden. Each call sets the click listener again, replacing the
     * previous one.
     */
    private final void setupViewToggle() {
        if (Intrinsics.areEqual(this.streamType, "live")) {
            ImageView toggleIcon = (ImageView)this.findViewCached(ResourceIds.viewTypeIcon);
            if (toggleIcon != null) {
                toggleIcon.setVisibility(View.VISIBLE);
            }

            if (AppPreferences.instance.getLiveTypeGridList()) {
                ImageView icon = (ImageView)this.findViewCached(ResourceIds.viewTypeIcon);
                if (icon != null) {
                    icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_grid_view));
                }

                this.updateLayoutManager(true);
            } else {
                this.updateLayoutManager(false);
                ImageView icon = (ImageView)this.findViewCached(ResourceIds.viewTypeIcon);
                if (icon != null) {
                    icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_list_view));
                }
            }
        } else {
            this.updateLayoutManager(true);
            ImageView toggleIcon = (ImageView)this.findViewCached(ResourceIds.viewTypeIcon);
            if (toggleIcon != null) {
                toggleIcon.setVisibility(View.GONE);
            }
        }

        ImageView toggleIcon = (ImageView)this.findViewCached(ResourceIds.viewTypeIcon);
        if (toggleIcon != null) {
            toggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // updateLayoutManager does not read the preference, so its order against the
                    // setter does not matter; the preference must be saved before setupViewToggle
                    // below, which reads it to pick the icon.
                    AppPreferences preferences = AppPreferences.instance;
                    if (preferences.getLiveTypeGridList()) {
                        preferences.setLiveTypeGridList(false);
                        StreamWithCatActivity.this.updateLayoutManager(false);
                    } else {
                        StreamWithCatActivity.this.updateLayoutManager(true);
                        preferences.setLiveTypeGridList(true);
                    }

                    // Refreshes the icon (and applies the layout manager a second time), then
                    // rebuilds the list with the adapter that matches the new mode.
                    StreamWithCatActivity.this.setupViewToggle();
                    StreamWithCatActivity.this.setupStreamAdapter();
                }
            });
        }

    }

    /**
     * Runs on a background thread. Keeps only categories that have streams, adds uncategorized at
     * the end, then puts special entries at the front; success means at least one real or
     * uncategorized category was found, even if later filtering empties the list. Any exception is
     * printed and gives false.
     */
    private final boolean loadCategories() {
        boolean isSuccess = false;

        try {
            this.categories = new ArrayList<>();
            StreamDatabase database = new StreamDatabase(this);
            ArrayList<CategoryModel> catList = database.queryCategories(this.streamType != null ? this.streamType : "", this.streamType, true);
            boolean isEmpty = true;
            if (catList != null && !catList.isEmpty()) {
                isEmpty = false;
            }

            if (!isEmpty) {
                for (CategoryModel categoryModel : catList) {
                    // Each category costs one hasStreams query against a new StreamDatabase.
                    if ((new StreamDatabase(this)).hasStreams(categoryModel.getCategoryId(), this.streamType, this.streamType)) {
                        ArrayList<CategoryModel> list = this.categories;
                        if (list != null) {
                            list.add(categoryModel);
                        }
                    }
                }
            }

            // Uncategorized ("-2") goes last and only when it has streams of this type.
            if ((new StreamDatabase(this)).hasStreams("-2", this.streamType, this.streamType)) {
                CategoryModel noCat = new CategoryModel();
                noCat.setCategoryName(this.uncategorizedLabel);
                noCat.setCategoryId("-2");
                ArrayList<CategoryModel> list = this.categories;
                if (list != null) {
                    list.add(noCat);
                }
            }

            // Checked before favorites, all and recent are added, so a type with favorites but no
            // categories still counts as failed.
            isEmpty = true;
            if (this.categories != null && !this.categories.isEmpty()) {
                isEmpty = false;
            }

            if (!isEmpty) {
                String type = this.streamType;
                if (type.equals("series") || type.equals("live") || type.equals("movie")) {
                    // Parental-locked categories are removed before favorites is added, so that
                    // entry is never filtered out here.
                    if (AppPreferences.instance.getHideParentalLockedCat()) {
                        Intrinsics.checkNotNull(this.categories);
                        this.categories = AppUtils.filterCategories(this, this.categories, this.streamType, false);
                    }

                    if ((new StreamDatabase(this)).hasStreams("-3", "favourite", this.streamType)) {
                        CategoryModel favorites = new CategoryModel();
                        favorites.setCategoryName(this.favoritesLabel);
                        favorites.setCategoryId("-3");
                        ArrayList<CategoryModel> list = this.categories;
                        if (list != null) {
                            // Favorites goes to index 0 first; "all" is inserted at 0 after it,
                            // pushing favorites to second place.
                            list.add(0, favorites);
                        }
                    }
                }

                CategoryModel allCategory = new CategoryModel();
                allCategory.setCategoryName(this.allLabel);
                allCategory.setCategoryId("-1");
                allCategory.setStreamType(this.streamType);
                ArrayList<CategoryModel> list;
                // Each of series, live and movie has its own preference to hide "all"; tv_archive
                // shares the live one, and any other type gets "all" unconditionally.
                switch (this.streamType) {
                    case "series":
                        list = this.categories;
                        if (!AppPreferences.instance.getHideAllSeriesCat() && list != null) {
                            list.add(0, allCategory);
                        }
                        break;
                    case "live":
                    case "tv_archive":
                        list = this.categories;
                        if (!AppPreferences.instance.getHideAllLiveCat() && list != null) {
                            list.add(0, allCategory);
                        }
                        break;
                    case "movie":
                        list = this.categories;
                        if (!AppPreferences.instance.getHideAllMovieCat() && list != null) {
                            list.add(0, allCategory);
                        }
                        break;
                    default:
                        list = this.categories;
                        if (list != null) {
                            list.add(0, allCategory);
                        }
                }

                // Recent goes at index 1, or first when the filters above left the list empty.
                if ((Intrinsics.areEqual(this.streamType, "live") || Intrinsics.areEqual(this.streamType, "movie")) && (new RecentWatchDb(this)).getRecentWatchCount(this.streamType) > 0) {
                    CategoryModel recent = new CategoryModel();
                    recent.setCategoryName(this.recentWatchLabel);
                    recent.setCategoryId("-4");
                    recent.setStreamType(this.streamType);
                    ArrayList<CategoryModel> recentList = this.categories;
                    if (recentList != null) {
                        // Example: [all, favorites, c1, uncategorized] becomes [all, recent,
                        // favorites, c1, uncategorized]; if "all" was hidden, recent lands after
                        // favorites.
                        recentList.add(Math.min(1, recentList.size()), recent);
                    }
                }

                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Inner class holding the activity; the constructor flag picks which load runs and what
     * onPostExecute does with the result.
     */
    @SuppressLint({"StaticFieldLeak"})
    private final class StreamLoadTask extends AsyncTask<Void, Void, Boolean> {
        private final boolean loadingCategories;

        public StreamLoadTask(boolean loadCategories) {
            this.loadingCategories = loadCategories;
        }

        @NotNull
        @Override
        protected Boolean doInBackground(@NotNull Void... voids) {
            // Both methods run here off the main thread and write the activity's fields directly.
            return this.loadingCategories ? StreamWithCatActivity.this.loadCategories() : StreamWithCatActivity.this.loadStreamsForCategory();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            View progressView = StreamWithCatActivity.this.findViewCached(ResourceIds.progressView);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            // A failed category load switches to the "no data" layout; a failed stream load shows
            // it over the hidden list and keeps the category bar, so another category can be picked.
            if (result) {
                // The starting category from the intent is selected once categories exist;
                // onCategorySelected then starts a second task that loads its streams.
                if (this.loadingCategories) {
                    StreamWithCatActivity.this.setContentVisible(true);
                    CategoryModel selectedCategory = StreamWithCatActivity.this.getCategory();
                    StreamWithCatActivity.this.onCategorySelected(selectedCategory);
                } else {
                    // Stream loads end here with a non-empty list, so the adapter setup makes the
                    // list visible again.
                    StreamWithCatActivity.this.setupStreamAdapter();
                }
            } else if (this.loadingCategories) {
                StreamWithCatActivity.this.setContentVisible(false);
            } else {
                StreamWithCatActivity.this.findViewCached(ResourceIds.noDataLayout).setVisibility(View.VISIBLE);
            }

        }

        // Hides the list and shows progress; the list only reappears through
        // setContentVisible(true) after a load that produced items.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RecyclerView recyclerView = (RecyclerView)StreamWithCatActivity.this.findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }

            View progressView = StreamWithCatActivity.this.findViewCached(ResourceIds.progressView);
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Nullable
    public final StreamAdapter getStreamAdapter() {
        return this.streamAdapter;
    }

    @Nullable
    public final LiveStreamAdapter getLiveAdapter() {
        return this.liveAdapter;
    }

    @Nullable
    public final CategoryModel getCategory() {
        return this.category;
    }

    @NotNull
    public final String getStreamType() {
        return this.streamType;
    }

    /**
     * Lookups go through findViewById once per id; a null result is stored, but the next get
     * returns null again, so that id is looked up anew each time.
     */
    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Order matters: labels are set before loadStreams(true) reads them, setupSearch comes before
     * readIntentExtras so its icon click has a listener, and setupViewToggle runs after streamType
     * is known.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        ThemeUtils.applyTheme(this);
        this.setContentView(R.layout.activity_stream_with_categories);
        // The subtitle line is not used on this screen.
        TextView subtitleText = (TextView)this.findViewCached(ResourceIds.subtitleText);
        if (subtitleText != null) {
            subtitleText.setVisibility(View.GONE);
        }

        LinearLayout categoryLayout = (LinearLayout)this.findViewCached(ResourceIds.categoryLayout);
        if (categoryLayout != null) {
            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    StreamWithCatActivity.this.showCategoryPicker();
                }
            });
        }

        ImageView sortIcon = (ImageView)this.findViewCached(ResourceIds.sortIcon);
        if (sortIcon != null) {
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    StreamWithCatActivity.this.showSortDialog();
                }
            });
        }

        ImageView backIcon = (ImageView)this.findViewCached(ResourceIds.backIcon);
        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    StreamWithCatActivity.this.onBackPressed();
                }
            });
        }

        this.recentWatchLabel = this.getString(R.string.recent_watch);
        this.favoritesLabel = this.getString(R.string.favorites);
        this.allLabel = this.getString(R.string.all);
        this.uncategorizedLabel = this.getString(R.string.uncategories);
        this.setupSearch();
        this.readIntentExtras();
        this.setupViewToggle();
        this.loadStreams(true);
        if (!AppUtils.isTv(this)) {
            // The banner is only set up on non-TV devices.
            this.setupBanner((RelativeLayout)this.findViewCached(ResourceIds.bannerLayout));
        }

    }

    /**
     * Puts focus on the back icon for key navigation, except after a search launch, where focus
     * stays on the opened search box.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.fromSearchIntent) {
            ImageView backIcon = (ImageView)this.findViewCached(ResourceIds.backIcon);
            if (backIcon != null) {
                backIcon.requestFocus();
            }

            backIcon = (ImageView)this.findViewCached(ResourceIds.backIcon);
            if (backIcon != null) {
                backIcon.requestFocusFromTouch();
            }

        }
    }

    /**
     * Entry point for both the starting category and picker choices; null is ignored. Sets the
     * title, using an empty string when the name is null, and reloads that category's streams.
     */
    public final void onCategorySelected(@Nullable CategoryModel selectedCategory) {
        if (selectedCategory != null) {
            this.category = selectedCategory;
            TextView categoryTitle = (TextView)this.findViewCached(ResourceIds.categoryTitle);
            if (categoryTitle != null) {
                String title = null;
                if (this.category != null) {
                    title = this.category.getCategoryName();
                }

                if (title == null) {
                    title = "";
                }

                categoryTitle.setText(title);
            }

            this.loadStreams(false);
        }
    }
}

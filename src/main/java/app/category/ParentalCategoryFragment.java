/*
 * Shows the stream categories of one content type on a parental-control screen and marks the ones
 * already locked. The type comes from the argument bundle that Factory.newInstance sets and
 * onCreate reads. onViewCreated starts LoadCategoriesTask: its onPreExecute shows the progress
 * view, its background step runs loadCategories to fill the categories field, and its result step
 * either calls showCategories or shows the empty view. showCategories builds the adapter and picks
 * an entry animation from a stored preference. Views are looked up through findViewCached, whose
 * map is emptied in onDestroyView.
 */
package app.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.adapter.ParentalCategoryAdapter;
import app.database.AppPreferences;
import app.database.CategoryStore;
import app.database.StreamDatabase;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParentalCategoryFragment extends Fragment {
    /**
     * Single shared Factory, whose newInstance builds a fragment with the type argument that
     * onCreate reads.
     */
    @NotNull
    public static final Factory FACTORY = new Factory(null);
    /**
     * Maps a view id, boxed as an Integer, to the View found under the current root view; it is
     * created lazily in findViewCached.
     */
    private HashMap viewCache;
    /**
     * Written only by loadCategories on the background thread, and only with a non-empty list, so
     * a load that finds nothing keeps the previous list; showCategories reads it on the main
     * thread.
     */
    private ArrayList<CategoryModel> categories;
    /**
     * Rebuilt on every showCategories call and possibly wrapped in animation adapters before it is
     * attached.
     */
    private ParentalCategoryAdapter adapter;

    /**
     * Passed as both type arguments of the database queries and to the adapter; stays empty when
     * there are no arguments or the value is null.
     */
    @NotNull
    private String type = "";

    /**
     * Each instance runs one load: onPreExecute on the main thread, then doInBackground on a pool
     * thread, then onPostExecute back on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private final class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {
        public LoadCategoriesTask() {
        }

        @Override
        protected @NotNull
        Boolean doInBackground(@NotNull Void... voids) {
            Intrinsics.checkNotNullParameter(voids, "voids");
            // True only when at least one category was found and stored in the categories field.
            return ParentalCategoryFragment.this.loadCategories();
        }

        /**
         * The progress view is hidden in both outcomes; on success showCategories sets the list
         * visibility, otherwise the empty view is shown and the list hidden.
         */
        protected void showResult(boolean loaded) {
            super.onPostExecute(Boolean.valueOf(loaded));
            View view = ParentalCategoryFragment.this.findViewCached(ResourceIds.progressView);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (loaded) {
                ParentalCategoryFragment.this.showCategories();
                return;
            }
            View emptyView = ParentalCategoryFragment.this.findViewCached(ResourceIds.emptyView);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            RecyclerView recyclerView = (RecyclerView) ParentalCategoryFragment.this.findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            // Passing loaded to showResult unboxes it, so the result must not be null;
            // doInBackground boxes a primitive boolean, so it never is.
            showResult(loaded);
        }

        /**
         * The user sees only the progress view while a load is running, including on a reload
         * after an earlier result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View emptyView = ParentalCategoryFragment.this.findViewCached(ResourceIds.emptyView);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            RecyclerView recyclerView = (RecyclerView) ParentalCategoryFragment.this.findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            View progressView = ParentalCategoryFragment.this.findViewCached(ResourceIds.progressView);
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on a background thread and fills a new list, handed to this.categories when at least
     * one category with streams was found; returns true only then.
     */
    private final boolean loadCategories() {
        ArrayList<CategoryModel> categoryList;
        try {
            // Without an attached context no database can be opened, so the load reports failure
            // and the field is kept as it was.
            if (getContext() == null) {
                return false;
            }
            // The list is filled here and handed to this.categories only when complete, so a
            // second load running at the same time fills its own list.
            categoryList = new ArrayList<>();
            // The type fills both type parameters, as in the hasStreams calls below.
            ArrayList<CategoryModel> queryCategories = new StreamDatabase(getContext()).queryCategories(this.type, this.type, false);
            if (!(queryCategories == null || queryCategories.isEmpty())) {
                Iterator<CategoryModel> iterator = queryCategories.iterator();
                while (iterator.hasNext()) {
                    CategoryModel category = iterator.next();
                    // A category is kept only if it has streams of this type, so ten categories of
                    // which three have streams give three entries; a new StreamDatabase is built
                    // for each check.
                    if (new StreamDatabase(getContext()).hasStreams(category.getCategoryId(), this.type, this.type)) {
                        categoryList.add(category);
                    }
                }
            }
            // "-2" holds the streams without a category
            if (new StreamDatabase(getContext()).hasStreams("-2", this.type, this.type)) {
                // This entry is added after the real categories, so when present it is always
                // last.
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategoryName("UnCategories");
                categoryModel.setCategoryId("-2");
                ArrayList<CategoryModel> uncategorizedTarget = categoryList;
                if (uncategorizedTarget != null) {
                    uncategorizedTarget.add(categoryModel);
                }
            }
            ArrayList<CategoryModel> loadedCategories = categoryList;
            // When neither a real category nor the "-2" entry has streams, the method returns
            // false before reading locked state or writing the field.
            if (loadedCategories == null || loadedCategories.isEmpty()) {
                return false;
            }
            Context context = getContext();
            Intrinsics.checkNotNull(context);
            CategoryStore categoryStore = new CategoryStore(context);
            // Each locked id is compared with every category id and each match is flagged, so a
            // duplicate id only sets the same flag again; the work grows with locked count times
            // category count.
            ArrayList<CategoryModel> lockedCategories = categoryStore.getLockedCategories(this.type, false);
            if (!(lockedCategories == null || lockedCategories.isEmpty())) {
                Iterator<CategoryModel> lockedIterator = lockedCategories.iterator();
                while (lockedIterator.hasNext()) {
                    CategoryModel locked = lockedIterator.next();
                    ArrayList<CategoryModel> currentCategories = categoryList;
                    Intrinsics.checkNotNull(currentCategories);
                    Iterator<CategoryModel> categoryIterator = currentCategories.iterator();
                    while (categoryIterator.hasNext()) {
                        CategoryModel category = categoryIterator.next();
                        if (Intrinsics.areEqual(locked.getCategoryId(), category.getCategoryId())) {
                            category.setLocked(true);
                        }
                    }
                }
            }
            // The field is written only here, with a list known to be non-empty, so the method
            // returns true.
            ArrayList<CategoryModel> resultCategories = this.categories = categoryList;
            return !(resultCategories == null || resultCategories.isEmpty());
        } catch (Exception e) {
            // Any exception during the queries is printed and becomes a false result, which makes
            // the task show the empty view.
            e.printStackTrace();
            return false;
        }
    }

    private final void startLoading() {
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public final void showCategories() {
        // With no attached context nothing changes, so the views stay as the task left them, with
        // progress hidden.
        if (getContext() == null) {
            return;
        }
        ArrayList<CategoryModel> currentCategories = this.categories;
        boolean isEmpty = true;
        if (!(currentCategories == null || currentCategories.isEmpty())) {
            isEmpty = false;
        }
        // A null or empty list shows the empty view and hides the list without rebuilding the
        // adapter.
        if (isEmpty) {
            View emptyView = findViewCached(ResourceIds.emptyView);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            RecyclerView recyclerView = (RecyclerView) findViewCached(ResourceIds.recyclerView);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        View emptyView = findViewCached(ResourceIds.emptyView);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        RecyclerView listView = (RecyclerView) findViewCached(ResourceIds.recyclerView);
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        ArrayList<CategoryModel> adapterCategories = this.categories;
        Intrinsics.checkNotNull(adapterCategories);
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // The adapter gets the same list object as the field, so the locked flags set in
        // loadCategories reach the rows.
        this.adapter = new ParentalCategoryAdapter(adapterCategories, context, this.type);
        // This slide-up animator with overshoot applies to item changes whatever entry animation
        // is chosen below.
        jp.wasabeef.recyclerview.animators.SlideInUpAnimator itemAnimator = new jp.wasabeef.recyclerview.animators.SlideInUpAnimator(new OvershootInterpolator());
        RecyclerView animatedList = (RecyclerView) findViewCached(ResourceIds.recyclerView);
        if (animatedList != null) {
            animatedList.setItemAnimator(itemAnimator);
        }
        // A switch on a String needs a non-null value. Each slide name wraps the adapter in the
        // matching slide adapter with setFirstOnly(false), so rows animate each time they are
        // bound, not just the first time; for example "SlideInLeft" gives a
        // SlideInLeftAnimationAdapter inside an AlphaInAnimationAdapter.
        String animation = AppPreferences.instance.getMovieCatAnimation();
        switch (animation) {
            case "SlideInBottom": {
                ParentalCategoryAdapter currentAdapter = this.adapter;
                jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter bottomAdapter = new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(currentAdapter);
                // 1000 is passed to setDuration on each wrapped adapter, the same value for all three
                // slide styles.
                bottomAdapter.setDuration(1000);
                bottomAdapter.setFirstOnly(false);
                RecyclerView recyclerView = (RecyclerView) findViewCached(ResourceIds.recyclerView);
                if (recyclerView != null) {
                    // The animated adapter is wrapped once more in AlphaInAnimationAdapter before being
                    // attached.
                    recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(bottomAdapter));
                    return;
                }
                return;
            }
            case "SlideInLeft": {
                ParentalCategoryAdapter currentAdapter = this.adapter;
                jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter leftAdapter = new jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter(currentAdapter);
                leftAdapter.setDuration(1000);
                leftAdapter.setFirstOnly(false);
                RecyclerView recyclerView = (RecyclerView) findViewCached(ResourceIds.recyclerView);
                if (recyclerView != null) {
                    recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(leftAdapter));
                    return;
                }
                return;
            }
            case "SlideInRight": {
                ParentalCategoryAdapter currentAdapter = this.adapter;
                jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter rightAdapter = new jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter(currentAdapter);
                rightAdapter.setDuration(1000);
                rightAdapter.setFirstOnly(false);
                RecyclerView recyclerView = (RecyclerView) findViewCached(ResourceIds.recyclerView);
                if (recyclerView != null) {
                    recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(rightAdapter));
                    return;
                }
                return;
            }
        }
        // Any value other than the three names attaches the plain adapter with no entry animation.
        RecyclerView recyclerView = (RecyclerView) findViewCached(ResourceIds.recyclerView);
        if (recyclerView != null) {
            recyclerView.setAdapter(this.adapter);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Loading starts only once the view exists, so the lookups in onPreExecute find the
        // progress, empty and list views; each new view starts a fresh load.
        startLoading();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // With no arguments, type keeps its empty default.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String type = arguments.getString("type");
            this.type = type == null ? "" : type;
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(com.p2p.deviptvp2p.R.layout.fragment_parental_category, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the hierarchy just torn down; after clearing, the next lookup
        // finds them again under the new root.
        clearViewCache();
    }

    /**
     * Static forwarder that runs loadCategories on the given fragment and adds no logic of its
     * own.
     */
    public static final boolean access$loadCategories(ParentalCategoryFragment parentalCategoryFragment) {
        return parentalCategoryFragment.loadCategories();
    }

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A miss here can mean either no entry or a stored null.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        // Before onCreateView or after the view is destroyed there is no root, so null is returned
        // and nothing is cached.
        if (rootView == null) {
            return null;
        }
        View foundView = rootView.findViewById(id);
        // The result is stored even when findViewById returned null; since get then returns null
        // too, that id is searched again on the next call.
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    /**
     * FACTORY is built through the marker constructor with null, which just calls the private
     * constructor.
     */
    public static final class Factory {
        private Factory() {
        }

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final @NotNull
        ParentalCategoryFragment newInstance(@NotNull String type) {
            Intrinsics.checkNotNullParameter(type, "type");
            ParentalCategoryFragment parentalCategoryFragment = new ParentalCategoryFragment();
            Bundle bundle = new Bundle();
            // The key must match the one onCreate reads, so newInstance(t) leaves the fragment
            // with type equal to t.
            bundle.putString("type", type);
            parentalCategoryFragment.setArguments(bundle);
            return parentalCategoryFragment;
        }
    }
}

/*
 * Shows the categories of one content type (movie, live or series) and lets the user open a
 * category, search, sort or refresh them. onCreate reads the type from saved state or arguments.
 * onViewCreated sets up the listeners and layout, reads the localized labels and starts
 * LoadCategoriesTask. The task fills the categories field on a worker thread, and its post step
 * calls showCategories, which builds the adapter and an optional animation wrapper. The companion
 * keeps the most recently created fragment in a static field.
 */
package app.category

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.AccessCallback
import app.listener.CategoryChangeListener
import app.category.adapter.CategoryAdapter
import app.database.AppPreferences
import app.database.StreamSql
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.CategoryActions
import com.zenvizo.xtreamproiptv.utils.CategoryLoader
import com.zenvizo.xtreamproiptv.utils.animations.Transformations.GifImageView
import com.zenvizo.xtreamproiptv.utils.cache.LiveCategoryCache
import com.zenvizo.xtreamproiptv.utils.cache.MovieCategoryCache
import com.zenvizo.xtreamproiptv.utils.cache.SeriesCategoryCache
import jp.wasabeef.recyclerview.adapters.*

class OnlyCategoryFragment : Fragment(), View.OnClickListener, CategoryAdapter.CategoryClickListener {
    // Only "live", "live_category", "series" and "series_category" are matched by name elsewhere;
    // refreshCategories treats any other value as movie.
    var contentType: String = "movie"
        private set
    // Stays null until onViewCreated or setCategoriesList sets it. The background thread in
    // doInBackground then replaces it.
    var categories: ArrayList<CategoryModel>? = null
        private set
    // Holds the inner CategoryAdapter, not the animation wrapper, and is rebuilt on every
    // showCategories call.
    var adapter: CategoryAdapter? = null
        private set

    // These four labels are passed to CategoryLoader; onViewCreated swaps the defaults for string
    // resources before any load starts.
    var uncategorizedLabel: String = "UnCategories"
        private set
    var recentWatchLabel: String = "Recent Watch"
        private set
    var favoritesLabel: String = "FAVORITES"
        private set
    var allLabel: String = "all"
        private set


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same "type" key that onCreate and onViewCreated read back, so a recreated
        // fragment keeps its content type.
        outState.putString("type", contentType)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            // A missing key falls back to "movie", the same default onCreate uses.
            contentType = savedInstanceState.getString("type") ?: "movie"
        }
        setupClickListeners()
        applyLayoutManager()
        view.findViewById<RecyclerView>(R.id.recyclerView_categories)
            ?.setHasFixedSize(true)

        val gifImageView: GifImageView = view.findViewById(R.id.gifImageView)
        gifImageView.setImageResource(R.drawable.sorrygif)
        // These must be set before loadCategories below, because the background task passes them
        // to CategoryLoader.
        recentWatchLabel = getString(R.string.recent_watch)
        favoritesLabel = getString(R.string.favorites)
        allLabel = getString(R.string.all)
        uncategorizedLabel = getString(R.string.uncategories)

        // Keeps the field non-null until the first load replaces it.
        if (categories == null) {
            categories = ArrayList()
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_screen)
            ?.setColorSchemeResources(R.color.colorAccent)

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_screen)
            ?.setProgressBackgroundColorSchemeResource(R.color.colorWhite)

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_screen)
            ?.setOnRefreshListener {
                // The swipe does not reload at once; refreshCategories asks for confirmation
                // first.
                refreshCategories()
            }



        // Runs on every view creation, so returning from the back stack loads the list again.
        loadCategories()

    }

    // Replaces the list without redrawing; showCategories must be called to show it, and a later
    // loadCategories overwrites it.
    fun setCategoriesList(
        categories: ArrayList<CategoryModel>?
    ) {
        this.categories = categories

    }

    fun showCategories() {
        // Returns early when detached, because requireContext below would throw.
        if (context == null) return
        // The local copy lets the isNullOrEmpty check smart-cast the list to non-null for the
        // adapter.
        val cats = categories

        if (!cats.isNullOrEmpty()) {

            view?.findViewById<View>(R.id.tv_no_cats)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recyclerView_categories)?.visibility =
                View.VISIBLE

            adapter = CategoryAdapter(
                requireContext(), cats,
                contentType,
                this
            )
            // Animates item additions and removals with an overshoot, separately from the per-bind
            // adapter animations.
            val itemAnimator: jp.wasabeef.recyclerview.animators.BaseItemAnimator = jp.wasabeef.recyclerview.animators.SlideInUpAnimator(OvershootInterpolator())

            val recyclerView =
                view?.findViewById<RecyclerView>(R.id.recyclerView_categories)
            recyclerView?.itemAnimator = itemAnimator

            // Example: "SlideInLeft" wraps the adapter in SlideInLeftAnimationAdapter and then
            // AlphaInAnimationAdapter, so items slide and fade in over 1000 ms. Any other value
            // uses the plain adapter.
            val animationType = AppPreferences.instance.getMovieCatAnimation()
            val adapterAnimation: AnimationAdapter? = when (animationType) {
                "SlideInLeft" -> SlideInLeftAnimationAdapter(adapter!!)
                "SlideInRight" -> SlideInRightAnimationAdapter(adapter!!)
                "SlideInBottom" -> SlideInBottomAnimationAdapter(adapter!!)
                else -> null
            }
            if (adapterAnimation != null) {
                adapterAnimation.setDuration(1000)
                // With firstOnly false, items animate every time they are bound, not only on their
                // first appearance.
                adapterAnimation.setFirstOnly(false)

                // The animation wrapper is set on the RecyclerView instead of the adapter, so the
                // adapter field still points at the inner CategoryAdapter that onSortClicked
                // notifies.
                recyclerView?.adapter = AlphaInAnimationAdapter(adapterAnimation)
            } else {
                recyclerView?.adapter = adapter
            }
        } else {
            view?.findViewById<View>(R.id.tv_no_cats)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.recyclerView_categories)?.visibility =
                View.GONE
        }
    }

    // Writes this fragment's type into the clicked model, which is the same object held in the
    // categories list, before sending it as the "model" extra.
    override fun onCategoryClick(
        category: CategoryModel
    ) {
        val intent = Intent(context, StreamWithCatActivity::class.java)
        category.setContentType(contentType)

        intent.putExtra("model", category)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Saved state takes priority over arguments. newInstance leaves out the key for an empty
        // type, so that case also becomes "movie".
        contentType = if (savedInstanceState != null) {
            savedInstanceState.getString("type") ?: "movie"
        } else {
            arguments?.getString("type") ?: "movie"
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_only_cat, container, false)
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Both icons share this listener, and the view id picks the action.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_search -> {
                val intent = Intent(
                    context,
                    StreamWithCatActivity::class.java
                )
                intent.action = AppSettings.searchAction
                // The search opens StreamWithCatActivity with a built model: id "-1", allLabel as
                // its name, and the current type.
                intent.putExtra("model", CategoryModel().apply { categoryId = "-1"; categoryName = allLabel; streamType = contentType })
                startActivity(intent)
            }

            R.id.iv_sort -> onSortClicked()
        }
    }

    // This only runs when the host activity handles configuration changes itself; the column count
    // is then chosen again.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager()
    }

    private fun setupClickListeners() {
        view?.findViewById<ImageView>(R.id.iv_search)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener(this)
    }

    private fun updateLayoutManager() {
        applyLayoutManager()
    }

    // The linear manager set first stays in place when the fragment has no context; otherwise the
    // device check replaces it.
    private fun applyLayoutManager() {
        val recyclerView =
            view?.findViewById<RecyclerView>(R.id.recyclerView_categories) ?: return
        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        context?.let {
            // Tablets and TVs show the categories in two columns
            if (AppUtils.isTablet(it) || AppUtils.isTv(it)) {
                view?.findViewById<RecyclerView>(R.id.recyclerView_categories)?.layoutManager =
                    GridLayoutManager(it, 2)
            } else {
                view?.findViewById<RecyclerView>(R.id.recyclerView_categories)?.layoutManager =
                    LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            }
        }
    }

    private fun refreshCategories() {
        // Leaves without a dialog when the fragment is detached.
        val context = this@OnlyCategoryFragment.context ?: return
        // confirmRefresh calls onConfirm or onCancel, and both stop the swipe spinner.
        CategoryActions.confirmRefresh(
            context, contentType,
            object : AccessCallback {
                override fun onConfirm() {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_screen)?.let {
                        // Only clears the spinner when it is showing; the refresh below then reloads
                        // the lists.
                        if (it.isRefreshing) {
                            it.isRefreshing = false
                        }
                    }
                    // "live_category" and "series_category" share the refresh of their base type;
                    // each string is passed to AppUtils.refreshData exactly as written.
                    when (contentType) {
                        "live", "live_category" ->
                            AppUtils.refreshData(
                                activity,
                                " drop only live"
                            )

                        "series", "series_category" ->
                            AppUtils.refreshData(
                                activity,
                                "drop only series"
                            )

                        else ->
                            AppUtils.refreshData(
                                activity,
                                " drop only movie"
                            )

                    }
                }

                // Clears the spinner whether or not it is showing.
                override fun onCancel() {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipe_screen)?.isRefreshing =
                        false
                }
            }
        )
    }

    private fun onSortClicked() {
        // The dialog key is the type plus "_category", for example "movie_category". The elvis
        // return leaves onSortClicked when the fragment is detached.
        CategoryActions.showSortDialog(
            context ?: return, contentType + "_category",
            object : CategoryChangeListener {
                override fun onChanged() {

                    // countStreams returns a String, so the empty case is detected by comparing it
                    // with "0".
                    val count =
                        StreamSql.getInstance().countStreams(AppUtils.getSortKey(contentType))
                    // With no streams left, the matching cache is updated with null; otherwise the
                    // list is built again in the new order.
                    if (count == "0") {
                        // Only the exact values "live" and "series" select their own caches; every
                        // other type, including "live_category", updates the movie cache.
                        when (contentType) {
                            "live" -> LiveCategoryCache.getInstance()?.categories = null
                            "series" -> SeriesCategoryCache.getInstance()?.categories = null
                            else -> MovieCategoryCache.getInstance()?.categories = null
                        }
                    } else {
                        loadCategories()
                    }
                }
            }
        )
    }

    // Each call starts a new task on the parallel thread pool, so overlapping calls run at the
    // same time and each one writes the shared categories field.
    fun loadCategories() {
        LoadCategoriesTask().executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR
        )
    }

    // The inner class holds the fragment, which is why the leak lint is suppressed; each view
    // access is null-checked because the view may be gone by the time the task runs.
    @SuppressLint("StaticFieldLeak")
    private inner class LoadCategoriesTask : AsyncTask<Void, Void, Boolean>() {
        /**
         * Runs on the main thread before the work starts. It hides the list and the empty message
         * so only the loading view shows.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            view?.findViewById<View>(R.id.tv_no_cats)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recyclerView_categories)?.visibility =
                View.GONE
            view?.findViewById<View>(R.id.loading)?.visibility = View.VISIBLE
        }

        /**
         * Runs on a worker thread. It returns false when the fragment is detached or when
         * CategoryLoader gives a null or empty list.
         */
        override fun doInBackground(vararg params: Void?): Boolean {
            context?.let {
                categories = CategoryLoader.loadCategories(
                    it,
                    contentType,
                    uncategorizedLabel,
                    recentWatchLabel,
                    favoritesLabel,
                    allLabel
                )

                return !categories.isNullOrEmpty()
            }
            return false
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            showResult(result)
        }

        /**
         * A true result hands off to showCategories, which reads the categories field written in
         * doInBackground.
         */
        private fun showResult(result: Boolean) {
            view?.findViewById<View>(R.id.loading)?.visibility = View.GONE
            if (result) {
                showCategories()
            } else {
                view?.findViewById<View>(R.id.tv_no_cats)?.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.recyclerView_categories)?.visibility =
                    View.GONE
            }
        }
    }

    companion object {
        fun getInstance(type: String) = newInstance(type)

        /**
         * Every call replaces the static instance with the new fragment; the getInstance(type)
         * overload above is only an alias for this method.
         */
        fun newInstance(type: String): OnlyCategoryFragment {
            instance = OnlyCategoryFragment()
            val args = Bundle().apply {
                if (type.isNotEmpty()) {
                    putString("type", type)
                }
            }
            instance?.arguments = args
            return instance!!
        }

        /**
         * Returns the fragment from the last newInstance or setInstance call, or null before
         * either has run.
         */
        fun getInstance(): OnlyCategoryFragment? {
            return instance
        }

        fun setInstance(instance: OnlyCategoryFragment?) {
            Companion.instance = instance
        }

        /**
         * This static field keeps the fragment reachable after it is destroyed, until it is
         * replaced or set to null.
         */
        private var instance: OnlyCategoryFragment? = null

    }
}

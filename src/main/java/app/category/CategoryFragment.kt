/*
 * Shows the categories of one content type as a list, with a spinner while they load and an error
 * layout when there are none. The type comes from saved state or the fragment arguments.
 * onViewCreated fills in four localized labels and then starts the first load. Each load runs
 * CategoryLoader on a background task, stores the result in categories, and hands it to
 * showCategories. That method builds a CategoryRowAdapter and wraps it in an animation adapter
 * chosen by a preference. Delete, rename, activity results and cache invalidation in onResume all
 * lead back to the same load. Swipe-to-refresh instead asks for confirmation and then calls
 * AppUtils.refreshData with a type-specific string.
 */
package app.category

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.add.AddCallback
import app.category.adapter.CategoryRowAdapter
import app.database.AppPreferences
import app.database.StreamDatabase
import app.favorites.FavoritesHelper
import app.callbacks.AccessCallback
import app.listener.CategoryChangeListener
import com.p2p.deviptvp2p.R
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

class CategoryFragment : Fragment() {
    // These views are looked up each time the property is read, so they are null before
    // onCreateView and after the view is gone; every use is a safe call and does nothing then.
    private val error_layout get() = view?.findViewById<View>(R.id.error_layout)
    private val vRecyclerView get() = view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.vRecyclerView)
    private val pbLoading get() = view?.findViewById<View>(R.id.pbLoading)
    private val swipeRefreshLayout get() = view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefreshLayout)
    // Written by the background task on a worker thread and read by showCategories on the main
    // thread; onViewCreated replaces null with an empty list before the first load.
    var categories: ArrayList<CategoryModel>? = null
    private var adapter: CategoryRowAdapter? = null
    // Chooses what CategoryLoader loads, which refresh string syncCategories sends, and which
    // change flag onResume checks.
    var type = "movie"
        private set
    // These defaults are replaced by string resources in onViewCreated before the first load, and
    // the loader receives them as passed.
    var recentWatchLabel = "Recent Watch"
        private set
    var favoritesLabel = "FAVORITES"
        private set
    var allLabel = "all"
        private set
    var uncategoriesLabel = "UnCategories"
        private set
    @SuppressLint("StaticFieldLeak")
    private inner class LoadCategoriesTask : AsyncTask<Void?, Void?, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            error_layout?.visibility = View.GONE
            vRecyclerView?.visibility = View.GONE
            pbLoading?.visibility = View.VISIBLE
        }

        protected override fun doInBackground(vararg voids: Void?): Boolean {
            // A detached fragment returns false without touching categories, so onPostExecute
            // shows the error layout.
            val current = context ?: return false
            categories = CategoryLoader.loadCategories(
                current,
                type,
                uncategoriesLabel,
                recentWatchLabel,
                favoritesLabel,
                allLabel
            )
            // An empty result is treated like a null one, so either case leads to the error
            // layout.
            return !categories.isNullOrEmpty()
        }

        override fun onPostExecute(loaded: Boolean) {
            super.onPostExecute(loaded)
            pbLoading?.visibility = View.GONE
            if (loaded) showCategories() else {
                error_layout?.visibility = View.VISIBLE
                vRecyclerView?.visibility = View.GONE
            }
        }
    }

    fun showCategories() {
        // Without a context the adapter cannot be built, so nothing on screen changes.
        if (context == null) return
        // Read once: a load still running may replace the field meanwhile.
        val current = categories
        if (!current.isNullOrEmpty()) {
            // Recycled row views from the previous adapter are dropped so the new adapter does not
            // reuse them.
            vRecyclerView?.recycledViewPool?.clear()
            error_layout?.visibility = View.GONE
            vRecyclerView?.visibility = View.VISIBLE
            // The field keeps the unwrapped adapter, so refreshCategories(false) can notify it
            // even when it sits inside animation wrappers.
            val mAdapter = CategoryRowAdapter(
                current, context!!, type, this
            ).also { adapter = it }
            vRecyclerView?.itemAnimator = jp.wasabeef.recyclerview.animators.SlideInUpAnimator(OvershootInterpolator())
            // For example, "SlideInRight" gives AlphaIn(SlideInRight(mAdapter)) with a 1000 ms
            // slide that runs on every bind, not only the first. Any value not listed uses the
            // plain adapter.
            vRecyclerView?.adapter = when (AppPreferences.instance.movieCatAnimation) {
                "SlideInBottom" -> AlphaInAnimationAdapter(SlideInBottomAnimationAdapter(mAdapter).apply { setDuration(1000); setFirstOnly(false) })
                "SlideInRight" -> AlphaInAnimationAdapter(SlideInRightAnimationAdapter(mAdapter).apply { setDuration(1000); setFirstOnly(false) })
                "SlideInLeft" -> AlphaInAnimationAdapter(SlideInLeftAnimationAdapter(mAdapter).apply { setDuration(1000); setFirstOnly(false) })
                else -> mAdapter
            }
        } else {
            error_layout?.visibility = View.VISIBLE
            vRecyclerView?.visibility = View.GONE
        }
    }

    fun deleteCategory(category: CategoryModel) {
        val context = context ?: return
        // The category is deleted only if the dialog calls onConfirmed.
        FavoritesHelper.confirmDelete(context, object : AddCallback {
            override fun onConfirmed() {
                val streamDatabase: StreamDatabase = StreamDatabase(context)
                // Once the user confirms, the playlist category with this id is deleted and the
                // list is reloaded.
                streamDatabase.deletePlaylistCategory(category.categoryId)
                loadCategories()
            }
        })
    }

    fun renameCategory(category: CategoryModel) {
        val context = context ?: return
        CategoryActions.renameCategory(context, category, object : CategoryChangeListener {
            override fun onChanged() {
                loadCategories()
            }
        })
    }

    private fun syncCategories() {
        val context = context ?: return
        // The refresh runs only if the user confirms.
        CategoryActions.confirmRefresh(context, type, object : AccessCallback {
            override fun onCancel() {
                // When the refresh is cancelled, only the spinner is stopped.
                swipeRefreshLayout?.setRefreshing(false)
            }

            override fun onConfirm() {
                // The spinner is stopped before the data refresh starts.
                swipeRefreshLayout?.let { if (it.isRefreshing) it.setRefreshing(false) }
                // "series" and "series_category" map to the series string, and "live" and
                // "live_category" to the live one. Every other type, "movie" and "playlist"
                // included, uses the movie string.
                when (type) {
                    "series", "series_category" -> AppUtils.refreshData(activity, "drop only series")
                    "live", "live_category" -> AppUtils.refreshData(activity, " drop only live")
                    else -> AppUtils.refreshData(activity, " drop only movie")
                }
            }
        })
    }

    fun refreshList() {
        loadCategories()
    }

    private fun loadCategories() {
        // Loads run on the shared thread pool, so a reload does not wait behind other AsyncTasks.
        LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun refreshCategories(reload: Boolean) {
        // A value of true rebuilds the list in the background. A value of false only redraws the
        // current adapter with the current list contents, and does nothing before the first
        // adapter exists.
        if (reload) loadCategories() else adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 1010 triggers a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 1010) loadCategories()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Empties any list left on this instance; on a first creation categories is null, so
        // nothing happens.
        categories?.clear()
        // Saved state wins over the arguments. If both are null or the key is missing, the type
        // falls back to "movie".
        val state = if (savedInstanceState != null) savedInstanceState else arguments
        type = state?.getString("type") ?: "movie"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_cat, container, false)
    }

    // Clears the cached categories of the current type when its flag is set, then redraws the list
    override fun onResume() {
        super.onResume()
        // Only "movie", "series" and "live" have change flags. Each flag is reset before its cache
        // is cleared, so later resumes skip the reload until the flag is set again.
        when (type) {
            "movie" -> {
                if (AppSettings.movieCategoriesChanged) {
                    AppSettings.movieCategoriesChanged = false
                    MovieCategoryCache.getInstance()?.categories = null
                } else
                    return
            }
            "series" -> {
                if (AppSettings.seriesCategoriesChanged) {
                    AppSettings.seriesCategoriesChanged = false
                    SeriesCategoryCache.getInstance()?.categories = null
                } else
                    return
            }
            "live" -> {
                if (AppSettings.liveCategoriesChanged) {
                    AppSettings.liveCategoriesChanged = false
                    LiveCategoryCache.getInstance()?.categories = null
                } else
                    return
            }
            else -> {
                return
            }
        }
        // This is reached only when a cache was just cleared: the list is built again. Every other
        // path returns early and leaves the adapter untouched.
        if (adapter != null) loadCategories()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The type is stored so that onCreate and onViewCreated can restore it after recreation.
        outState.putString("type", type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The type is read again here so a restored fragment loads the same type it saved in onSaveInstanceState.
        if (savedInstanceState != null) type = savedInstanceState.getString("type") ?: "movie"
        vRecyclerView?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        vRecyclerView?.setHasFixedSize(true)
        (view.findViewById<View>(R.id.gifImageView) as GifImageView)
            .setImageResource(R.drawable.sorrygif)
        // This makes categories non-null before the first load starts.
        if (categories == null) categories = ArrayList()
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorAccent)
        swipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.colorWhite)
        swipeRefreshLayout?.setOnRefreshListener { syncCategories() }
        // The labels are resolved here, before loadCategories at the end, so the loader receives
        // localized text.
        recentWatchLabel = getString(R.string.recent_watch)
        favoritesLabel = getString(R.string.favorites)
        allLabel = getString(R.string.all)
        uncategoriesLabel = getString(R.string.uncategories)
        // With swipe disabled, syncCategories never runs for playlists.
        if (type == "playlist") swipeRefreshLayout?.isEnabled = false
        loadCategories()
    }

    companion object {
        // Last fragment created through newInstance
        private var instance: CategoryFragment? = null

        /**
         * Returns the stored fragment without creating one.
         */
        fun getInstance() = instance

        fun setInstance(instance: CategoryFragment?) {
            Companion.instance = instance
        }

        /**
         * Unlike getInstance(), this overload always creates a new fragment and replaces the
         * stored one.
         */
        fun getInstance(type: String) = newInstance(type)

        /**
         * The new fragment is stored in the companion before its arguments are set. A null type is
         * stored as is, so onCreate reads null and falls back to "movie".
         */
        fun newInstance(type: String?): CategoryFragment {
            setInstance(CategoryFragment())
            val args = Bundle()
            args.putString("type", type)
            Companion.getInstance()?.arguments = args
            return Companion.getInstance()!!
        }
    }
}

/*
 * Builds the home list from summary rows per type. For live, movie and series it may add a
 * recently watched row and a favourites row, each carrying its stream count. Each type that ends
 * up with rows gets its own CategoryRowAdapter, and a ConcatAdapter joins them so the sections
 * scroll as one list. The rows are rebuilt on resume, after a delete and after a rename. The
 * fragment passes itself to each row adapter.
 */
package app.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.adapter.CategoryRowAdapter
import app.database.AppPreferences
import app.database.RecentWatchDb
import app.database.StreamDatabase
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.utils.CategoryActions

/** The home tab: the recently watched and favourite rows of live, movies and series. */
class HomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_home).layoutManager = LinearLayoutManager(context)
    }

    /** The rows are built again each time Home shows, so favourites and recents changed elsewhere appear. */
    override fun onResume() {
        super.onResume()
        reloadCategories()
    }

    /**
     * The name joins the label and the type; a favourites row for movie, for example, reads
     * "<favorites label> · movie". The count is stored on the model, so the row can show it
     * without another query.
     */
    private fun row(id: String, name: String, type: String, count: Int) = CategoryModel().apply {
        categoryId = id
        categoryName = "$name · $type"
        streamType = type
        setStreamCount(count)
    }

    fun reloadCategories() {
        // Returns quietly when the fragment is detached or its view is gone, so a late reload does
        // nothing.
        val context = context ?: return
        val recycler = view?.findViewById<RecyclerView>(R.id.rv_home) ?: return
        val database = StreamDatabase(context)
        val adapters = listOf("live", "movie", "series").mapNotNull { type ->
            val rows = ArrayList<CategoryModel>()
            val recent = RecentWatchDb(context).getRecentWatchCount(type)
            val prefs = AppPreferences.instance
            val hideRecent = when (type) {
                "live" -> prefs.hideRecentWatchLive
                "movie" -> prefs.hideRecentWatchMovie
                else -> prefs.hideRecentWatchSeries
            }
            // The recent row is added only when the type has at least one recent stream and the
            // user has not hidden recents for that type.
            if (recent > 0 && !hideRecent) rows.add(row("-4", getString(R.string.recent_watch), type, recent))
            // Category "-3" with table type "favourite" selects the user's favourites whose
            // stream_type is this type, as StreamQueries.where builds it.
            val favourites = database.countStreams("-3", "favourite", type)
            if (favourites > 0) rows.add(row("-3", getString(R.string.favorites), type, favourites))
            // A type with neither row gets no adapter, so it leaves no empty section.
            if (rows.isEmpty()) null else CategoryRowAdapter(rows, context, type, this)
        }
        recycler.adapter = ConcatAdapter(adapters)
        // The empty message shows only when none of the three types produced a row.
        view?.findViewById<View>(R.id.tv_no_cats)?.visibility = if (adapters.isEmpty()) View.VISIBLE else View.GONE
    }

    fun onDeleteCategory(category: CategoryModel) {
        // Deletes the playlist category by its id, then rebuilds the whole home list.
        StreamDatabase(context ?: return).deletePlaylistCategory(category.categoryId)
        reloadCategories()
    }

    fun onRenameCategory(category: CategoryModel) {
        CategoryActions.renameCategory(context ?: return, category) { reloadCategories() }
    }

    companion object {
        /** A new fragment each time: one instance cannot be shown by two activities. */
        @JvmStatic
        fun getInstance(): HomeFragment = HomeFragment()
    }
}

/*
 * Shows a list of stream items in a RecyclerView, loads each row's picture, marks favourites with
 * a heart, and opens the right screen or player when a row is tapped. Items can be narrowed by
 * name, either on a background thread through filterItems or through the standard Filter from
 * getFilter; both search the full list kept in allItems and then replace displayedItems on the UI
 * thread. A long press toggles the favourite state through FavouriteActions, and its callbacks
 * report progress to the host through AdapterCallback and may drop the row. Rows in a locked
 * category ask for the parental PIN first, and the tap or long press acts only after it is
 * confirmed.
 */
package app.category.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.AppPreferences
import app.database.CategoryStore
import app.database.StreamDatabase
import app.database.StreamSql
import app.callbacks.AccessCallback
import app.res.listeners.ActionCallback
import com.p2p.deviptvp2p.R
import com.squareup.picasso.Picasso
import com.zenvizo.xtreamproiptv.activities.CatchUpActivity
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.CategoryActions
import com.zenvizo.xtreamproiptv.utils.FavouriteActions
import com.zenvizo.xtreamproiptv.utils.ImageLoader
import com.zenvizo.xtreamproiptv.utils.LiveStreamLauncher
import java.util.Locale

/**
 * streamType picks the row layout, the heart logic and how a tap is handled, while categoryId
 * picks the list a favourite toggle works on; fullLayout selects the larger layout variant.
 */
class StreamAdapter(
    var displayedItems: ArrayList<StreamDataModel>?,
    private val context: Context,
    private val streamType: String,
    val categoryId: String?,
    private val fullLayout: Boolean,
    val callback: AdapterCallback
) : RecyclerView.Adapter<StreamAdapter.ViewHolder>(), Filterable {

    /**
     * Used on each bind to check whether a row's stream is in the "favourite" table, and after a
     * toggle to check the "playlist" table.
     */
    private val favouriteDb = StreamDatabase(context)
    var queryLength = 0
    var previousQueryLength = 0
    private var previousQuery = ""
    /**
     * Holds the same list object the constructor was given, not a copy, so changes made to
     * displayedItems before it is replaced, such as the sort below or a removal, also reach
     * allItems.
     */
    private val allItems = displayedItems

    init {
        // Only live lists are sorted here; any other sort order value leaves the list in the order
        // it was given.
        if (streamType == "live") {
            // Sort order "4" is ascending, "5" descending
            when (StreamSql.getSortOrder("live")) {
                "4" -> displayedItems?.sortWith(AscendingComparator())
                "5" -> displayedItems?.sortWith(DescendingComparator())
            }
        }
    }

    /**
     * Host hooks: onProgressChanged gets 1 when a favourite toggle starts and 0 when its
     * visibility result arrives.
     */
    interface AdapterCallback {
        fun onProgressChanged(progress: Int)
        fun onItemUpdated(item: StreamDataModel)
        fun onRefresh()
    }

    /**
     * Filtering runs on a new thread, and the results are posted back through runOnUiThread, so
     * nothing is applied when the context is not an Activity.
     */
    fun filterItems(query: String?, noDataFound: LinearLayout?) {
        try {
            // The list shown and its query are read here, on the UI thread, so that each thread
            // works on its own results from one consistent pair.
            val shown = displayedItems
            val shownQuery = previousQuery
            Thread {
                val items: ArrayList<StreamDataModel>? = ArrayList()
                items?.clear()
                if (TextUtils.isEmpty(query)) {
                    if (allItems?.isNotEmpty() == true) {
                        items?.addAll(allItems)
                    }
                } else {
                    // Unless the new query contains the one shown, the current results can't hold
                    // every new match, so filtering starts again from the full list. Otherwise the
                    // current results are narrowed further.
                    val lowerCaseQuery = query?.lowercase(Locale.ROOT).orEmpty()
                    // For example, with "ab" shown, typing "abc" narrows the current rows, while
                    // going back to "a" searches allItems again; when the shown query is empty,
                    // every query contains it.
                    val source = if (shown.isNullOrEmpty() || !lowerCaseQuery.contains(shownQuery)) allItems else shown
                    if (source?.isNotEmpty() == true) {
                        for (model in source) {
                            // Rows with a null or empty name never match a non-empty query.
                            val modelName = model.name()?.lowercase(Locale.ROOT)
                            if (!modelName.isNullOrEmpty() && modelName.contains(lowerCaseQuery)) {
                                items?.add(model)
                            }
                        }
                    }
                }
                (context as? Activity)?.runOnUiThread {
                    // An empty query puts back the allItems list itself rather than the collected
                    // copy.
                    displayedItems = if (TextUtils.isEmpty(query)) allItems else items
                    noDataFound?.visibility = if (displayedItems.isNullOrEmpty()) View.VISIBLE else View.GONE
                    // Stored in lower case so that the containment check on the next call compares
                    // like with like.
                    previousQuery = query?.lowercase(Locale.ROOT).orEmpty()
                    notifyDataSetChanged()
                }
            }.start()
        } catch (e: Exception) {
            // If the thread can't be started, the full list is shown again, as long as it has any
            // items.
            e.printStackTrace()
            if (!allItems.isNullOrEmpty()) {
                displayedItems = allItems
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Views are reused, so each bind sets every view that a previous item may have changed: text,
     * picture, logo text, heart and both listeners.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = displayedItems?.get(position)
        val title = item?.name()

        holder.titleText.text = title
        if (!title.isNullOrEmpty()) {
            holder.logoText.text = title.trim()
        }

        holder.setIsRecyclable(true)

        // The picture is taken from the first non-empty source, in the order stream icon, cover,
        // backdrop, then image URL; with none of them set it ends up as "".
        var imageUrl = if (!item?.streamIcon().isNullOrEmpty()) {
            item?.streamIcon()
        } else if (!item?.cover().isNullOrEmpty()) {
            item?.cover()
        } else if (!item?.backdrop().isNullOrEmpty()) {
            item?.backdrop()
        } else {
            if (item?.imageUrl().isNullOrEmpty()) "" else item?.imageUrl()
        }

        val type = item?.streamType()
        if (!imageUrl.isNullOrEmpty()) {
            ImageLoader.loadImage(context, imageUrl, holder.imageView)
            // Live rows show the title as logo text only when there is no picture to show.
            if (type == "live") {
                holder.logoText.visibility = View.GONE
            }
        } else {
            // A recycled row drops the picture of the item it showed before.
            Picasso.get().cancelRequest(holder.imageView)
            holder.imageView.setImageDrawable(null)
            if (type == "live") {
                holder.logoText.visibility = View.VISIBLE
            }
        }

        holder.outerLayout.setOnClickListener {
            if (item != null) {
                val categoryStore = CategoryStore(context)
                // The lock check is done when the row is tapped, not when it is bound, so a lock
                // set after binding is still respected.
                val isLocked = categoryStore.isCategoryLocked(item.streamType(), item.categoryId(), false)
                if (isLocked) {
                    val pin = CategoryStore(context).getParentalPassword("")
                    // When the category is locked but no PIN is stored, the stream opens without a
                    // prompt.
                    if (!pin.isNullOrEmpty()) {
                        CategoryActions.verifyPassword(context, pin, object : AccessCallback {
                            override fun onConfirm() {
                                openStream(it, item)
                            }

                            override fun onCancel() {
                            }
                        })
                        // Return here so the stream opens only from onConfirm, never
                        // straight after the prompt is shown.
                        return@setOnClickListener
                    }
                }
                openStream(it, item)
            }
        }

        // In the favourites list every row is a favourite, so the table lookup is skipped.
        when (streamType) {
            "favourite" -> holder.heartIcon.visibility = View.VISIBLE
            else -> {
                if (favouriteDb.streamExistsInTable(item, "favourite")) {
                    holder.heartIcon.visibility = View.VISIBLE
                } else {
                    holder.heartIcon.visibility = View.GONE
                }
            }
        }

        holder.outerLayout.setOnLongClickListener {
            if (item != null) {
                val categoryStore = CategoryStore(context)
                val isLocked = categoryStore.isCategoryLocked(item.streamType(), item.categoryId(), false)
                if (isLocked) {
                    val pin = CategoryStore(context).getParentalPassword("")
                    if (!pin.isNullOrEmpty()) {
                        CategoryActions.verifyPassword(context, pin, object : AccessCallback {
                            override fun onConfirm() {
                                toggleFavourite(holder, item)
                            }

                            override fun onCancel() {
                            }
                        })
                        // Returning true marks the long press as handled whether or not the PIN is
                        // later confirmed.
                        return@setOnLongClickListener true
                    }
                }
                toggleFavourite(holder, item)
            }
            true
        }
    }

    /**
     * viewType comes from getItemViewType: 1 gives the live layouts and anything else the general
     * ones, each in a full or a compact form.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val layout = when (viewType) {
            1 -> if (fullLayout) R.layout.stream_adapter_layout_live_full else R.layout.stream_adapter_layout_live
            else -> if (fullLayout) R.layout.stream_adapter_layout_full else R.layout.stream_adapter_layout
        }
        return ViewHolder(inflater.inflate(layout, parent, false))
    }

    private fun toggleFavourite(holder: ViewHolder, model: StreamDataModel) {
        // "-3" is the favourites category, "-4" the recently watched movies
        val currentCategory = when (categoryId) {
            "-3" -> "favourite"
            "-4" -> "recent_watch_movie"
            else -> streamType
        }

        FavouriteActions.toggle(context, holder.outerLayout, model, currentCategory, object : ActionCallback {
            override fun onVisibilityChanged(visible: Boolean) {
                holder.heartIcon.visibility = if (visible) View.VISIBLE else View.GONE
                callback.onProgressChanged(0)
                // In the favourites category a row whose favourite was toggled no longer belongs
                // there, so it is removed at once.
                if (categoryId == "-3") {
                    removeItem(holder, model)
                }
            }

            override fun onProgressStarted() {
                callback.onProgressChanged(1)
            }

            override fun onItemChanged() {
                callback.onItemUpdated(model)
            }

            override fun onFinished() {
                callback.onRefresh()
                // In the recently watched category (-4), the row is removed only after the toggle
                // has finished, once onRefresh has been sent; in a playlist list, once the stream
                // has left the playlist.
                if (categoryId == "-4" || streamType == "playlist" && !favouriteDb.streamExistsInTable(model, "playlist")) {
                    removeItem(holder, model)
                }
            }
        })
    }

    /**
     * Removes the first item equal to model, refreshes every row and hides the holder's row once
     * the list is empty; it then reports the item's stream type to AppUtils.markCategoriesChanged.
     * Any exception is printed and ignored.
     */
    fun removeItem(holder: ViewHolder?, model: StreamDataModel?) {
        try {
            if (displayedItems != null) {
                displayedItems!!.remove(model)
            }
            notifyDataSetChanged()
            if (displayedItems.isNullOrEmpty() && holder != null) {
                holder.outerLayout.visibility = View.GONE
            }
            AppUtils.markCategoriesChanged(model?.streamType())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = displayedItems?.size
        ?: 0

    /**
     * The type depends only on the adapter's stream type, so every row in one adapter uses the
     * same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (streamType) {
            "live" -> 1
            else -> 0
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Unlike filterItems, this always searches allItems and lower-cases with the default
             * locale; an empty constraint returns allItems itself.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults? {
                val query = constraint.toString()
                val matches: ArrayList<StreamDataModel>?
                if (query.isEmpty()) {
                    matches = allItems
                } else {
                    val filteredList = ArrayList<StreamDataModel>()
                    if (!allItems.isNullOrEmpty()) {
                        for (model in allItems!!) {
                            // The second check compares the raw name with the constraint without
                            // changing case.
                            if ((model.name() ?: "").lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) ||
                                (model.name() ?: "").contains(constraint)
                            ) {
                                filteredList.add(model)
                            }
                        }
                    }
                    matches = filteredList
                }
                // The adapter list changes only in publishResults, on the UI thread.
                return FilterResults().apply { values = matches }
            }

            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
                try {
                    // The unchecked cast holds because performFiltering only ever stores an
                    // ArrayList of StreamDataModel, or null when allItems is null.
                    displayedItems = filterResults.values as ArrayList<StreamDataModel>
                    notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Finds its views once per inflated row so that binding doesn't search the layout again; each
     * layout variant must contain these ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.tv_title)
        val logoText: TextView = itemView.findViewById(R.id.tvLogo)

        init {
            val programDetails: TextView = itemView.findViewById(R.id.tvCurrentProgram)
        }

        val imageView: ImageView = itemView.findViewById(R.id.iv_image)

        val heartIcon: ImageView = itemView.findViewById(R.id.iv_heart)
        val outerLayout: LinearLayout = itemView.findViewById(R.id.ll_outer)
    }

    /**
     * When the adapter sits inside MovieDetailActivity, a tap opens the movie there and no new
     * screen is started.
     */
    private fun openStream(view: View, model: StreamDataModel?) {
        if (context is MovieDetailActivity) {
            context.openMovie(model)
            return
        }
        val intent: Intent?
        if (streamType == "tv_archive") {
            intent = Intent(context, CatchUpActivity::class.java)
            intent.putExtra("stream_id", model?.streamId())
        } else {
            when (model?.streamType()) {
                "live" -> {
                    LiveStreamLauncher.launch(context, view, model, categoryId, streamType)
                    return
                }
                "movie" -> {
                    val pref = AppPreferences.instance
                    // With this login type, movies skip the detail screen and play straight away,
                    // but only when the network is up and the account is active; otherwise the tap
                    // does nothing.
                    if (pref.loginType == "xtream code m3u") {
                        if (AppUtils.isNetworkAvailable() && pref.active) {
                            LiveStreamLauncher.launch(context, view, model, categoryId, streamType)
                        }
                        return
                    }
                    intent = Intent(context, MovieDetailActivity::class.java)
                }
                "series" -> {
                    val pref = AppPreferences.instance
                    // Series follow the same rule as movies for this login type.
                    if (pref.loginType == "xtream code m3u") {
                        if (AppUtils.isNetworkAvailable() && pref.active) {
                            LiveStreamLauncher.launch(context, view, model, categoryId, streamType)
                        }
                        return
                    }
                    intent = Intent(context, SeriesDetailActivity::class.java)
                }
                else -> return
            }
            // Both detail screens receive the adapter's stream type and the whole item.
            intent.putExtra("type", streamType)
            intent.putExtra("model", model)
        }
        context.startActivity(intent)
    }

    /**
     * Orders rows by sortKey using compareValues, which ranks a null key before any other key.
     */
    class AscendingComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as StreamDataModel).sortKey(), (o2 as StreamDataModel).sortKey())
        }
    }

    /**
     * Same as AscendingComparator with the two arguments swapped, so the order is reversed and
     * null keys come last.
     */
    class DescendingComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as StreamDataModel).sortKey(), (o1 as StreamDataModel).sortKey())
        }
    }
}

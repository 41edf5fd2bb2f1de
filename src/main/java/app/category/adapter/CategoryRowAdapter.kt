/*
 * Shows one row per category inside a vertical list, each with a title, a count and a horizontal
 * list of that category's streams. The constructor may reorder the categories by a stored sort
 * setting. Each bind fetches the row's streams and shows either them or an empty message. It hands
 * the StreamAdapter a CategoryStreamListener tied to the same row. Taps on the more, rename and
 * delete controls go to small listener classes that read this adapter's context, type and
 * fragment, so those members stay public.
 */
package app.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.RecentWatchDb
import app.database.StreamDatabase
import app.database.StreamSql
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.utils.AppUtils

/**
 * The categories list is sorted in place, so the caller's ArrayList sees the new order; a null
 * list gives a count of zero.
 */
class CategoryRowAdapter(
    private var categories: ArrayList<CategoryModel>?,
    val context: Context,
    val type: String,
    val fragment: Fragment
) : RecyclerView.Adapter<CategoryRowAdapter.CategoryViewHolder>() {
    /**
     * One StreamDatabase is created per adapter and reused for every row's favourite and category
     * queries.
     */
    private val database: StreamDatabase = StreamDatabase(context)

    init {
        // sort type "2" orders by name ascending, "3" by name descending
        val sortType = StreamSql.getSortType(AppUtils.getSortKey(type))
        // Any other sort value leaves the categories in the order received.
        when (sortType) {
            "2" -> categories?.sortWith(NameAscComparator)
            "3" -> categories?.sortWith(NameDescComparator)
        }
    }

    override fun getItemCount(): Int = categories?.size ?: 0
    override fun onBindViewHolder(holder: CategoryRowAdapter.CategoryViewHolder, position: Int) {
        // A null list leaves the holder's views as they were.
        val category = categories?.get(position) ?: return
        holder.titleView.text = category.categoryName.orEmpty()
        // The id picks the source: "-4" reads recently watched streams, "-3" reads favourites, and
        // any other id is queried as a category of this type.
        val streams = when (val categoryId = category.categoryId) {
            "-4" -> RecentWatchDb(context).getRecentStreams(type)
            "-3" -> database.queryStreams("-3", "favourite", type)
            else -> database.getStreamsForCategory(categoryId, type, 50, type)
        }
        // The row stays visible and shows the category's count either way; only a null or empty
        // result swaps the inner list for the no-movie message.
        if (!streams.isNullOrEmpty()) {
            holder.outerLayout.visibility = View.VISIBLE
            holder.recyclerView.visibility = View.VISIBLE
            holder.noMovieView.visibility = View.GONE
            holder.countView.text = (category.count).toString()
            holder.recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val streamAdapter =
                StreamAdapter(streams, context, type, category.categoryId, false, CategoryStreamListener(streams, this, holder, category))
            // The stream adapter is wrapped so its items fade in as they appear.
            val alphaInAnimationAdapter = jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter(streamAdapter)
            holder.recyclerView.adapter = alphaInAnimationAdapter
            // Rename and delete icons show only for the two playlist types.
            when (type) {
                "playlist", "playlist_category" -> {
                    holder.renameButton.visibility = View.VISIBLE
                    holder.deleteButton.visibility = View.VISIBLE
                }
                else -> {
                    holder.renameButton.visibility = View.GONE
                    holder.deleteButton.visibility = View.GONE
                }
            }
        } else {
            holder.outerLayout.visibility = View.VISIBLE
            holder.recyclerView.visibility = View.GONE
            holder.noMovieView.visibility = View.VISIBLE
            holder.countView.text = (category.count).toString()
        }
        // Click listeners are replaced on every bind, so a recycled holder acts on the category
        // now at its position.
        holder.moreButton.setOnClickListener(OpenCategoryListener(category, this, holder, category))

        holder.renameButton.setOnClickListener(RenameClickListener(category, this, holder, category))
        holder.deleteButton.setOnClickListener(DeleteClickListener(category, this, holder, category))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CategoryViewHolder {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.custom_movie_cat_fragment, viewGroup, false)
        return CategoryViewHolder(inflate)
    }


    /**
     * Looks up the row's views once per inflated layout, so binds only set values.
     */
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val moreButton: TextView
        val renameButton: ImageView
        val deleteButton: ImageView
        val titleView: TextView
        val noMovieView: TextView
        val countView: TextView
        val recyclerView: RecyclerView
        val outerLayout: LinearLayout

        init {
            moreButton = itemView.findViewById(R.id.tv_more)
            renameButton = itemView.findViewById(R.id.ivRename)
            deleteButton = itemView.findViewById(R.id.ivDelete)
            titleView = itemView.findViewById(R.id.tv_title)
            noMovieView = itemView.findViewById(R.id.tv_no_movie_found)
            countView = itemView.findViewById(R.id.tv_count)
            recyclerView = itemView.findViewById(R.id.recyclerView)
            outerLayout = itemView.findViewById(R.id.ll_outer_movie_cat)
        }
    }
}

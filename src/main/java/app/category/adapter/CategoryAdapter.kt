/*
 * Shows a flat list of category names and passes taps to a listener. The sort runs once, in the
 * constructor, on the list that was passed in, so the caller's list is reordered as well. Sort
 * values other than "2" and "3" keep the given order.
 */
package app.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.database.StreamSql
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.utils.AppUtils

/** One row per category name, in the stored category sort; a click hands the category to the listener. */
class CategoryAdapter(
    private val context: Context,
    private val categories: ArrayList<CategoryModel>,
    val type: String,
    private val listener: CategoryClickListener
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    init {
        // As CategoryRowAdapter: sort type "2" orders by name ascending, "3" descending.
        when (StreamSql.getSortType(AppUtils.getSortKey(type))) {
            "2" -> categories.sortWith(NameAscComparator)
            "3" -> categories.sortWith(NameDescComparator)
        }
    }

    interface CategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = categories[position]
        holder.name.text = category.categoryName.orEmpty()
        // The click captures the category read at bind time, so the listener gets the model itself
        // rather than a position.
        holder.itemView.setOnClickListener { listener.onCategoryClick(category) }
    }

    override fun getItemCount() = categories.size
}

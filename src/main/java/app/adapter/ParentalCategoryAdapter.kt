/*
 * Shows categories as checkable rows and turns a tap into a lock change. The check mark mirrors
 * the model's isLocked flag. A tap flips that flag in memory, writes it to CategoryStore under
 * this adapter's type, and then sets the check mark, so the row and the stored lock agree without
 * a rebind.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import app.database.CategoryStore
import com.zenvizo.xtreamproiptv.models.CategoryModel

/** The categories of a type, each checked when it is parentally locked; a tap locks or unlocks it. */
class ParentalCategoryAdapter(
    private val categories: ArrayList<CategoryModel>,
    private val context: Context,
    val type: String
) : RecyclerView.Adapter<ParentalCategoryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: CheckedTextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = categories[position].categoryName.orEmpty()
        holder.name.isChecked = categories[position].isLocked
        holder.name.setOnClickListener {
            val category = categories[position]
            category.isLocked = !category.isLocked
            // A new CategoryStore is opened for each tap, and setCategoryLocked also asks the
            // lists to refresh.
            CategoryStore(context).setCategoryLocked(type, category.categoryId, category.isLocked)
            holder.name.isChecked = category.isLocked
        }
    }

    override fun getItemCount() = categories.size
}

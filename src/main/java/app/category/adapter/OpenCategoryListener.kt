/*
 * Opens StreamWithCatActivity for a row's category when its more control is tapped.
 */
package app.category.adapter

import android.content.Intent
import android.view.View
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity
import com.zenvizo.xtreamproiptv.models.CategoryModel

internal class OpenCategoryListener(
    private val model: CategoryModel,
    private val adapter: CategoryRowAdapter,
    holder: CategoryRowAdapter.CategoryViewHolder,
    private val category: CategoryModel
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(adapter.context, StreamWithCatActivity::class.java)
        // The row adapter passes the same category as both model and category, so the type written
        // here travels in the intent's extra.
        model.type = adapter.type
        intent.putExtra("model", category)
        adapter.context.startActivity(intent)
    }
}

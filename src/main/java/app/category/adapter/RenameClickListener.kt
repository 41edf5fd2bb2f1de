package app.category.adapter

import android.view.View
import app.category.CategoryFragment
import app.category.HomeFragment
import com.zenvizo.xtreamproiptv.models.CategoryModel

internal class RenameClickListener(
    private val model: CategoryModel,
    private val adapter: CategoryRowAdapter,
    holder: CategoryRowAdapter.CategoryViewHolder,
    category: CategoryModel
) : View.OnClickListener {
    /**
     * On a HomeFragment this renames; on a CategoryFragment the same button calls deleteCategory.
     */
    override fun onClick(view: View) {
        val fragment = adapter.fragment
        if (fragment is HomeFragment) {
            fragment.onRenameCategory(model)
        } else if (fragment is CategoryFragment) {
            fragment.deleteCategory(model)
        }
    }
}

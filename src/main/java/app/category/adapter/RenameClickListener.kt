/*
 * Routes a tap on a category row's rename icon to the fragment that holds the row's adapter.
 */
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
     * Renames the row's category through the HomeFragment or CategoryFragment that shows it.
     */
    override fun onClick(view: View) {
        val fragment = adapter.fragment
        // The two fragment types name the action differently; any other host ignores the tap.
        if (fragment is HomeFragment) {
            fragment.onRenameCategory(model)
        } else if (fragment is CategoryFragment) {
            fragment.renameCategory(model)
        }
    }
}

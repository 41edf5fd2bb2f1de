/*
 * Receives a category row's stream events and passes their effects back to the row and its hosting
 * fragment. Item updates go to StreamActions, an emptied list hides the whole row, and a nonzero
 * progress reloads categories in HomeFragment or, for playlists, in CategoryFragment.
 */
package app.category.adapter

import android.view.View
import app.category.CategoryFragment
import app.category.HomeFragment
import iptv.player.core.callbacks.DismissCallback
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.StreamActions

internal class CategoryStreamListener(
    private val list: ArrayList<StreamDataModel>,
    private val adapter: CategoryRowAdapter,
    private val holder: CategoryRowAdapter.CategoryViewHolder,
    model: CategoryModel
) : StreamAdapter.AdapterCallback {
    override fun onItemUpdated(model: StreamDataModel) {
        StreamActions.updateStream(adapter.context, model, object :
            DismissCallback {
            override fun onDismiss() {

            }

        })
    }

    override fun onRefresh() {
        // The list is the one the row's StreamAdapter was given, so empty here means the row has
        // nothing left to show.
        if (list.isEmpty()) {
            holder.outerLayout.visibility = View.GONE
        }
    }

    override fun onProgressChanged(progress: Int) {
        if (progress != 0) {
            val fragment = adapter.fragment
            if (fragment is HomeFragment) {
                fragment.reloadCategories()
            } else if (fragment is CategoryFragment) {
                if (adapter.type == "playlist") {
                    // Three or more items pass false, two or fewer pass true; a list of 2 calls
                    // refreshCategories(true).
                    if (list.isNotEmpty() && list.size > 2) {
                        fragment.refreshCategories(false)
                    } else {
                        fragment.refreshCategories(true)
                    }
                }
            }
        }
    }
}

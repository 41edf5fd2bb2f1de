package app.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.adapter.LiveStreamAdapter
import app.database.StreamDatabase
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import iptv.player.core.callbacks.StreamCallback

/**
 * The channel list over the live player: the channels of the playing category (of the playing
 * stream's own category when none is given). A click hands the channel to the callback and closes
 * the list; a long press asks for the channel's options.
 */
class LiveCategoryDialog : DialogFragment() {
    /**
     * These are set only by create and are not saved in the arguments, so they are null in an
     * instance the system recreates.
     */
    private var stream: StreamDataModel? = null
    private var category: CategoryModel? = null
    private var callback: StreamCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The category given to create takes precedence; without one, the playing stream's
        // category is used. A null result becomes an empty list.
        val streams = StreamDatabase(context).queryStreams(category?.categoryId ?: stream?.categoryId, "live", "live")
            ?: arrayListOf()
        return RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = LiveStreamAdapter(context, streams, stream, category, false, object : StreamCallback {
                override fun onItemUpdated(model: StreamDataModel) {
                    callback?.onItemUpdated(model)
                }

                override fun onStreamClick(models: StreamDataModel, model: CategoryModel?,
                                           lists: ArrayList<StreamDataModel>, isfromBackGround: Boolean) {
                    // The list closes first, then the click is passed on with the full channel
                    // list.
                    dismiss()
                    callback?.onStreamClick(models, model, lists, isfromBackGround)
                }
            })
        }
    }

    companion object factory {
        fun create(stream: StreamDataModel, category: CategoryModel?, callback: StreamCallback) =
            LiveCategoryDialog().also {
                it.stream = stream
                it.category = category
                it.callback = callback
            }
    }
}

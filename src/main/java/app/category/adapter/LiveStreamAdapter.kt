package app.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AccessCallback
import app.database.CategoryStore
import com.p2p.deviptvp2p.R
import com.squareup.picasso.Picasso
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.CategoryActions
import com.zenvizo.xtreamproiptv.utils.ImageLoader
import iptv.player.core.callbacks.StreamCallback
import java.util.Locale

/** Live channels as a list: a click plays one (a locked category's after the PIN), a long press asks for its options. */
class LiveStreamAdapter(
    private val context: Context,
    private val streams: ArrayList<StreamDataModel>,
    private val current: StreamDataModel?,
    private val category: CategoryModel?,
    private val fromBackground: Boolean,
    private val callback: StreamCallback
) : RecyclerView.Adapter<LiveStreamAdapter.Holder>(), Filterable {
    /**
     * Starts as the same list as streams. An empty query hands streams itself back, so clearing
     * the search restores the full list. Clicks pass shown, so the player receives the filtered
     * list.
     */
    private var shown: ArrayList<StreamDataModel> = streams

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val image: ImageView = view.findViewById(R.id.iv_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(context).inflate(R.layout.stream_adapter_layout_live, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val stream = shown[position]
        holder.title.text = stream.name.orEmpty()
        // A stream without an id is never marked, even when current has none either; otherwise
        // null == null would mark it.
        holder.itemView.isSelected = stream.streamId != null && stream.streamId == current?.streamId
        if (!stream.streamIcon.isNullOrEmpty()) ImageLoader.loadImage(context, stream.streamIcon, holder.image)
        // As StreamAdapter: a recycled row drops the picture of the channel it showed before.
        else { Picasso.get().cancelRequest(holder.image); holder.image.setImageDrawable(null) }
        holder.itemView.setOnClickListener {
            // As StreamAdapter: a channel of a locked category plays only after the parental PIN
            // (the player's own list, fromBackground, only brings its controls back).
            val pin = CategoryStore(context).getParentalPassword("")
            // An empty PIN (the stored default) means no password is set, so locked categories
            // play straight away. The player's own list (fromBackground) never asks.
            if (!fromBackground && !pin.isNullOrEmpty() && CategoryStore(context).isCategoryLocked(stream.streamType(), stream.categoryId(), false)) {
                CategoryActions.verifyPassword(context, pin, object : AccessCallback {
                    override fun onConfirm() = callback.onStreamClick(stream, category, shown, fromBackground)
                    override fun onCancel() {}
                })
            } else callback.onStreamClick(stream, category, shown, fromBackground)
        }
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener { callback.onItemUpdated(stream); true }
    }

    override fun getItemCount() = shown.size

    override fun getFilter() = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Both the query and the names are lowercased with the same locale, so matching
            // ignores case: "BBC" finds "bbc one".
            val query = constraint?.toString().orEmpty().lowercase(Locale.getDefault())
            val list = if (query.isEmpty()) streams
            else ArrayList(streams.filter { it.name.orEmpty().lowercase(Locale.getDefault()).contains(query) })
            return FilterResults().apply { values = list; count = list.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The whole list is swapped rather than changed item by item, so the full rebind is
            // needed.
            shown = results.values as ArrayList<StreamDataModel>
            notifyDataSetChanged()
        }
    }
}

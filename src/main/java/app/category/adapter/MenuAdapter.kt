/*
 * Binds menu entries to the item_menu layout, taking each row's icon drawable and title from its
 * MenuItem. A tap passes only the entry's id to the ItemClickListener, so the listener tells
 * entries apart by id, not by position or title.
 */
package app.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.interfaces.listeners.ItemClickListener
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.MenuItem

/** The profile menu's entries, each with its icon and title; a tap reports the entry's id. */
class MenuAdapter(
    private val context: Context,
    private val items: ArrayList<MenuItem>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<MenuAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_menu_icon)
        val title: TextView = view.findViewById(R.id.tv_menu_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.icon.setImageDrawable(item.icon)
        holder.title.text = item.title
        // The listener is set again on every bind. This replaces the one left from the row's
        // previous entry when the holder is recycled.
        holder.itemView.setOnClickListener { listener.onItemClick(item.id) }
    }

    override fun getItemCount() = items.size
}

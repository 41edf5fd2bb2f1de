/*
 * Turns guide entries into plain one-line rows in the platform's simple list layout. The adapter
 * keeps the list and the time flag it was given. Each bind builds its text through the companion's
 * line function, which other code can also call directly.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvizo.xtreamproiptv.models.EpgModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.DateUtils

/** A channel's guide, one programme a row: its title, after its times when [showTimes] is set. */
class EpgAdapter(
    private val context: Context,
    private val epgs: List<EpgModel>,
    private val showTimes: Boolean
) : RecyclerView.Adapter<EpgAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = line(epgs[position], showTimes)
    }

    override fun getItemCount() = epgs.size

    companion object {
        /** "HH:mm-HH:mm Title", or the title alone. */
        fun line(epg: EpgModel, showTimes: Boolean): String {
            // The title always goes through AppUtils.formatEpgTitle, and a null title becomes an
            // empty string first.
            val title = AppUtils.formatEpgTitle(epg.title.orEmpty())
            // Times are shown only when they are asked for and both start and end are present, so
            // a row never shows half a time range.
            if (!showTimes || epg.start.isNullOrEmpty() || epg.end.isNullOrEmpty()) return title
            return DateUtils.formatTime(DateUtils.parseTimeMillis(epg.start)) + "-" +
                DateUtils.formatTime(DateUtils.parseTimeMillis(epg.end)) + " " + title
        }
    }
}

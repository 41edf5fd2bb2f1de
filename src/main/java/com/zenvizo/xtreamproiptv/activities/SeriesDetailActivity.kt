/*
 * Shows the series from the intent, then asks the panel for get_series_info under its series id,
 * or its stream id when there is none. The answer's info is merged into the model and redrawn, and
 * its episodes object, keyed by season, becomes seasons. A spinner picks the season whose episodes
 * fill the list, and a tap plays the matching episode, built as a series stream.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/**
 * Shows a series ("model" extra) as the panel describes it (get_series_info): its details and
 * pictures, and its episodes season by season; a tapped episode plays as a stream does.
 */
class SeriesDetailActivity : BaseActivity() {
    /** The seasons as the panel numbers them, each with its episodes. */
    private var seasons: List<Pair<String, List<StreamDataModel>>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detail)
        // Without a model extra, the screen closes at once.
        val model = intent.getParcelableExtra<StreamDataModel>("model") ?: return finish()
        PanelScreens.show(this, model, PanelScreens.pictures(model, null))
        val seriesId = model.seriesId ?: model.streamId.orEmpty()
        PanelScreens.ask(this, { api, user, password -> api.getSeriesInfo(user, password, "get_series_info", seriesId) }) {
            // A missing or non-object answer keeps the first view and shows no seasons.
            val answer = it as? JsonObject ?: return@ask
            val series = PanelScreens.withInfo(model, answer, "info")
            PanelScreens.show(this, series, PanelScreens.pictures(series, answer))
            showSeasons(series, answer.get("episodes") as? JsonObject ?: JsonObject())
        }
    }

    private fun showSeasons(series: StreamDataModel, episodes: JsonObject) {
        // Seasons keep the order of the answer's keys. Entries that are not objects are dropped,
        // and a season whose value is not an array gets no episodes.
        seasons = episodes.entrySet().map { (season, list) ->
            season to (list as? JsonArray)?.mapNotNull { episode(series, it as? JsonObject ?: return@mapNotNull null) }.orEmpty()
        }
        val picker = findViewById<Spinner>(R.id.sp_seasons)
        picker.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
            seasons.map { getString(R.string.season_number, it.first) })
        picker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = showEpisodes(position)
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Episodes are looked up through the spinner's current season, which matches the list that
        // showEpisodes last filled.
        findViewById<ListView>(R.id.lv_items).setOnItemClickListener { _, view, position, _ ->
            PanelScreens.play(this, view, seasons[picker.selectedItemPosition].second[position])
        }
        // Season 0 is shown directly, so the list is filled even before the spinner reports a
        // selection. With no seasons, the list stays empty.
        if (seasons.isNotEmpty()) showEpisodes(0)
    }

    private fun showEpisodes(season: Int) {
        findViewById<ListView>(R.id.lv_items).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            seasons[season].second.map { getString(R.string.episode_title, it.num?.toString().orEmpty(), it.name.orEmpty()) })
    }

    /** An episode as a stream of the series: its id, title, number and file type. */
    private fun episode(series: StreamDataModel, fields: JsonObject) = StreamDataModel().apply {
        streamId = PanelScreens.text(fields, "id")
        name = PanelScreens.text(fields, "title")
        // A missing or non-numeric episode number leaves num null, which shows as an empty number.
        num = PanelScreens.text(fields, "episode_num")?.toIntOrNull()
        containerExtension = PanelScreens.text(fields, "container_extension")
        seriesId = series.seriesId
        categoryId = series.categoryId
        cover = series.cover
        streamType = "series"
    }

    fun selectSliderImage(position: Int) {
        findViewById<ViewPager>(R.id.vp_slider).currentItem = position
    }
}

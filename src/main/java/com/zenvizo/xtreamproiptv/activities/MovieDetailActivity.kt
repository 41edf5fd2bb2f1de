/*
 * Shows the movie from the intent at once from its own fields, then asks the panel for its details
 * and redraws with the merged model. movie holds the model that the play button starts, and it is
 * replaced by the merged one when the answer arrives.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/**
 * Shows a movie ("model" extra) as the panel describes it (get_vod_info): plot, genre, rating and
 * the rest, its pictures in the slider, and a button that plays it.
 */
class MovieDetailActivity : BaseActivity() {
    private var movie: StreamDataModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_detail)
        findViewById<View>(R.id.btn_play).setOnClickListener { view -> movie?.let { PanelScreens.play(this, view, it) } }
        openMovie(intent.getParcelableExtra("model"))
    }

    fun openMovie(model: StreamDataModel?) {
        // A null model returns early, leaving the screen without details and the play button doing
        // nothing.
        model ?: return
        movie = model
        PanelScreens.show(this, model, PanelScreens.pictures(model, null))
        PanelScreens.ask(this, { api, user, password -> api.getVodInfo(user, password, "get_vod_info", model.streamId) }) {
            val answer = it as? JsonObject
            // movie === model drops an answer that arrives after openMovie was called with another
            // movie, so an old reply cannot overwrite the newer screen.
            if (answer != null && movie === model) {
                val described = PanelScreens.withInfo(model, answer, "info", "movie_data")
                movie = described
                PanelScreens.show(this, described, PanelScreens.pictures(described, answer))
            }
        }
    }

    fun selectSliderImage(position: Int) {
        findViewById<ViewPager>(R.id.vp_slider).currentItem = position
    }
}

package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.category.adapter.ImageSliderAdapter
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.StreamDataModel

/** Shows a movie ("model" extra): its name, plot and pictures. */
class MovieDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_detail)
        openMovie(intent.getParcelableExtra("model"))
    }

    fun openMovie(model: StreamDataModel?) {
        model ?: return
        findViewById<TextView>(R.id.tv_title).text = model.name.orEmpty()
        findViewById<TextView>(R.id.tv_plot).text = (model.plot ?: model.description).orEmpty()
        val images = listOfNotNull(model.cover, model.backdropPath, model.streamIcon).filter { it.isNotEmpty() }
        findViewById<ViewPager>(R.id.vp_slider).adapter = ImageSliderAdapter(this, ArrayList(images), null)
    }

    fun selectSliderImage(position: Int) {
        findViewById<ViewPager>(R.id.vp_slider).currentItem = position
    }
}

/*
 * Supplies ViewPager pages for a list of image URLs, each a Ken Burns image with a progress
 * spinner while it loads. Picasso loads each image, and success or failure hides the spinner. A
 * failed load inside a movie detail screen calls selectSliderImage with that page's position.
 * Tapping a page makes the hosting movie or series detail activity select that image.
 */
package app.category.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flaviofaria.kenburnsview.KenBurnsView
import com.p2p.deviptvp2p.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity
import com.zenvizo.xtreamproiptv.activities.SeriesDetailActivity

class ImageSliderAdapter(
    private val context: Context,
    private val imageList: ArrayList<String>,
    s: String?
) : PagerAdapter() {

    override fun getCount(): Int = imageList.size

    /**
     * Each page's key is its inflated root view, so a page matches only its own object, compared
     * by identity.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj as RelativeLayout

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as RelativeLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.swipe_layout, null, false)
        val kenBurnsView = view.findViewById<KenBurnsView>(R.id.image1)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressbar)
        val imageUrl = imageList[position]

        // An empty URL skips loading, so that page keeps its spinner visible.
        if (imageUrl.isNotEmpty()) {
            Picasso.get().load(imageUrl).into(kenBurnsView, 
                object : Callback {
                    override fun onSuccess() {
                        progressBar?.visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        progressBar?.visibility = View.GONE
                        if (context is MovieDetailActivity) {
                            context.selectSliderImage(position)
                        }
                    }
                })
        }

        view.setOnClickListener { openDetails(position) }
        (container as ViewPager).addView(view)
        // Returning the view makes it the key later given to isViewFromObject and destroyItem.
        return view
    }

    private fun openDetails(position: Int) {
        // Hosts other than the two detail activities ignore the tap.
        when (context) {
            is MovieDetailActivity -> context.selectSliderImage(position)
            is SeriesDetailActivity -> context.selectSliderImage(position)
        }
    }
}

package com.zenvizo.xtreamproiptv.activities;

import static app.category.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.p2p.deviptvp2p.R;
import com.squareup.picasso.Picasso;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailActivityTest {

    @Before
    public void setUpPicasso() {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context()).build());
        } catch (IllegalStateException alreadySet) {
            // the library's provider would have set it once per process, as here
        }
    }

    @Test
    public void showsTheMovieWithAPageForEachPictureAndATapSelectsIt() {
        StreamDataModel movie = stream("21", "Film", "2", "movie");
        movie.setPlot("A story");
        movie.setCover("http://127.0.0.1:9/cover.png");
        movie.setBackdropPath("http://127.0.0.1:9/backdrop.png");
        MovieDetailActivity activity = Robolectric.buildActivity(MovieDetailActivity.class,
                new Intent().putExtra("model", movie)).setup().get();
        ViewPager slider = activity.findViewById(R.id.vp_slider);
        slider.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 1080, 600);

        assertEquals("Film", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("A story", ((TextView) activity.findViewById(R.id.tv_plot)).getText().toString());
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, slider.getChildCount());
        slider.getChildAt(1).performClick();
        assertEquals(1, slider.getCurrentItem());
    }
}

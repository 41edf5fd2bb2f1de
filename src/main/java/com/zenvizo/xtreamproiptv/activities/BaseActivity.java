package com.zenvizo.xtreamproiptv.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvizo.xtreamproiptv.utils.AppUtils;

/** Base of the app's screens. */
public class BaseActivity extends AppCompatActivity {

    public View findViewCached(int id) {
        // Nothing is cached: each call searches the view tree again.
        return findViewById(id);
    }

    /** The banner place stays empty: the app has no banner to show, so it is hidden. */
    public void setupBanner(RelativeLayout container) {
        // A null container is ignored.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /** The screen's root view takes the colour of the current theme. */
    public void setupLayout(View root) {
        if (root != null) {
            // The colour is read on each call, so a screen set up after a theme change takes the
            // new colour.
            root.setBackgroundColor(AppUtils.getThemeColor(this));
        }
    }
}

/*
 * Declares an image view with only the inflation constructor, passing context and XML attributes
 * unchanged to AppCompatImageView.
 */
package com.zenvizo.xtreamproiptv.utils.animations.Transformations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The picture shown on an empty list. */
public class GifImageView extends AppCompatImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

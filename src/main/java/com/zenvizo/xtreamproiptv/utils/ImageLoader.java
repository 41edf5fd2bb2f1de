/*
 * Hands each picture URL to Picasso's shared instance, which fetches the picture and sets it on
 * the given view.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Loads stream pictures into their views. */
public final class ImageLoader {
    private ImageLoader() {}

    public static void loadImage(Context context, String url, ImageView view) {
        Picasso.get().load(url).into(view);
    }
}

/*
 * Maps the theme number stored in AppPreferences to the activity style and the matching shadow
 * drawables. Each method reads the preference on every call, so a changed setting takes effect the
 * next time it is called. Numbers without a case fall back to the theme-one resources.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.p2p.deviptvp2p.R;

import app.database.AppPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeUtils {
    @Nullable
    public static final Drawable getShadowDrawable(@NotNull Context context) {
        // Themes 4 and 5 share the fourth theme's shadow.
        switch (AppPreferences.instance.getThemes()) {
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.theme_two_shadow);
            case 3:
                return ContextCompat.getDrawable(context, R.drawable.theme_three_shadow);
            case 4:
            case 5:
                return ContextCompat.getDrawable(context, R.drawable.theme_four_shadow);
            default:
                return ContextCompat.getDrawable(context, R.drawable.theme_one_shadow);
        }
    }

    /**
     * Android applies a theme only to views inflated after setTheme, so this must run before the
     * activity calls setContentView.
     */
    public static final void applyTheme(@NotNull Activity activity) {
        int theme;
        switch (AppPreferences.instance.getThemes()) {
            case 2:
                theme = R.style.AppTheme_Theme2;
                break;
            case 3:
                theme = R.style.AppTheme_Theme3;
                break;
            case 4:
                theme = R.style.AppTheme_Theme4;
                break;
            case 5:
                theme = R.style.AppTheme_Theme5;
                break;
            default:
                theme = R.style.AppTheme;
                break;
        }
        activity.setTheme(theme);
    }

    @Nullable
    public static final Drawable getSideShadowDrawable(@NotNull Context context) {
        // Theme 5 has no case here, so it gets the theme-one side shadow, unlike
        // getShadowDrawable.
        switch (AppPreferences.instance.getThemes()) {
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.theme_two_side_shadow);
            case 3:
                return ContextCompat.getDrawable(context, R.drawable.theme_three_side_shadow);
            case 4:
                return ContextCompat.getDrawable(context, R.drawable.theme_four_side_shadow);
            default:
                return ContextCompat.getDrawable(context, R.drawable.theme_one_side_shadow);
        }
    }
}

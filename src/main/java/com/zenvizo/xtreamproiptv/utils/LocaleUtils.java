/*
 * Switches an activity's resources to the language code stored in AppPreferences, and makes it the
 * process default locale as well.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.app.Activity;
import android.content.res.Configuration;

import app.database.AppPreferences;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class LocaleUtils {
    private LocaleUtils() {}

    /** Shows the activity's texts in the language chosen in the app's settings. */
    public static void applyLocale(@NotNull Activity activity) {
        Locale locale = new Locale(AppPreferences.instance.getLanguage());
        // Code that later formats with the default locale follows the chosen language too.
        Locale.setDefault(locale);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(locale);
        // Only resources read after this call use the new language, so texts already shown keep
        // the old one.
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
}

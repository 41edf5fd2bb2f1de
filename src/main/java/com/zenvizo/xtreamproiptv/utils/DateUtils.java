package com.zenvizo.xtreamproiptv.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class DateUtils {
    private DateUtils() {}

    /** Today's date, as yyyy-MM-dd. */
    @NotNull
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The time now, as HH:mm. */
    @NotNull
    public static String currentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }
}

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
        // Locale.US keeps the digits Western whatever language the device uses.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The time now, as HH:mm. */
    @NotNull
    public static String currentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /** Now, as yyyy-MM-dd HH:mm, for the player's clock. */
    @NotNull
    public static String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /** An EPG time ("yyyy-MM-dd HH:mm:ss", local time) in milliseconds; 0 when it cannot be read. */
    public static long parseTimeMillis(@NotNull String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (Exception e) {
            // A time that cannot be parsed gives 0, so callers must read 0 as unknown, not as the
            // epoch.
            return 0L;
        }
    }

    /** The share of the programme from start to end still to run, now, in percent (0 to 100). */
    public static int progressPercent(long start, long end) {
        // A missing or reversed span gives 0 and never divides by zero.
        if (end <= start) {
            return 0;
        }
        long left = end - System.currentTimeMillis();
        // Clamped to 0..100: start 0, end 1000, now 250 leaves 750, so 75; past the end 0, before
        // the start 100.
        return (int) Math.max(0L, Math.min(100L, left * 100L / (end - start)));
    }

    /** A time in milliseconds as HH:mm. */
    @NotNull
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }
}

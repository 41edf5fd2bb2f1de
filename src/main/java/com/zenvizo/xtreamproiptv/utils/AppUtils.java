package com.zenvizo.xtreamproiptv.utils;

/**
 * Number conversions for the players, whose positions come as long milliseconds while their views
 * take ints.
 */
public final class AppUtils {
    private AppUtils() {}

    /** The value as an int, held at the int range's ends when it lies beyond them. */
    public static int toInt(long value) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    public static int longToInt(long value) {
        return toInt(value);
    }

    public static float toFloat(int value) {
        return value;
    }
}

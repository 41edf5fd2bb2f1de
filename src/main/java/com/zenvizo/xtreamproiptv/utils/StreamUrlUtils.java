package com.zenvizo.xtreamproiptv.utils;

import android.net.Uri;

import org.jetbrains.annotations.Nullable;

/** The panel address and stream id of an M3U login, in the form the panel's API takes. */
public final class StreamUrlUtils {
    private StreamUrlUtils() {}

    /** The scheme and host of a playlist or server URL, e.g. "http://host:8080/". */
    @Nullable
    public static String parseBaseUrl(@Nullable String url) {
        if (url == null || url.isEmpty()) {
            // null and empty come back unchanged.
            return url;
        }
        Uri uri = Uri.parse(url);
        // Path and query are dropped; user info and port stay as encoded.
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
    }

    /** The id of a stream given as its id or as its play URL, e.g. ".../live/u/p/101.ts" gives "101". */
    @Nullable
    public static String parseStreamId(@Nullable String streamId) {
        if (streamId == null || streamId.isEmpty()) {
            return streamId;
        }
        String file = streamId.substring(streamId.lastIndexOf('/') + 1);
        // The first dot after the last slash ends the id: "101.m3u8" gives "101".
        int dot = file.indexOf('.');
        return dot < 0 ? file : file.substring(0, dot);
    }
}

package com.zenvizo.xtreamproiptv.player

import android.net.Uri
import com.google.android.exoplayer2.offline.StreamKey

/**
 * The players ask it which tracks of a stream are stored offline. The app downloads no streams
 * (recordings are plain files), so no stream has offline tracks.
 */
class DownloadTracker {
    /**
     * The uri is not looked at; every call gets an empty list.
     */
    fun getOfflineStreamKeys(uri: Uri): List<StreamKey> = emptyList()
}

package com.zenvizo.xtreamproiptv.player

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder
import com.p2p.deviptvp2p.R

/**
 * The track choice of a playing stream: first the kind of track (video, audio, text) among those the
 * stream has, then ExoPlayer's own dialog for that renderer, which applies the choice to the
 * selector.
 */
object TrackerLauncher {
    fun show(activity: Activity, trackSelector: DefaultTrackSelector?, player: SimpleExoPlayer?) {
        // Without a selector, or before tracks are mapped, nothing is shown.
        val info = trackSelector?.currentMappedTrackInfo ?: return
        val titles = mapOf(
            C.TRACK_TYPE_VIDEO to activity.getString(R.string.exo_track_selection_title_video),
            C.TRACK_TYPE_AUDIO to activity.getString(R.string.exo_track_selection_title_audio),
            C.TRACK_TYPE_TEXT to activity.getString(R.string.exo_track_selection_title_text)
        )
        // Only video, audio and text renderers with at least one track group are offered. A stream
        // with video and audio but no subtitles gets two entries.
        val renderers = (0 until info.rendererCount).filter {
            titles.containsKey(info.getRendererType(it)) && info.getTrackGroups(it).length > 0
        }
        if (renderers.isEmpty()) return
        val names = renderers.map { titles.getValue(info.getRendererType(it)) }
        AlertDialog.Builder(activity)
            .setItems(names.toTypedArray()) { _, which ->
                TrackSelectionDialogBuilder(activity, names[which], trackSelector, renderers[which]).build().show()
            }
            .show()
    }
}

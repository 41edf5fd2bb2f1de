/*
 * Lets the user file a stream into a playlist through dialogs. updateStream lists the stored
 * playlist categories plus a last item for a new playlist; picking a playlist files the stream at
 * once, while the last item first asks for a name. file adds the stream to the "playlist" table
 * unless it is already in that playlist, then confirms with a toast. The caller's DismissCallback
 * fires when the list dialog closes, before any new name has been entered.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import app.database.StreamDatabase
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import iptv.player.core.callbacks.DismissCallback

/** A stream's playlist choice: one of the user's playlists, or a new one whose name is not taken. */
object StreamActions {
    fun updateStream(context: Context, model: StreamDataModel, callback: DismissCallback) {
        val playlists = StreamDatabase(context).queryCategories("playlist", null, false)
        // The extra item comes last, so a choice equal to playlists.size means a new playlist.
        val names = playlists.map { it.categoryName.orEmpty() } + context.getString(R.string.new_playlist)
        AlertDialog.Builder(context).setTitle(R.string.add_to_playlist)
            .setItems(names.toTypedArray()) { _, which ->
                if (which < playlists.size) file(context, model, playlists[which]) else newPlaylist(context, model)
            }
            .setOnDismissListener { callback.onDismiss() }
            .show()
    }

    private fun newPlaylist(context: Context, model: StreamDataModel) {
        val input = EditText(context)
        input.setHint(R.string.playlist_name)
        AlertDialog.Builder(context).setTitle(R.string.new_playlist).setView(input)
            .setPositiveButton(R.string.create_playlist) { _, _ ->
                val name = input.text.toString().trim()
                val database = StreamDatabase(context)
                // A taken name is refused first; a blank name trims to empty and, unless
                // playlistExists reports it, the dialog closes with nothing stored.
                if (database.playlistExists(name)) {
                    ToastUtils.showWarningToast(context, context.getString(R.string.playlist_exists))
                } else if (name.isNotEmpty()) {
                    // The playlist keeps the stream's type; its id is the time it was made.
                    val playlist = CategoryModel()
                    playlist.categoryId = System.currentTimeMillis().toString()
                    playlist.categoryName = name
                    playlist.categoryType = model.streamType
                    database.insertCategories(listOf(playlist), "playlist", false)
                    file(context, model, playlist)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun file(context: Context, model: StreamDataModel, playlist: CategoryModel) {
        val database = StreamDatabase(context)
        if (!database.isStreamInCategory(model, playlist)) {
            // The caller's model keeps this playlistCategoryId afterwards.
            model.playlistCategoryId = playlist.categoryId
            database.insertStreams(arrayListOf(model), "playlist", false)
        }
        // The success toast also shows when the stream was already in the playlist.
        ToastUtils.INSTANCE.showSuccessToast(context, context.getString(R.string.added_to_playlist, playlist.categoryName))
    }
}

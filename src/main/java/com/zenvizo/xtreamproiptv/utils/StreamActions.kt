package com.zenvizo.xtreamproiptv.utils

import android.app.AlertDialog
import android.content.Context
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import iptv.player.core.callbacks.DismissCallback

/** The details of a stream in a dialog. */
object StreamActions {
    fun updateStream(context: Context, model: StreamDataModel, callback: DismissCallback) {
        AlertDialog.Builder(context)
            .setTitle(model.name.orEmpty())
            .setMessage(listOfNotNull(model.genre, model.releaseDate, model.plot ?: model.description)
                .filter { it.isNotEmpty() }.joinToString("\n"))
            .setPositiveButton("OK", null)
            .setOnDismissListener { callback.onDismiss() }
            .show()
    }
}

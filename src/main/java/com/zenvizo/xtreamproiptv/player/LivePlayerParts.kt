package com.zenvizo.xtreamproiptv.player

import android.view.View
import android.widget.LinearLayout
import iptv.player.core.callbacks.DismissCallback

/** The live player's side list hands the stream options dialog this; the player has nothing to redo on close. */
class StreamActionCallback : DismissCallback {
    override fun onDismiss() {}
}

/** The same for the options dialog opened from the channel list dialog. */
class DialogStreamActionCallback : DismissCallback {
    override fun onDismiss() {}
}

/** Hides the aspect-ratio label. */
class HideAspectRatioRunnable(private val layout: LinearLayout) : Runnable {
    /**
     * GONE, not INVISIBLE, so the label gives up its room in the layout.
     */
    override fun run() {
        layout.visibility = View.GONE
    }
}

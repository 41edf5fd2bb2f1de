/*
 * Builds coloured toasts from a plain TextView and shows them one at a time. makeText picks the
 * background from the style and turns a duration in milliseconds into one of the toast's two
 * lengths; show cancels whichever toast the companion last recorded before showing its own.
 */
package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

/**
 * A toast coloured by its style (1 success, 2 error, 3 warning); showing one cancels the one
 * before, so messages follow each other instead of queueing up.
 */
class CyclicToast private constructor(private val toast: Toast) {

    fun show() {
        current?.cancel()
        current = toast
        toast.show()
    }

    companion object {
        /**
         * Held by the companion, so a toast from any screen cancels the previous one, even one
         * from another screen.
         */
        private var current: Toast? = null

        fun makeText(context: Context, message: String?, durationMs: Int, style: Int): CyclicToast {
            val text = TextView(context)
            text.text = message
            text.gravity = Gravity.CENTER
            text.setTextColor(Color.WHITE)
            text.setPadding(40, 24, 40, 24)
            // Any style other than 1 or 2, not only 3, gets the warning colour.
            text.setBackgroundColor(
                when (style) {
                    1 -> Color.rgb(46, 125, 50)
                    2 -> Color.rgb(198, 40, 40)
                    else -> Color.rgb(191, 96, 0)
                }
            )
            val toast = Toast(context.applicationContext ?: context)
            @Suppress("DEPRECATION")
            toast.view = text
            // Only two lengths exist: 2000 ms gives LENGTH_SHORT, and 2001 or more gives
            // LENGTH_LONG.
            toast.duration = if (durationMs > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            return CyclicToast(toast)
        }
    }
}

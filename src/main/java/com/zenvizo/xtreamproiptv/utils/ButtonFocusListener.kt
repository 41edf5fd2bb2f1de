package com.zenvizo.xtreamproiptv.utils

import android.content.Context
import android.view.View
import android.widget.Button

/** Shows which button has the D-pad focus: the focused button is drawn a little larger. */
class ButtonFocusListener(private val button: Button?, private val context: Context) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.1f else 1f
        button?.scaleX = scale
        button?.scaleY = scale
    }
}

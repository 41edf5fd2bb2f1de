package com.zenvizo.xtreamproiptv.activities

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.zenvizo.xtreamproiptv.utils.AppUtils

/** Base of the app's screens: their root view takes the colour of the current theme. */
open class BaseActivity : AppCompatActivity() {
    fun setupLayout(root: View?) {
        root?.setBackgroundColor(AppUtils.getThemeColor(this))
    }
}

package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** The backup screen. The profile menu never adds its entry (id 17), so nothing opens it yet. */
class BackUpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No content view is set, so the screen shows nothing of its own.
        ThemeUtils.applyTheme(this)
    }
}

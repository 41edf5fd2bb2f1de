/*
 * Lists themes numbered 1 to 5 as single-choice rows, checks the saved one and saves a tap. Stored
 * themes count from 1 while list positions count from 0, hence the minus and plus one: tapping the
 * third row (position 2) stores theme 3.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.database.AppPreferences
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** Picks one of the five themes; the dashboard takes it on when the user comes back. */
class ThemeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_item_list)
        setupLayout(findViewById(R.id.ll_root))
        val list = findViewById<ListView>(R.id.lv_items)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            (1..5).map { getString(R.string.theme_number, it) })
        list.setItemChecked(AppPreferences.instance.themes - 1, true)
        list.setOnItemClickListener { _, _, position, _ ->
            AppPreferences.instance.themes = position + 1
            AppSettings.recreateRequired = true
            // Recreating runs onCreate again, where applyTheme styles this screen with the new
            // choice.
            recreate()
        }
    }
}

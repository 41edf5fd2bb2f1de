/*
 * Offers a fixed set of language codes, each shown in its own language, and stores the one picked.
 * It then sets AppSettings.recreateRequired and finishes, so the screen returned to can rebuild
 * itself.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.database.AppPreferences
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import java.util.Locale

/** Picks the app's language; the dashboard takes it on when the user comes back. */
class AppLanguageActivity : BaseActivity() {
    /**
     * Row order follows this list, and the tapped position indexes it directly. For example,
     * tapping the second row stores "pt".
     */
    private val codes = listOf("en", "pt", "es", "fr", "de", "it", "ar")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_item_list)
        setupLayout(findViewById(R.id.ll_root))
        val list = findViewById<ListView>(R.id.lv_items)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            codes.map { Locale(it).let { locale -> locale.getDisplayLanguage(locale) } })
        // A stored code outside this list gives index -1, which matches no row.
        list.setItemChecked(codes.indexOf(AppPreferences.instance.language), true)
        list.setOnItemClickListener { _, _, position, _ ->
            AppPreferences.instance.setLanguage(codes[position])
            AppSettings.recreateRequired = true
            finish()
        }
    }
}

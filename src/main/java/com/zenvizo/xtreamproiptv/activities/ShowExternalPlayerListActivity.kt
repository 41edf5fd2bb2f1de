/*
 * Asks the package manager which activities can view a video URL, drops this app's own, and lists
 * the rest by label. A tap stores the picked app through ExternalPlayerRepository, which ignores a
 * package added before, and then finishes.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.iptv.core.database.ExternalPlayerRepository
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/**
 * Lists the installed apps that play video, this app aside; the one picked is added as an external
 * player.
 */
class ShowExternalPlayerListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        // This URL only serves the query, so that it matches apps that open http video. Nothing is
        // loaded from it.
        val video = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://127.0.0.1/video.ts"), "video/*")
        // An app with several matching activities appears several times, but adding it again
        // stores nothing new.
        val players = packageManager.queryIntentActivities(video, 0).filter {
            it.activityInfo.packageName != packageName
        }.map {
            ExternalPlayerModelClass().apply {
                name = it.loadLabel(packageManager).toString()
                packageName = it.activityInfo.packageName
            }
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, players.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            ExternalPlayerRepository(this).addPlayer(players[position])
            finish()
        }
        setContentView(list)
    }
}

/*
 * Lists the entries of RecordingController.recordingFiles that are regular files, by name. A
 * tapped file is handed to ExternalVideoPlayerActivity as a video view intent with its file URI.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity
import com.zenvizo.xtreamproiptv.utils.RecordingController
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** The recorded files; the one picked plays in the app's video player. */
class RecordingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_item_list)
        setupLayout(findViewById(R.id.ll_root))
        // Sorting by name, case-sensitively, fixes the row order, and the click handler indexes
        // this same sorted list.
        val files = RecordingController.recordingFiles.orEmpty().filter { it.isFile }.sortedBy { it.name }
        val list = findViewById<ListView>(R.id.lv_items)
        list.emptyView = findViewById<TextView>(R.id.tv_empty).apply { setText(R.string.no_recordings) }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, files.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(files[position]), "video/*")
                .setClass(this, ExternalVideoPlayerActivity::class.java))
        }
    }
}

/*
 * Lists the device's videos by display name and plays the one tapped. onCreate shows them at once
 * if the read permission is already held; otherwise it asks for the permission, and
 * onRequestPermissionsResult shows them when it is granted. Until then, and when nothing is found,
 * the list's empty view shows the no-videos text.
 */
package com.zenvizo.xtreamproiptv.ndplayer.activities

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.activities.BaseActivity
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** The videos stored on the device; the one picked plays in the app's video player. */
class MainActivity : BaseActivity() {
    /**
     * From API 33 on, video access needs READ_MEDIA_VIDEO; older systems use
     * READ_EXTERNAL_STORAGE.
     */
    private val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO
                             else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_item_list)
        setupLayout(findViewById(R.id.ll_root))
        findViewById<ListView>(R.id.lv_items).emptyView =
            findViewById<TextView>(R.id.tv_empty).apply { setText(R.string.no_local_videos) }
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) showVideos()
        else ActivityCompat.requestPermissions(this, arrayOf(permission), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull also covers an empty result, as from an interrupted request. The request
        // code is not checked, since this screen makes only one request.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) showVideos()
    }

    private fun showVideos() {
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // uris and names are filled in the same loop, so index n of each belongs to the same
        // video, and the tapped position picks its URI.
        val uris = ArrayList<Uri>()
        val names = ArrayList<String>()
        contentResolver.query(videos, arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME),
            null, null, MediaStore.Video.Media.DISPLAY_NAME)?.use {
            while (it.moveToNext()) {
                // Column 0 is _ID, as the projection orders it; an ID of 42 gives
                // EXTERNAL_CONTENT_URI with /42 appended. A null cursor skips the loop and leaves
                // both lists empty.
                uris.add(ContentUris.withAppendedId(videos, it.getLong(0)))
                names.add(it.getString(1))
            }
        }
        val list = findViewById<ListView>(R.id.lv_items)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uris[position], "video/*")
                .setClass(this, ExternalVideoPlayerActivity::class.java))
        }
    }
}

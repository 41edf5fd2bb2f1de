/*
 * Finds the channel among the archive streams in the local database, asks the panel for its
 * programme table and lists only the programmes marked as archived. Each row shows the start cut
 * to minutes and the formatted title. A tap builds a timeshift URL from the account, the
 * programme's length in minutes and its start. That URL goes to LiveStreamLauncher together with
 * an intent for the app's own player.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.database.AppPreferences
import app.database.DeviceInfo
import app.database.StreamDatabase
import com.google.gson.JsonObject
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.player.ExternalVideoPlayerActivity
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.LiveStreamLauncher
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The archived programmes of the catch-up channel given by the "stream_id" extra, as its panel
 * lists them (get_simple_data_table); the one picked plays from the archive at its time.
 */
class CatchUpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catch_up)
        val id = intent.getStringExtra("stream_id")
        // A stream id not found among the stored archive streams closes the screen before any
        // request is sent.
        val stream = StreamDatabase(this).queryStreams("-1", "tv_archive", "tv_archive")
            ?.firstOrNull { it.streamId == id } ?: return finish()
        findViewById<TextView>(R.id.tv_title).text = stream.name.orEmpty()
        val list = findViewById<ListView>(R.id.lv_items)
        // The empty view reads as loading until the answer arrives, when it becomes the
        // no-programmes text, so a failed request also ends as an empty list.
        list.emptyView = findViewById<TextView>(R.id.tv_empty).apply { setText(R.string.catch_up_loading) }
        PanelScreens.ask(this, { api, user, password -> api.getStreamInfo(user, password, "get_simple_data_table", id) }) { answer ->
            val programmes = answer?.epgListings.orEmpty().filter { PanelScreens.text(it, "has_archive") == "1" }
            findViewById<TextView>(R.id.tv_empty).setText(R.string.catch_up_none)
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, programmes.map {
                // take(16) keeps the panel's start up to its minutes, dropping the seconds.
                getString(R.string.catch_up_programme, PanelScreens.text(it, "start").orEmpty().take(16), title(it))
            })
            list.setOnItemClickListener { _, _, position, _ -> play(id.orEmpty(), programmes[position]) }
        }
    }

    private fun title(programme: JsonObject) = AppUtils.formatEpgTitle(PanelScreens.text(programme, "title").orEmpty())

    /**
     * Plays the programme from the channel's archive, while online and while the account is
     * active, in the catch-up player chosen in Player selection:
     * SERVER/timeshift/USER/PASSWORD/MINUTES/yyyy-MM-dd:HH-mm/STREAM_ID.ts.
     */
    private fun play(streamId: String, programme: JsonObject) {
        if (!AppUtils.isNetworkAvailable() || !AppPreferences.instance.active) return
        // The panel's times are parsed and formatted in the device's default time zone, and
        // Locale.US keeps the digits ASCII.
        val panelTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val start = panelTime.parse(PanelScreens.text(programme, "start").orEmpty()) ?: return
        val end = panelTime.parse(PanelScreens.text(programme, "end").orEmpty()) ?: return
        val account = DeviceInfo.instance
        // The length is whole minutes, rounded down: a programme from 20:00:00 to 21:30:45 gives
        // 5445000 ms / 60000 = 90.
        val url = DeviceInfo.getBaseUrl() + "timeshift/" + account.userName + "/" + account.password + "/" +
            (end.time - start.time) / 60_000 + "/" + SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(start) +
            "/" + streamId + ".ts"
        val prefs = AppPreferences.instance
        startActivity(LiveStreamLauncher.playerIntent(this, prefs.catchupPlayerName, prefs.catchupPlayerPackageName, Uri.parse(url),
            Intent(this, ExternalVideoPlayerActivity::class.java).setAction("timeshift")
                .setType("video/*").putExtra("url", url).putExtra("title", title(programme))).putExtra("type", "timeshift"))
    }
}

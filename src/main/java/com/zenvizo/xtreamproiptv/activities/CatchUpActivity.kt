package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.TextView
import app.database.StreamDatabase
import com.p2p.deviptvp2p.R

/** The catch-up channel given by the "stream_id" extra, found among the archived channels. */
class CatchUpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_detail)
        val id = intent.getStringExtra("stream_id")
        val stream = StreamDatabase(this).queryStreams("-1", "tv_archive", "tv_archive")
            ?.firstOrNull { it.streamId == id } ?: return finish()
        findViewById<TextView>(R.id.tv_title).text = stream.name.orEmpty()
    }
}

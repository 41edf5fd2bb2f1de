/*
 * Measures download speed from the account's base URL and shows it on screen. onCreate checks that
 * an address exists and shows a running message. It then runs measure on a plain background
 * thread, because network reads must not run on the main thread, and posts the text back with
 * runOnUiThread. measure stops at whichever comes first: end of stream, MAX_BYTES or MAX_MILLIS.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.TextView
import app.database.DeviceInfo
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads from the account's server for at most [MAX_MILLIS] and [MAX_BYTES] and shows the
 * speed in Mbit/s.
 */
class SpeedTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_info_text)
        setupLayout(findViewById(R.id.ll_root))
        val result = findViewById<TextView>(R.id.tv_info)
        val baseUrl = DeviceInfo.getBaseUrl()
        // With no base URL no thread starts, and the screen keeps the no-account text.
        if (baseUrl == null) {
            result.setText(R.string.speed_test_no_account)
            return
        }
        result.setText(R.string.speed_test_running)
        Thread {
            val mbits = measure(baseUrl)
            runOnUiThread {
                result.text = if (mbits == null) getString(R.string.speed_test_failed)
                              else getString(R.string.speed_test_result, mbits)
            }
        }.start()
    }

    companion object {
        const val MAX_MILLIS = 5000L
        const val MAX_BYTES = 50L * 1024 * 1024

        /** The speed in Mbit/s of what the server sends; null when nothing can be read. */
        fun measure(url: String): Double? = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = MAX_MILLIS.toInt()
            connection.readTimeout = MAX_MILLIS.toInt()
            // Whatever the server answers is downloaded, an error page as well.
            val input = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            // The clock starts after responseCode has returned, so connecting and waiting for the
            // headers are not counted in the speed.
            val start = System.nanoTime()
            var bytes = 0L
            input?.use {
                val buffer = ByteArray(16 * 1024)
                while (bytes < MAX_BYTES && System.nanoTime() - start < MAX_MILLIS * 1_000_000) {
                    val read = it.read(buffer)
                    if (read < 0) break
                    bytes += read
                }
            }
            connection.disconnect()
            val seconds = (System.nanoTime() - start) / 1e9
            // Bits divided by seconds divided by a million: 10,485,760 bytes in 2 s give
            // 83,886,080 bits / 2 / 1e6 ≈ 41.9 Mbit/s. Zero bytes gives null, so the failure text
            // shows.
            if (bytes == 0L) null else bytes * 8 / seconds / 1e6
        } catch (e: IOException) {
            null
        }
    }
}

package com.zenvizo.xtreamproiptv.activities

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.database.AppPreferences
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.zenvizo.xtreamproiptv.player.DownloadTracker
import com.zenvizo.xtreamproiptv.utils.P2pManager
import com.zenvizo.xtreamproiptv.utils.UploadWorker

/**
 * The Application class: keeps the application context for callers that have none, and gives
 * WorkManager its configuration, so that WorkManager sets itself up when first asked.
 */
class AppActivity : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        // Set before anything else runs, so the companion's context is ready for all that starts
        // after it.
        context = applicationContext
        AppPreferences.instance.initPreferences(this)
        P2pManager.instance.initP2p(this)
        // Queued once each time the process starts.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(UploadWorker::class.java))
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * One tracker for the whole process, handed out by getDownloadTracker.
     */
    private val downloadTracker = DownloadTracker()

    /**
     * HTTP(S) requests of the players, for streams and DRM licences, with the settings' user agent,
     * or the ijkplayer screen's default when none is set.
     */
    fun buildHttpDataSourceFactory(): HttpDataSource.Factory =
        DefaultHttpDataSource.Factory().setUserAgent(AppPreferences.instance.userAgent.ifEmpty { "P2P+" })

    /** Reads files, content URIs and assets itself, and hands HTTP(S) to the HTTP factory. */
    fun buildDataSourceFactory(): DataSource.Factory = DefaultDataSourceFactory(this, buildHttpDataSourceFactory())

    fun getDownloadTracker(): DownloadTracker = downloadTracker

    companion object {
        /**
         * Reading it before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
            private set

        /**
         * Throws ClassCastException if the process runs a different Application class.
         */
        fun getInstance(context: Context): AppActivity = context.applicationContext as AppActivity
    }
}

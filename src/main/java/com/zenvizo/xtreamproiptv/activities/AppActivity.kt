package com.zenvizo.xtreamproiptv.activities

import android.app.Application
import android.content.Context
import app.database.AppPreferences

/** The Application class: keeps the application context for callers that have none. */
class AppActivity : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        AppPreferences.instance.initPreferences(this)
        com.zenvizo.xtreamproiptv.utils.P2pManager.instance.initP2p(this)
    }

    companion object {
        lateinit var context: Context
            private set
    }
}

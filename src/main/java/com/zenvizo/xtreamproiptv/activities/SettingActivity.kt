/*
 * Builds one switch per entry of switches. Each switch shows the stored value and writes a change
 * straight back to AppPreferences before the lists are refreshed. The user agent and subtitle size
 * are text fields, loaded in onCreate and saved only in onPause.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import app.database.AppPreferences
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/**
 * The settings that the players, the dashboard and the category lists read: a switch each, plus
 * the user agent the player sends and the subtitle size, kept when the screen is left.
 */
class SettingActivity : BaseActivity() {
    /**
     * The instance is read once when the activity is created, and every getter and setter in
     * switches is bound to it.
     */
    private val prefs = AppPreferences.instance
    /**
     * Each entry holds a title string, the getter for the switch's starting state and the setter
     * that its changes call. The list order is the order on screen.
     */
    private val switches: List<Triple<Int, () -> Boolean, (Boolean) -> Unit>> = listOf(
        Triple(R.string.setting_decoder, prefs::getDecoder, prefs::setDecoder),
        Triple(R.string.setting_opensles, prefs::getOpenSLES, prefs::setOpenSLES),
        Triple(R.string.setting_opengl, prefs::getOpenGlPixelFormat, prefs::setOpenGlPixelFormat),
        Triple(R.string.setting_autoplay_live, prefs::getAutoPlayLiveChannel, prefs::setAutoPlayLiveChannel),
        Triple(R.string.setting_hide_live_tv, prefs::getHideLiveTv, prefs::setHideLiveTv),
        Triple(R.string.setting_live_type, prefs::getLiveType, prefs::setLiveType),
        Triple(R.string.setting_movie_type, prefs::getMovieType, prefs::setMovieType),
        Triple(R.string.setting_series_type, prefs::getSeriesType, prefs::setSeriesType),
        Triple(R.string.setting_hide_all_live, prefs::getHideAllLiveCat, prefs::setHideAllLiveCat),
        Triple(R.string.setting_hide_fav_live, prefs::getHideFavLive, prefs::setHideFavLive),
        Triple(R.string.setting_hide_recent_live, prefs::getHideRecentWatchLive, prefs::setHideRecentWatchLive),
        Triple(R.string.setting_hide_uncat_live, prefs::getHideUnCategoryLiveEnable, prefs::setHideUnCategoryLiveEnable),
        Triple(R.string.setting_hide_all_movie, prefs::getHideAllMovieCat, prefs::setHideAllMovieCat),
        Triple(R.string.setting_hide_fav_movie, prefs::getHideFavMovie, prefs::setHideFavMovie),
        Triple(R.string.setting_hide_recent_movie, prefs::getHideRecentWatchMovie, prefs::setHideRecentWatchMovie),
        Triple(R.string.setting_hide_uncat_movie, prefs::getHideUnCategoryMovieEnable, prefs::setHideUnCategoryMovieEnable),
        Triple(R.string.setting_hide_all_series, prefs::getHideAllSeriesCat, prefs::setHideAllSeriesCat),
        Triple(R.string.setting_hide_fav_series, prefs::getHideFavSeries, prefs::setHideFavSeries),
        Triple(R.string.setting_hide_recent_series, prefs::getHideRecentWatchSeries, prefs::setHideRecentWatchSeries),
        Triple(R.string.setting_hide_uncat_series, prefs::getHideUnCategorySeriesEnable, prefs::setHideUnCategorySeriesEnable),
        Triple(R.string.setting_hide_locked, prefs::getHideParentalLockedCat, prefs::setHideParentalLockedCat)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_setting)
        setupLayout(findViewById(R.id.ll_root))
        findViewById<EditText>(R.id.et_user_agent).setText(prefs.userAgent)
        findViewById<EditText>(R.id.et_subtitle_size).setText(prefs.subtitleFontSize.toString())
        val container = findViewById<LinearLayout>(R.id.ll_settings)
        for ((title, get, set) in switches) {
            container.addView(SwitchCompat(this).apply {
                setText(title)
                // isChecked is set before the listener is attached, so filling in the stored value
                // neither writes it back nor refreshes the lists.
                isChecked = get()
                // The category lists read these switches when they are built: build them again.
                setOnCheckedChangeListener { _, checked -> set(checked); AppUtils.refreshLists(context) }
            })
        }
    }

    /**
     * onPause runs whenever the screen is left, including when it is closed, so the text fields
     * need no save button.
     */
    override fun onPause() {
        super.onPause()
        // The text is trimmed so surrounding spaces are not stored. An empty field stores an empty
        // user agent.
        prefs.userAgent = findViewById<EditText>(R.id.et_user_agent).text.toString().trim()
        // Only a whole number above zero is kept: "abc", "0" or "-3" leave the stored size as it
        // was, while "18" stores 18.
        findViewById<EditText>(R.id.et_subtitle_size).text.toString().toIntOrNull()?.takeIf { it > 0 }
            ?.let { prefs.subtitleFontSize = it }
    }
}

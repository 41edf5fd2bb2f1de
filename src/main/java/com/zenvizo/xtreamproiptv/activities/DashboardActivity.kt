/*
 * Runs the main dashboard screen: a header, a bottom tab bar, a side drawer on non-TV devices and
 * a fragment container whose content follows AppSettings.currentPage. A tab tap goes through
 * onClick to a show method, which writes the page, redraws the header through refreshTabUi,
 * recolours the tabs with updateBottomNavSelection and swaps the container's fragment through
 * showFragment; restoreSection replays that path on create and on back. Lifecycle callbacks add
 * and remove a cast session listener, bind and unbind the VPN manager, and re-apply locale,
 * orientation styling and TV focus. A configuration change starts a fresh instance, so all layout
 * work runs again from onCreate.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.CastStateListener
import com.p2p.deviptvp2p.R
import app.database.AppPreferences
import app.database.DeviceInfo
import app.database.RecentWatchDb
import app.category.CategoryFragment
import app.category.HomeFragment
import app.category.OnlyCategoryFragment
import app.category.ProfileFragment
import app.callbacks.AccessCallback
import app.listener.CategoryChangeListener
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AnimationHelper
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.CategoryActions
import com.zenvizo.xtreamproiptv.utils.AppUtils as CommonUtils
import com.zenvizo.xtreamproiptv.utils.DateUtils
import com.zenvizo.xtreamproiptv.utils.LiveStreamLauncher
import com.zenvizo.xtreamproiptv.utils.LocaleUtils
import com.zenvizo.xtreamproiptv.utils.ProgressUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.vpn.activties.VPNConnectActivity
import xyz.velbevel.openvpn.VelbevelVPN

/**
 * Shared by every DashboardActivity instance, so the cast state in the companion outlives the
 * restart done in onConfigurationChanged. AppSettings.currentPage selects the visible section: 0
 * home, 1 movies, 2 series, 3 live, 4 profile, 5 playlist.
 */
@Suppress("NestedLambdaShadowedImplicitParameter", "DEPRECATION")
class DashboardActivity : AppCompatActivity(), View.OnClickListener, xyz.velbevel.openvpn.ConnectionStateListener {

    /**
     * Set by each show method to the fragment it hands to showFragment. refreshCategories and
     * onActivityResult read it to pass sort changes and results on to the visible page; only this
     * class can assign it.
     */
    var currentFragment: Fragment? = null
        private set

    /**
     * Time of the last search tap, from SystemClock.elapsedRealtime. onClick compares new taps
     * against it to allow at most one search screen per second.
     */
    private var lastSearchClickTime: Long = 0L

    // ---- VPN ----
    private var vpnManager: VelbevelVPN? = null

    /**
     * Only read in onKeyUp, where a non-null value makes the home tab focusable before it takes
     * focus on a MENU key.
     */
    private var optionsMenu: Menu? = null

    /**
     * Compared with the request code in onActivityResult, which only logs whether the update flow
     * returned RESULT_OK.
     */
    private val updateRequestCode = 1991

    companion object {
        private var castContext: CastContext? = null
        /**
         * Written by sessionListener when a session starts or resumes. It is cleared only when the
         * session that ends is this same object.
         */
        private var castSession: CastSession? = null
        /**
         * Only passed to removeCastStateListener in onResume.
         */
        private var castListener: CastStateListener? = null

        @JvmStatic
        fun getCurrentSession(): CastSession? {
            return castSession
        }

        @JvmStatic
        fun setCurrentSession(session: CastSession?) {
            castSession = session
        }
    }

    private var mediaRouteButton: MediaRouteButton? = null

    private var screenWidth: Int = 0

    /**
     * Reads AppSettings.currentPage and sets the header heading, the sort and search icons and the
     * header colour. Pages 1, 2, 3 and 5 show both icons with a heading and then reach
     * updateRootBackground. Page 4 hides the header, and every other value is treated as home;
     * both return early, so updateRootBackground does not run for them.
     */
    private fun refreshTabUi() {
        updateTitles()

        when (AppSettings.currentPage) {

            1 -> {
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    applyStatusBarStyle()
                }
                findViewById<ImageView>(R.id.iv_sort)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_search)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_heading)?.text = getString(R.string.movies)
                findViewById<RelativeLayout>(R.id.header_r)?.visibility = View.VISIBLE
            }

            2 -> {
                findViewById<ImageView>(R.id.iv_sort)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_search)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_heading)?.text = getString(R.string.series)
                findViewById<RelativeLayout>(R.id.header_r)?.visibility = View.VISIBLE
            }

            3 -> {
                findViewById<ImageView>(R.id.iv_sort)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_search)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_heading)?.text = getString(R.string.live)
                findViewById<RelativeLayout>(R.id.header_r)?.visibility = View.VISIBLE
            }

            4 -> {
                findViewById<RelativeLayout>(R.id.header_r)?.visibility = View.GONE
                // Nothing else is set for page 4 because the header is hidden.
                return
            }

            5 -> {
                findViewById<ImageView>(R.id.iv_sort)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_search)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_heading)?.text = getString(R.string.playlist)
                findViewById<RelativeLayout>(R.id.header_r)?.visibility = View.VISIBLE
            }

            else -> {
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setupSystemBars()
                }
                findViewById<ImageView>(R.id.iv_sort)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_search)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.header_r)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.header_r)
                    ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                // TV devices and TV boxes get a blank heading on home, and phones get the home
                // title.
                if (CommonUtils.isTvDevice(this) || CommonUtils.isTvBox(this)) {
                    findViewById<TextView>(R.id.tv_heading)?.text = ""
                } else {
                    findViewById<TextView>(R.id.tv_heading)?.text = getString(R.string.home)
                }
                // Returning here keeps the header transparent, because updateRootBackground would
                // paint it in the theme colour on phones.
                return
            }
        }

        updateRootBackground()
    }

    /**
     * Steps run in a fixed order: theme, system bars, layout, login check, cast, click listeners,
     * the saved section, the drawer and then the VPN manager. The show methods and listeners look
     * up views, so they must run after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so that the inflated views use it.
        ThemeUtils.applyTheme(this)
        setupSystemBars()
        setContentView(R.layout.content_new_dashboard)
        // finish() here only schedules the close, so the rest of onCreate still runs even when the
        // login screen opens.
        checkRequiredSettings()

        // Cast is set up only on devices that isTvDevice does not flag. If CastContext fails, the
        // error is logged and castContext may stay null, so the castContext?. calls in onResume do
        // nothing.
        if (!CommonUtils.isTvDevice(this)) {
            try {
                CastContext.getSharedInstance(this).sessionManager
                castContext = CastContext.getSharedInstance(this)
                mediaRouteButton = findViewById(R.id.media_route_button)
                CastButtonFactory.setUpMediaRouteButton(
                    applicationContext,
                    mediaRouteButton
                )
                castContext = CastContext.getSharedInstance(this)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("df", "$e")
            }
        }

        // Besides wiring taps to onClick, this also counts app opens for the rate prompt.
        bindClickListeners()
        // Shows the page already stored in AppSettings.currentPage, so a restarted dashboard comes
        // back on the same tab.
        restoreSection()

        // The profile fragment goes into the drawer only on devices that isTvDevice does not flag,
        // the same check used for cast.
        if (!CommonUtils.isTvDevice(this)) {
            addDrawerFragment()
        }

        // The VPN manager is created after the views exist because onStateChanged looks up ivVpn.
        vpnManager = VelbevelVPN(this, applicationContext, VPNConnectActivity.getActiveProfile())
        // From here on, connection changes reach onStateChanged.
        vpnManager?.setConnectionListener(this)
    }

    // VPN connection state callback
    override fun onStateChanged(connected: Boolean) {

        // runOnUiThread keeps the view change on the main thread, whichever thread reports the
        // state.
        runOnUiThread {
            val ivVpn = findViewById<ImageView>(R.id.ivVpn)
            ivVpn?.visibility = if (connected) View.VISIBLE else View.GONE
        }
    }

    /**
     * Registers sessionListener for cast sessions while the activity is started; onStop removes
     * it. Failures are only logged.
     */
    override fun onStart() {
        try {
            CastContext.getSharedInstance(this).sessionManager
                .addSessionManagerListener(this@DashboardActivity.sessionListener, CastSession::class.java)
        } catch (e: Exception) {
            Log.e("df", "$e")
        }
        super.onStart()
    }

    override fun onStop() {
        try {
            CastContext.getSharedInstance(this).sessionManager
                .removeSessionManagerListener(this@DashboardActivity.sessionListener, CastSession::class.java)
        } catch (e: Exception) {
            Log.e("df", "$e")
        }

        // VPN listeners are removed on stop, and the binding itself is handled by onResume and
        // onPause.
        vpnManager?.removeListeners()
        super.onStop()
    }

    /**
     * AppSettings.recreateRequired is consumed once. It is reset before recreate() so the next
     * instance does not recreate again.
     */
    override fun onRestart() {
        super.onRestart()
        if (AppSettings.recreateRequired) {
            AppSettings.recreateRequired = false
            recreate()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
        }
    }

    /**
     * Intercepts the MENU key before any view gets it. Focus moves to the home tab and the event
     * goes straight to onKeyDown or onKeyUp, so super.dispatchKeyEvent never passes it to the
     * focused view.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val isDown = event.action == KeyEvent.ACTION_DOWN
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
            // Down events go to onKeyDown and all other actions go to onKeyUp, which consumes
            // MENU.
            return if (isDown) onKeyDown(keyCode, event) else onKeyUp(keyCode, event)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Closes the start drawer only when it is open. It does nothing if the layout has no
     * drawer_layout.
     */
    fun closeDrawer() {
        val drawer = findViewById<DrawerLayout?>(R.id.drawer_layout)
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Back works in three stages. An open drawer is closed and focus returns to the home tab.
     * Otherwise any page other than home goes to home, and on home the exit dialog opens. For
     * example, on movies with the drawer open, the first back closes the drawer, the second shows
     * home and the third asks to exit.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout?>(R.id.drawer_layout)
        if (drawer?.isDrawerOpen(GravityCompat.START) == true) {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)
            // move focus from the drawer back to the home tab
            findViewById<DrawerLayout>(R.id.drawer_layout)?.clearFocus()
            findViewById<TextView>(R.id.tv_account_info)?.clearFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.isFocusable = (true)
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
        } else if (AppSettings.currentPage != 0) {
            // Go to Home
            AppSettings.currentPage = 0

            // With currentPage now 0, restoreSection reaches showHome through its else branch.
            restoreSection()

        } else {
            // Only reached when already on home with the drawer closed.
            CategoryActions.showExitDialog(this)
        }
    }

    /**
     * MENU is consumed here (true) after focus moves to the home tab; every other key goes to the
     * default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (optionsMenu != null) {
                findViewById<LinearLayout>(R.id.ll_home)?.isFocusable = true
            }
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Request code 1991 only logs the update result. Code 1010 is passed to currentFragment, and
     * any other code goes to the default handling.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == updateRequestCode) {
            when (resultCode) {
                RESULT_OK ->
                    Log.i(
                        DashboardActivity::class.java.simpleName,
                        "Update flow completed! Result code: $resultCode"
                    )

                else ->
                    Log.e(
                        DashboardActivity::class.java.simpleName,
                        "Update flow failed! Result code: $resultCode"
                    )
            }
        } else if (requestCode == 1010) {
            // For 1010 the fragment sees the result only on RESULT_OK; other result codes are
            // dropped.
            if (resultCode == RESULT_OK)

                currentFragment?.onActivityResult(requestCode, resultCode, data)

        } else {
            super.onActivityResult(
                requestCode,
                resultCode,
                data
            )
        }

    }

    private fun checkRequiredSettings() {
        // If the server URL, user name or password is empty, the login screen opens and this
        // activity closes.
        if (DeviceInfo.instance.serverUrl == "" || DeviceInfo.instance.userName == "" || DeviceInfo.instance.password == "") {
            CommonUtils.openLogin(this@DashboardActivity)
            finish()
        }
    }

    /**
     * Only the started, resumed and ended callbacks act. Each one updates the shared session and
     * calls invalidateOptionsMenu so that the menu is rebuilt for the new cast state.
     */
    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionResuming(session: CastSession, sessionId: String) {}
        override fun onSessionStarted(
            session: CastSession,
            sessionId: String
        ) {
            setCurrentSession(session)
            invalidateOptionsMenu()
        }

        override fun onSessionResumed(
            session: CastSession,
            wasSuspended: Boolean
        ) {
            setCurrentSession(session)
            invalidateOptionsMenu()
        }

        override fun onSessionStarting(session: CastSession) {}
        override fun onSessionEnding(session: CastSession) {
        }

        override fun onSessionEnded(
            session: CastSession,
            error: Int
        ) {
            // The identity check keeps the end of an older session from clearing a newer session
            // that is already stored.
            if (session === getCurrentSession()) {
                setCurrentSession(null)
            }
            invalidateOptionsMenu()
        }

        override fun onSessionStartFailed(
            session: CastSession,
            error: Int
        ) {
        }

        override fun onSessionResumeFailed(
            session: CastSession,
            error: Int
        ) {
        }

        override fun onSessionSuspended(
            session: CastSession,
            error: Int
        ) {
        }
    }

    /**
     * On phones, which are neither TV device nor TV box, this styles the status bar and paints the
     * header in the theme colour. On TV the header is transparent.
     */
    private fun updateRootBackground() {
        if (!CommonUtils.isTvDevice(this) && !CommonUtils.isTvBox(this)) {

            applyStatusBarStyle()
            findViewById<RelativeLayout>(R.id.header_r)?.setBackgroundColor(CommonUtils.getThemeColor(this))
        } else {
            findViewById<RelativeLayout>(R.id.header_r)
                ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        }
    }

    // --- Helper: update bottom nav selection ---
    private fun updateBottomNavSelection(
        home: Boolean,
        movies: Boolean,
        series: Boolean,
        live: Boolean,
        more: Boolean,
        playlist: Boolean
    ) {
        // Each flag picks the selected or unselected icon and the accent or grey label for its
        // tab. Every show method passes exactly one flag as true, so one tab is lit at a time.
        val selectedColor = ContextCompat.getColor(this, R.color.colorAccent)
        val unselectedColor = ContextCompat.getColor(this, R.color.Grey_400)

        // Home icon & label
        findViewById<ImageView>(R.id.iv_home_icon)?.setImageResource(
            if (home) R.drawable.ic_home_selected else R.drawable.ic_home_unselected
        )
        findViewById<TextView>(R.id.tv_home)?.setTextColor(if (home) selectedColor else unselectedColor)

        // Movies
        findViewById<ImageView>(R.id.iv_movie_icon)?.setImageResource(
            if (movies) R.drawable.ic_movies_selected else R.drawable.ic_movies_unselected
        )
        findViewById<TextView>(R.id.tv_movie)?.setTextColor(if (movies) selectedColor else unselectedColor)

        // Series
        findViewById<ImageView>(R.id.iv_series_icon)?.setImageResource(
            if (series) R.drawable.ic_series_selected else R.drawable.ic_series_unselected
        )
        findViewById<TextView>(R.id.tv_series)?.setTextColor(if (series) selectedColor else unselectedColor)

        // Live
        findViewById<TextView>(R.id.tv_live)?.setTextColor(if (live) selectedColor else unselectedColor)
        findViewById<ImageView>(R.id.iv_live_icon)?.setImageResource(
            if (live) R.drawable.ic_live_selected else R.drawable.ic_live_unselected
        )
        findViewById<TextView>(R.id.tv_more)?.setTextColor(if (more) selectedColor else unselectedColor)
        findViewById<ImageView>(R.id.iv_more_icon)?.setImageResource(
            if (more) R.drawable.ic_menu else R.drawable.ic_menu_unselected
        )
        findViewById<TextView>(R.id.tv_playlist)?.setTextColor(if (playlist) selectedColor else unselectedColor)
        findViewById<ImageView>(R.id.iv_playlist_icon)?.setImageResource(
            if (playlist) R.drawable.ic_playlist_selected else R.drawable.ic_playlist_unselected
        )
    }

    // Landscape hides the action bar and menu icon and goes fullscreen; portrait restores them
    private fun applyOrientation(orientation: Int) {
        // Does nothing on devices that isTvDevice flags. TV boxes still get the landscape and
        // portrait handling.
        if (!CommonUtils.isTvDevice(this)) {

            when (orientation) {

                // Landscape swaps the menu icon for the more tab and hides the status bar and
                // navigation bar through the fullscreen and immersive-sticky flags.
                Configuration.ORIENTATION_LANDSCAPE -> {
                    supportActionBar?.hide()
                    findViewById<RelativeLayout>(R.id.header_r)
                        ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                    findViewById<ImageView>(R.id.iv_menu)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_more)?.visibility = View.VISIBLE

                    window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    window?.decorView?.let { it.systemUiVisibility = it.systemUiVisibility or 8 }
                }

                // Portrait restores the menu icon, hides the more tab and clears the immersive
                // flags.
                Configuration.ORIENTATION_PORTRAIT -> {
                    findViewById<ImageView>(R.id.iv_menu)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_more)?.visibility = View.GONE
                    window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE)
                    supportActionBar?.show()

                    // Home uses the system-bar and width logic so its header can stay transparent.
                    // Other pages get the theme-coloured header.
                    if (AppSettings.currentPage == 0) {

                        setupSystemBars()
                        // Re-runs the width choice with the last stored width. Until a caller sets
                        // it, screenWidth is 0, which takes the transparent-header branch.
                        updateScreenWidth(screenWidth)


                    } else {
                        updateRootBackground()
                        findViewById<RelativeLayout>(R.id.header_r)
                            ?.setBackgroundColor(CommonUtils.getThemeColor(this))
                    }
                }
            }
        }
    }

    // bind click listeners in one place
    private fun bindClickListeners() {
        // Every tap target is routed to onClick, which tells them apart by view id; views missing
        // from the layout are skipped by the null-safe calls.
        findViewById<ImageView?>(R.id.iv_menu)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_movie)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_live)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.iv_sort)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.iv_search)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_series)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.tv_account_info)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.tv_logout)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.tv_refesh_movie)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.tv_settings)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_home)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_more)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.ll_playlist)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.ivVpn)?.setOnClickListener(this)

        // App opens are counted only when AppSettings.isShowAll is false.
        if (!AppSettings.isShowAll) trackAppOpen()
    }

    /**
     * Each call adds one to the stored count until it passes 200. After that the count stops
     * changing, so every later call shows the rate dialog. For example, a count of 200 becomes
     * 201, and the next call sees 201 > 200 and shows the dialog.
     */
    private fun trackAppOpen() {
        val pref = AppPreferences.instance
        val count = pref.rate_count
        if (count > 200) CategoryActions.showRateDialog(this@DashboardActivity) else pref.setRate_count(
            count + 1
        )
    }

    /**
     * Dispatches on the view id, and each branch returns. The tab branches do nothing when their
     * page is already current, so a repeat tap does not rebuild the fragment.
     */
    override fun onClick(v: View?) {
        val id = v?.id ?: return

        // After opening the drawer, focus is pushed onto the drawer and then onto tv_account_info
        // so that D-pad input lands inside it.
        if (id == R.id.iv_menu) {
            // Open drawer
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.openDrawer(GravityCompat.START)
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.isFocusable = true
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.requestFocus()
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.requestFocusFromTouch()

            // FORCE focus into drawer
            findViewById<TextView?>(R.id.tv_account_info)?.requestFocus()
            // requestFocusFromTouch also takes focus while the device is in touch mode, where
            // requestFocus alone may not.
            findViewById<TextView?>(R.id.tv_account_info)?.requestFocusFromTouch()
            return
        }

        // Sorting applies only to category pages, so the tap is ignored on home.
        if (id == R.id.iv_sort) {
            if (AppSettings.currentPage != 0) refreshCategories()
            return
        }

        // The drawer closes and focus returns to the home tab before the account screen opens, so
        // the dashboard is in its normal state when the user comes back.
        if (id == R.id.tv_account_info) {
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.also {
                if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
            }
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.clearFocus()

            findViewById<LinearLayout>(R.id.ll_home)?.isFocusable = (true)
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
            findViewById<LinearLayout>(R.id.ll_home)?.requestFocusFromTouch()


            // The drawer branches for account, refresh, logout and settings each close the drawer
            // first if it is open.
            startActivity(Intent(this, AccountInfoActivity::class.java))
            return
        }

        if (id == R.id.tv_refesh_movie) {
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.also {
                if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
            }
            refreshMovies()
            return
        }

        if (id == R.id.tv_logout) {
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.also {
                if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
            }
            CategoryActions.showLogoutDialog(this@DashboardActivity)
            return
        }

        if (id == R.id.tv_settings) {
            findViewById<DrawerLayout?>(R.id.drawer_layout)?.also {
                if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
            }
            startActivity(Intent(this, SettingActivity::class.java))
            return
        }

        // The VPN icon is tappable only while onStateChanged keeps it visible.
        if (id == R.id.ivVpn) {

            startActivity(Intent(this@DashboardActivity, VPNConnectActivity::class.java))
            return
        }

        // The tab branches from here on each call their show method, which sets currentPage
        // itself.
        if (id == R.id.ll_home) {
            if (AppSettings.currentPage != 0) showHome()
            return
        }

        if (id == R.id.ll_movie) {
            if (AppSettings.currentPage != 1) showMovies()
            return
        }

        if (id == R.id.ll_series) {
            if (AppSettings.currentPage != 2) showSeries()
            return
        }

        if (id == R.id.ll_live) {
            if (AppSettings.currentPage != 3) showLive()
            return
        }

        if (id == R.id.ll_more) {
            if (AppSettings.currentPage != 4) showProfile()
            return
        }

        if (id == R.id.ll_playlist) {
            if (AppSettings.currentPage != 5) showPlaylist()
            return
        }

        if (id == R.id.iv_search) {
            // global search: opens StreamWithCatActivity with category -1, at most once per second
            if (SystemClock.elapsedRealtime() - lastSearchClickTime >= 1000) {
                // The search model uses category id "-1" with the "all" label, and the stream type
                // comes from the current page.
                val intent = Intent(this@DashboardActivity, StreamWithCatActivity::class.java)
                val cat = CategoryModel()
                cat.categoryName = getString(R.string.all)
                cat.categoryId = "-1"
                intent.action = AppSettings.searchAction
                // decide stream type from currentPage
                val streamType = when (AppSettings.currentPage) {
                    // Only pages 1 to 3 map to their own type. Home, profile and playlist all
                    // search movies.
                    1 -> "movie"
                    2 -> "series"
                    3 -> "live"
                    else -> "movie"
                }
                cat.streamType = streamType
                intent.putExtra("model", cat)
                startActivity(intent)
            }
            // The time is stored on every tap, including ignored ones. Taps at 0, 800 and 1600 ms
            // therefore open search only once, because each gap is under 1000 ms from the tap
            // before.
            lastSearchClickTime = SystemClock.elapsedRealtime()
            return
        }


    }

    /**
     * Asks for confirmation with the "all" scope. Only on confirm does it call
     * CommonUtils.refreshData with "drop all"; cancel does nothing.
     */
    private fun refreshMovies() {
        CategoryActions.confirmRefresh(
            this,
            "all",
            object : AccessCallback {
                override fun onConfirm() {
                    CommonUtils.refreshData(
                        this@DashboardActivity,
                        "drop all"
                    )
                }

                override fun onCancel() {
                }
            }
        )
    }

    /**
     * Picks the sort target from the page. For example, page 3 gives "live_category", and page 1
     * or any unlisted page gives "movie_category".
     */
    private fun refreshCategories() {
        val type = when (AppSettings.currentPage) {
            2 -> "series_category"
            3 -> "live_category"
            5 -> "playlist_category"
            else -> "movie_category"
        }

        // When the sort changes, the listener reloads whichever of the two category fragment types
        // is showing; other fragments are left as they are.
        CategoryActions.showSortDialog(
            this,
            type,
            object : CategoryChangeListener {
                override fun onChanged() {
                    // CategoryFragment and the category list build their lists again from the
                    // database in the new sort; other fragments ignore the sort change.
                    if (currentFragment != null && currentFragment is CategoryFragment) {
                        (currentFragment as CategoryFragment).refreshList()
                    }
                    (currentFragment as? OnlyCategoryFragment)?.loadCategories()
                }
            }
        )
    }

    private fun showMovies() {
        // currentPage is set before refreshTabUi, because refreshTabUi reads it to choose the
        // header. Every show* method keeps this order.
        AppSettings.currentPage = 1
        refreshTabUi()
        updateBottomNavSelection(
            home = false,
            movies = true,
            series = false,
            live = false,
            more = false,
            playlist = false
        )

        // The movieType preference chooses between the category-only fragment (true) and the full
        // CategoryFragment (false).
        currentFragment = if (AppPreferences.instance.movieType) {
            OnlyCategoryFragment.getInstance("movie")
        } else {
            CategoryFragment.getInstance("movie")
        }
        if (currentFragment != null)
            showFragment(
                currentFragment!!
            )
        // Pulses the movies icon once, using animationDuration.
        AnimationHelper.pulseWithRepeat(
            findViewById(R.id.iv_movie_icon),
            1, // only 1 time
            this.animationDuration
        )

    }

    /**
     * Passed by every show method to AnimationHelper.pulseWithRepeat.
     */
    private val animationDuration = 300
    /**
     * Besides the common steps, home also puts focus on its own tab.
     */
    private fun showHome() {
        AppSettings.currentPage = 0
        refreshTabUi()
        updateBottomNavSelection(
            home = true,
            movies = false,
            series = false,
            live = false,
            more = false,
            playlist = false
        )
        findViewById<LinearLayout>(R.id.ll_home)?.requestFocus()
        currentFragment = HomeFragment.getInstance()
        if (currentFragment != null)
            showFragment(currentFragment!!)
        AnimationHelper.pulseWithRepeat(
            findViewById(R.id.iv_home_icon),
            1, // only 1 time
            this.animationDuration
        )

    }

    private fun showSeries() {
        AppSettings.currentPage = 2
        refreshTabUi()
        updateBottomNavSelection(
            home = false,
            movies = false,
            series = true,
            live = false,
            more = false,
            playlist = false
        )

        // Same choice as movies, driven by the seriesType preference.
        currentFragment = if (AppPreferences.instance.seriesType) {
            OnlyCategoryFragment.getInstance("series")
        } else {
            CategoryFragment.getInstance("series")
        }

        if (currentFragment != null) {
            showFragment(
                currentFragment!!
            )
        }
        AnimationHelper.pulseWithRepeat(
            findViewById(R.id.iv_series_icon),
            1,
            this.animationDuration
        )
    }

    /**
     * Shows the live page. If autoPlayLiveChannel is on and RecentWatchDb has a last-played live
     * stream, a progress indicator appears and PlaybackRunnable is posted 2000 ms later. With no
     * recent stream, nothing is posted and no progress is shown.
     */
    private fun showLive() {
        AppSettings.currentPage = 3
        refreshTabUi()
        updateBottomNavSelection(
            home = false,
            movies = false,
            series = false,
            live = true,
            more = false,
            playlist = false
        )

        var televStreamModel: StreamDataModel?

        currentFragment = if (!AppPreferences.instance.liveType) {
            // The test is the reverse of movies and series: liveType false gives CategoryFragment
            // and true gives OnlyCategoryFragment.
            CategoryFragment.getInstance("live")
        } else {
            OnlyCategoryFragment.getInstance("live")
        }
        if (currentFragment != null)
            showFragment(
                currentFragment!!
            )

        // auto-play the last watched live channel after a short delay
        if (AppPreferences.instance.autoPlayLiveChannel) {
            // The lookup runs only when auto-play is on.
            televStreamModel =
                RecentWatchDb(this).getLastPlayed("live")
            if (televStreamModel != null) {
                ProgressUtils.showProgress(this)
                // Handler() with no arguments posts to the looper of the calling thread, which is
                // the main thread here.
                Handler().postDelayed(
                    PlaybackRunnable(
                        televStreamModel,
                        this
                    ), 2000
                )
            }
        }
    }

    /**
     * Carries the stream and the activity into the delayed post from showLive.
     */
    private class PlaybackRunnable(
        private val televStreamModel: StreamDataModel,
        private val activity: DashboardActivity
    ) : Runnable {

        /**
         * Starts playback of the stream under its streamId as "live", then hides the progress
         * indicator that showLive showed.
         */
        override fun run() {
            LiveStreamLauncher.play(
                activity,
                televStreamModel,
                televStreamModel.streamId,
                "live"
            )
            ProgressUtils.hideProgress()
        }
    }

    /**
     * Adds, rather than replaces, a ProfileFragment in ll_drawer. This happens only when the
     * factory returns one and the layout has that container.
     */
    private fun addDrawerFragment() {
        val profileFragment: Fragment? = ProfileFragment.createInstance()
        if (profileFragment != null && findViewById<LinearLayout>(R.id.ll_drawer) != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(
                R.id.ll_drawer,
                profileFragment
            )
            transaction.commit()
        }
    }

    /**
     * Creates its own ProfileFragment for the container, separate from the one in the drawer.
     */
    private fun showProfile() {
        AppSettings.currentPage = 4
        refreshTabUi()
        updateBottomNavSelection(
            home = false,
            movies = false,
            series = false,
            live = false,
            more = true,
            playlist = false
        )



        currentFragment = ProfileFragment.createInstance()
        if (currentFragment != null)
            showFragment(currentFragment!!)
        AnimationHelper.pulseWithRepeat(
            findViewById(R.id.iv_more_icon),
            1, // only 1 time
            this.animationDuration
        )

    }


    /**
     * The playlist page always uses CategoryFragment; no preference switches its type.
     */
    private fun showPlaylist() {
        AppSettings.currentPage = 5
        refreshTabUi()
        updateBottomNavSelection(
            home = false,
            movies = false,
            series = false,
            live = false,
            more = false,
            playlist = true
        )


        currentFragment = CategoryFragment.getInstance("playlist")
        if (currentFragment != null)
            showFragment(currentFragment!!)
        AnimationHelper.pulseWithRepeat(
            findViewById(R.id.iv_playlist_icon),
            1, // only 1 time
            this.animationDuration
        )

    }


    /**
     * Maps the stored page to its show method. Any value other than 1 to 4 opens home, and
     * showHome then sets currentPage to 0.
     */
    private fun restoreSection() {
        when (AppSettings.currentPage) {
            1 -> showMovies()
            2 -> showSeries()
            3 -> showLive()
            4 -> showProfile()
            else -> showHome()
        }
    }

    /**
     * The system bars end up with the translucent status flag set, the navigation bar in the theme
     * colour, and content laid out stable and fullscreen so that it draws under the status bar.
     * Errors are only printed.
     */
    private fun setupSystemBars() {
        try {
            val attributes = window.attributes
            attributes.flags =
                attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            window?.attributes = attributes

            window?.navigationBarColor = CommonUtils.getThemeColor(this)
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            // This assignment replaces the SYSTEM_UI_FLAG_VISIBLE value set just above.
            window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on each return to the foreground. It sets tab visibility, locale, titles, orientation
     * styling, TV focus, the cast listener and the VPN binding, in that order.
     */
    override fun onResume() {
        super.onResume()

        // The VPN icon starts hidden on each resume and reappears only when onStateChanged reports a
        // connection.
        findViewById<ImageView>(R.id.ivVpn)?.visibility = View.GONE

        // This runs first because it may switch the page to home, and the focus step below reads
        // currentPage.
        updateLiveTabVisibility()
        LocaleUtils.applyLocale(this)
        updateTitles()
        val config = resources.configuration
        this.applyOrientation(config.orientation)

        // TV devices and TV boxes have no menu icon and get focus on the current tab; any page
        // other than 1 to 4 focuses home.
        if (CommonUtils.isTvDevice(this) || CommonUtils.isTvBox(this)) {
            // Hide the menu icon on TV and focus the current tab
            findViewById<ImageView>(R.id.iv_menu)?.visibility = View.GONE

            when (AppSettings.currentPage) {
                1 -> findViewById<LinearLayout?>(R.id.ll_movie)?.requestFocus()
                2 -> findViewById<LinearLayout?>(R.id.ll_series)?.requestFocus()
                3 -> findViewById<LinearLayout?>(R.id.ll_live)?.requestFocus()
                4 -> findViewById<LinearLayout?>(R.id.ll_more)?.requestFocus()
                else -> {
                    findViewById<LinearLayout?>(R.id.ll_home)?.requestFocus()
                    findViewById<LinearLayout?>(R.id.ll_home)?.requestFocusFromTouch()
                }
            }

        } else {
            // Normal phone/tablet
            findViewById<ImageView>(R.id.iv_menu)?.visibility = View.VISIBLE
        }

        // castContext is assigned only in onCreate on devices that isTvDevice does not flag; when
        // it is null, both calls are skipped.
        try {
            castContext?.removeCastStateListener(
                castListener
            )
            castContext?.sessionManager?.addSessionManagerListener(
                this@DashboardActivity.sessionListener,
                CastSession::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("df", "$e")
        }
        // Binds the VPN manager while the activity is resumed; onPause unbinds it.
        vpnManager?.bind()
    }


    /**
     * Android calls this only for changes the manifest marks as handled. A fresh dashboard is
     * started and this one finishes, so onCreate runs again and reads the page kept in
     * AppSettings.currentPage.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Recreate the activity for the new configuration
        startActivity(
            Intent(
                this,
                DashboardActivity::class.java
            )
        )
        finish()

    }

    /**
     * Replaces whatever is in R.id.container with the given fragment. commit() schedules the
     * transaction instead of running it at once.
     */
    private fun showFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.container,
            fragment
        )
        fragmentTransaction.commit()
    }


    /**
     * The locale is re-applied on pause unless the stored language is English, and the VPN manager
     * is unbound to pair with bind() in onResume.
     */
    override fun onPause() {
        super.onPause()

        if (!AppPreferences.instance.language.equals("en", ignoreCase = true)) {
            LocaleUtils.applyLocale(this)
        }
        vpnManager?.unbind()

    }

    private fun updateLiveTabVisibility() {

        // hideLiveTv swaps the live tab for the playlist tab. The page check sends the user home
        // when this runs while live (3), whose tab is hidden, is current.
        if (AppPreferences.instance.hideLiveTv) {
            if (AppSettings.currentPage == 3) {
                showHome()
            }
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_playlist)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_playlist)?.visibility = View.GONE
        }
    }

    /**
     * Clears the translucent status flag and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which Android
     * requires before statusBarColor takes effect. The method returns early when there is no
     * window.
     */
    private fun applyStatusBarStyle() {
        try {
            val window = window ?: return

            // Respect system drawing status bar background
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // Allow content to extend under status bar
            window.decorView?.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )

            window.statusBarColor = CommonUtils.getThemeColor(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the date and time once per call; they change only when refreshTabUi or onResume calls
     * this again.
     */
    private fun updateTitles() {
        findViewById<TextView?>(R.id.iv_toolbar_date)?.text = DateUtils.getCurrentDate()
        findViewById<TextView?>(R.id.iv_toolbar_time)?.text = DateUtils.currentTime()
    }

    /**
     * Stores the width for later use by applyOrientation and picks the header style from it. For
     * example, 720 is over 500, so it gets the themed header; 480 gets a transparent header and
     * the system-bar setup.
     */
    fun updateScreenWidth(width: Int) {
        screenWidth = width
        if (screenWidth > 500) {
            updateRootBackground()
        } else {
            findViewById<RelativeLayout>(R.id.header_r)
                ?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            setupSystemBars()
        }
    }

}

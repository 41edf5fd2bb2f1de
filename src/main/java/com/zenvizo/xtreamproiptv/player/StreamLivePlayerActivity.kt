/*
 * Plays live TV channels with ExoPlayer and lets the viewer switch between them with remote keys,
 * on-screen buttons, a channel list, a category dialog or typed channel numbers. Start-up goes
 * from onCreate to readIntentExtras. From there, either a background PlaybackTask loads categories
 * and then channels, or initCategoryAndChannels builds the list from the passed stream. Both paths
 * lead to selectAndPlay, playCurrentChannel and preparePlayer. These methods share mutable state:
 * channelList, channelIndex, currentStream, player and the controllerVisible mode flag. A fresh
 * stream needs releasePlayer before preparePlayer, because preparePlayer only builds a player when
 * none exists. Player errors go to PlayerListener, which either re-prepares at once or schedules
 * up to five delayed retries through handlePlaybackError.
 */
package com.zenvizo.xtreamproiptv.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.ResourceIds
import app.adapter.EpgAdapter
import app.category.adapter.LiveStreamAdapter
import app.category.LiveCategoryDialog
import app.database.AppPreferences
import app.database.CategoryStore
import app.database.DeviceInfo
import app.database.RecentWatchDb
import app.database.StreamDatabase
import app.callbacks.AccessCallback
import app.listener.CategoryChangeListener
import app.listener.EpgCallback
import iptv.player.core.callbacks.StreamCallback
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.EpgModel
import com.zenvizo.xtreamproiptv.models.StreamInfoModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.ApiRequests
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.activities.AppActivity
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.CategoryActions
import com.zenvizo.xtreamproiptv.utils.DateUtils
import com.zenvizo.xtreamproiptv.utils.LiveStreamLauncher
import com.zenvizo.xtreamproiptv.utils.NetworkHelper
import com.zenvizo.xtreamproiptv.utils.P2pManager
import com.zenvizo.xtreamproiptv.utils.StreamActions
import com.zenvizo.xtreamproiptv.utils.StreamUrlUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import kotlin.math.max

/**
 * The PlaybackPreparer role lets the PlayerView controller re-prepare through preparePlayback, and
 * the VisibilityListener role lets onVisibilityChange keep the controller and its overlay in step
 * with the full-screen mode.
 */
class StreamLivePlayerActivity : AppCompatActivity(), View.OnClickListener,
    PlaybackPreparer, PlayerControlView.VisibilityListener {

    // Views & State
    private var recordingView: TextView? = null
    private var channelLogo: ImageView? = null
    /**
     * Public, unlike the other views; it is shown by loadEpgInfo and hidden when a channel has no
     * guide data.
     */
    var epgButton: TextView? = null
    private var dateTimeView: TextView? = null
    private var channelMenuButton: ImageButton? = null
    private var channelNameView: TextView? = null
    private var channelTimeView: TextView? = null
    private var nextChannelNameView: TextView? = null
    private var nextChannelTimeView: TextView? = null
    /**
     * Set by updateNowProgram from the current programme's times and reset to 0 by
     * setEpgVisible(false).
     */
    private var timeLineBar: ProgressBar? = null

    // DRM
    private var drmSessionManager: FrameworkMediaDrm? = null

    // Track Selector
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Compared by identity in onTracksChanged, so unsupported-track warnings appear once per new
     * track set; it is cleared whenever preparePlayer builds a new player.
     */
    private var lastTrackGroups: TrackGroupArray? = null

    // Playback Position
    private var resumeWindow = 0
    /**
     * Paired with resumeWindow: -1 and C.TIME_UNSET together mean no saved position;
     * savePlaybackPosition fills both before a retry so the next prepare seeks back to them.
     */
    private var resumePosition: Long = 0

    // Handlers
    private lateinit var seekHandler: Handler
    /**
     * Hides the seek overlay 3 s after the last applied seek; SeekRunnable clears it before
     * posting so only the newest hide stays pending.
     */
    private var seekResetHandler: Handler? = null
    /**
     * Consecutive failed retries allowed before the error layout replaces playback; the count
     * restarts per channel and whenever the player reaches READY.
     */
    private val maxRetryCount = 5

    // Media Sources
    private lateinit var dataSourceFactory: DataSource.Factory
    /**
     * Null after releasePlayer; preparePlayer builds a new instance only while this is null,
     * otherwise it re-prepares the existing one.
     */
    private var player: SimpleExoPlayer? = null

    // Stream Data
    private var streamType = "movie"
    /**
     * Created in onCreate; carries the 3 s delayed retries and is emptied in onDestroy so no retry
     * runs after destroy.
     */
    private var retryHandler: Handler? = null

    /**
     * Filled by loadEpg's success callback; the EPG button opens its dialog only when this list is
     * non-empty.
     */
    var epgList: List<EpgModel>? = null
    /**
     * Digits typed on the remote, appended in onKeyUp; e.g. pressing 1 then 4 gives "14", which
     * startZapping looks up as a channel number.
     */
    val zappingNumber = StringBuilder()
    /**
     * Holds the pending channel-number lookup; each digit cancels and re-posts it, so the lookup
     * runs 3 s after the last digit.
     */
    private val zappingHandler = Handler()
    /**
     * Each aspect change cancels earlier callbacks here, so the label stays up for 3 s after the
     * last press.
     */
    private val aspectRatioHandler = Handler()

    /**
     * Filled from string resources in onCreate so the zapping callbacks can show them without a
     * lookup.
     */
    var noChannelMessage = ""
    var channelLockedMessage = ""

    /**
     * True means full-screen mode: no channel panel or category header, and the controller may
     * show. False means the panel layout, where onVisibilityChange hides any controller that
     * appears.
     */
    private var controllerVisible = false
    /**
     * The most recent load task; the category arrows ignore clicks while it is RUNNING, and
     * onDestroy cancels it.
     */
    private var playbackTask: PlaybackTask? = null

    /**
     * Position in categories of the category being shown; the arrow handlers wrap it around both
     * ends.
     */
    private var categoryIndex = 0
    /**
     * Milliseconds the READY handler seeks to once per player; 0 means no seek, and channel
     * switches and onDestroy set it to 0.
     */
    private var savedPosition = 0
    /**
     * One-shot flag for that seek: cleared on the first READY of a player and set again in
     * releasePlayer.
     */
    private var seekPending = true
    /**
     * Index 0 to 4 into resizeModes, persisted in AppPreferences and restored in onCreate.
     */
    private var aspectRatioMode = 0
    private var resizeMode = resizeModes[0]

    /**
     * The launching intent's action; "live_category" means the intent carries a category rather
     * than a stream, and playback starts from that category's first channel.
     */
    private var action: String? = null
    /**
     * Position in channelList of the playing channel; next and previous wrap around the list ends.
     */
    private var channelIndex = 0


    private var currentCategory: CategoryModel? = null

    /**
     * Filled on the worker thread by loadCategories with only categories that have live streams,
     * plus the favourites and uncategorised entries when they have streams.
     */
    private var categories: ArrayList<CategoryModel>? = null
    private var playButton: ImageButton? = null

    /**
     * Channels that next, previous and the channel list step through; selectZappedChannel refills
     * this same list object rather than replacing it.
     */
    var channelList: ArrayList<StreamDataModel>? = null
    private var pauseButton: ImageButton? = null
    private var prevButton: ImageButton? = null
    private var nextButton: ImageButton? = null
    /**
     * Set when the player reaches READY; releasePlayer writes the recent-watch history only while
     * it is true, and next and previous clear it first so their switches write none.
     */
    private var ready = false
    private var rewindButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null

    /**
     * Set to this in onCreate; the database queries on the load task's worker thread use it.
     */
    private lateinit var context: Context
    private var currentStream: StreamDataModel? = null

    // Player & UI
    private var titleView: TextView? = null

    // Resize modes: Fit, Fixed Width, Fixed Height, Fill, Zoom
    companion object {
        /**
         * The order matches the aspectRatioMode indices 0 to 4 and the labels chosen in
         * cycleAspectRatio.
         */
        private val resizeModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )
        /**
         * Stateless, so one instance serves every activity.
         */
        private val classifier = ErrorClassifier()
        /**
         * One manager per process, shared by every instance of this activity; onCreate installs it
         * as the JVM-wide default cookie handler only when another handler is in place.
         */
        private val cookieManager = CookieManager()

        init {
            // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent
            // them.
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }

    // Navigation
    private var channelListDialog: LiveCategoryDialog? = null
    /**
     * Opens TrackerLauncher with the current track selector and player once the controller is
     * showing.
     */
    private var playerTrackerButton: ImageButton? = null
    /**
     * Built once in onCreate with default values and applied to each new DefaultTrackSelector, so
     * every player starts with the same selection rules.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null


    /**
     * Resolved per channel in playCurrentChannel and handed to P2pManager when a player is built;
     * retries reuse it unchanged.
     */
    private var streamUrl: String? = null

    /**
     * Set in onDestroy, and by the error handler once the activity is finishing; pending retry
     * runnables check it before rebuilding a player.
     */
    var destroyed = false
    /**
     * Records whether the stream was playing when paused, so onResume only restarts what was
     * playing before.
     */
    private var playOnResume = false

    /**
     * Retries used for the current channel; handlePlaybackError increments it inside the delayed
     * runnable, not when scheduling.
     */
    var retryCount = 0


    // ---------------------------------------------------------------------
    // Error Classifier
    // ---------------------------------------------------------------------

    private class ErrorClassifier {
        /**
         * Lets onPlayerError tell a stream that fell behind its live window apart from other
         * failures, so such a stream restarts at the live edge without using a retry.
         */
        fun isBehindLiveWindowError(e: ExoPlaybackException): Boolean {
            return hasBehindLiveWindowCause(e)
        }

        /**
         * Walks the source exception's cause chain; e.g. a wrapper exception whose cause is a
         * BehindLiveWindowException returns true, while any non-source error returns false at
         * once.
         */
        private fun hasBehindLiveWindowCause(e: ExoPlaybackException): Boolean {
            // Only source errors are checked
            if (e.type != ExoPlaybackException.TYPE_SOURCE) return false
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is com.google.android.exoplayer2.source.BehindLiveWindowException) {
                    return true
                }
                // Stops when a throwable has no cause, so a chain with no match ends in false.
                cause = cause.cause
            }
            return false
        }
    }

    // ---------------------------------------------------------------------
    // Playback Task (AsyncTask)
    // ---------------------------------------------------------------------

    @SuppressLint("StaticFieldLeak")
    private inner class PlaybackTask(
        private val loadCategories: Boolean,
        private val autoPlay: Boolean
    ) : AsyncTask<Void, Void, Boolean>() {

        /**
         * Runs on the UI thread before the background work and shows the loading view.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<View>(ResourceIds.loadingView)?.visibility = View.VISIBLE
        }

        /**
         * Runs on a worker thread: either fills categories or queries the current category's
         * channels, and reports whether anything was found.
         */
        override fun doInBackground(vararg voids: Void?): Boolean {
            return if (loadCategories) {
                this@StreamLivePlayerActivity.loadCategories()
            } else {
                this@StreamLivePlayerActivity.loadCategoryChannels()
            }
        }

        /**
         * Runs on the UI thread, and only if the task was not cancelled.
         */
        override fun onPostExecute(success: Boolean) {
            super.onPostExecute(success)
            showResult(success)
        }

        /**
         * The runOnUiThread posts from loadCategoryChannels reach the main looper before this
         * callback, so channelList already holds the new channels here. With autoPlay false, only
         * the loader is hidden.
         */
        private fun showResult(success: Boolean) {
            findViewById<View>(ResourceIds.loadingView)?.visibility = View.GONE
            if (!success) return

            // A category load chains into a second task that loads that category's channels with
            // autoPlay on.
            if (loadCategories) {
                selectCurrentCategory()
            } else if (autoPlay) {
                if (action != null && action == "live_category") {
                    // In category mode the first channel of the loaded list is played; this
                    // requires the list to be non-empty, which a successful load ensures.
                    currentStream = channelList?.get(0)
                }
                // An id not found in the list, or a null one, falls back to index 0 in
                // findChannelIndex.
                selectAndPlay(currentStream?.streamId)
                showChannelAdapter()
            }
        }
    }

    /**
     * Uses the thread pool executor so the load is not queued behind other AsyncTasks; each call
     * replaces playbackTask, so only the newest task is cancelled in onDestroy.
     */
    private fun startChannelLoad(loadCategories: Boolean, autoPlay: Boolean) {
        playbackTask = PlaybackTask(loadCategories, autoPlay)
        playbackTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    // ---------------------------------------------------------------------
    // OnClickListener
    // ---------------------------------------------------------------------

    override fun onClick(v: View) {
        // Handled before the controller check, so the channel menu opens even while the controller
        // is hidden.
        if (v.id == R.id.btn_channel_menu) {
            toggleChannelMenu()
            return
        }

        when (v.id) {
            R.id.btn_aspect_ratio, R.id.btn_player_tracker,
            R.id.exo_epg, R.id.exo_ffwdd, R.id.exo_nextt, R.id.exo_prevv, R.id.exo_recording, R.id.exo_reww -> {
                val playerView = findViewById<PlayerView>(ResourceIds.playerView)
                // While the controller is hidden, the first press only shows it; the button's
                // action needs a second press.
                if (!playerView.isControllerVisible) {
                    playerView.showController()
                    return
                }

                when (v.id) {
                    R.id.btn_aspect_ratio -> cycleAspectRatio()
                    R.id.btn_player_tracker -> {
                        // Passes the current track selector and player, both null while no player
                        // exists.
                        TrackerLauncher.show(this, trackSelector, player)
                    }

                    R.id.exo_epg -> {
                        if (!epgList.isNullOrEmpty()) {
                            // The dialog opens only when guide data exists; otherwise the press
                            // does nothing.
                            CategoryActions.showEpgDialog(this, epgList!!)
                        }
                    }

                    // Each press adds or subtracts 10 s to an offset that is applied once presses
                    // stop for 1 s.
                    R.id.exo_ffwdd -> seekByStep(true)
                    R.id.exo_reww -> seekByStep(false)

                    R.id.exo_nextt -> {
                        // Clearing ready first keeps releasePlayer from writing the recent-watch
                        // history for this switch.
                        ready = false
                        releasePlayer()
                        // Wraps from the last channel to the first.
                        channelIndex = nextChannelIndex()
                        // 0 means the new channel gets no one-time seek and starts at its default
                        // position.
                        savedPosition = 0
                        playCurrentChannel()
                    }

                    R.id.exo_prevv -> {
                        ready = false
                        releasePlayer()
                        previousChannel()
                        savedPosition = 0
                        playCurrentChannel()
                    }

                    R.id.exo_recording -> {
                        if (NetworkHelper.isNetworkAvailable(this)) {

                            // A running recording blocks a second one; with no network the press
                            // does nothing.
                            if (AppPreferences.instance.currentRecording == "processing") {
                                ToastUtils.showWarningToastApp(getString(R.string.recording_running))
                                return
                            }
                            currentStream?.let {
                                CategoryActions.startRecording(this, it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the PlayerView controller; re-prepares the existing player, or builds one if none
     * exists, without restarting P2P stats.
     */
    override fun preparePlayback() {
        preparePlayer(false)
    }

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Full-screen window
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The theme is applied before super.onCreate so the views inflated below pick it up.
        ThemeUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        // The chosen theme, laid over the manifest's, brings back its action bar: it is left out.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        // Views are looked up only after this layout is set; every later findViewById depends on
        // it.
        setContentView(R.layout.live_new_layout_activity)
        // Kept for worker-thread database queries and the DRM data source factory.
        this.context = this

        // Initialize database
        StreamDatabase(this)

        // Setup data source
        dataSourceFactory = createDataSourceFactory()

        // Setup cookie manager
        if (CookieHandler.getDefault() !== cookieManager) {
            // Installed once per process; later activities find the same manager already set and
            // skip this.
            CookieHandler.setDefault(cookieManager)
        }

        // Load saved aspect ratio
        aspectRatioMode = AppPreferences.instance.aspectRatio

        // Apply aspect ratio to player view
        findViewById<PlayerView>(ResourceIds.playerView)?.apply {
            // Values outside 0 to 4 fall back to FILL; e.g. a stored 7 shows FILL, and the first
            // cycle then gives (7 + 1) % 5 = 3, which is also FILL.
            setResizeMode(
                when (aspectRatioMode) {
                    0 -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    1 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                    2 -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                    3 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    4 -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                }
            )
            // Lets onVisibilityChange hide the controller outside full-screen mode and manage the
            // overlay and focus.
            setControllerVisibilityListener(this@StreamLivePlayerActivity)
            // Gives the player view focus so remote keys reach it first.
            requestFocus()
        }

        // Setup track selector parameters
        trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()

        // Reset playback position
        resetResumePosition()

        // Bind views
        bindViews()

        // Initialize handlers
        seekHandler = Handler()
        // These handlers are bound to the main thread because onCreate runs there; their callbacks
        // touch views.
        seekResetHandler = Handler()
        retryHandler = Handler()

        // Read here so the zapping callbacks do not need resource lookups.
        noChannelMessage = getString(R.string.no_channel_found)
        channelLockedMessage = getString(R.string.channel_locked)

        // Handle intent extras
        readIntentExtras()

        // Initialize P2P stats
        initStats()
    }

    /**
     * savedPosition is reset before releasePlayer, which may still write the recent-watch history
     * if the channel reached READY.
     */
    override fun onDestroy() {
        super.onDestroy()
        savedPosition = 0
        releasePlayer()
        // A pending retry, zapping lookup or channel load would build a player after destroy.
        destroyed = true
        retryHandler?.removeCallbacksAndMessages(null)
        zappingHandler.removeCallbacksAndMessages(null)
        // cancel(false) does not interrupt a running query, but it stops onPostExecute, so a
        // finished load cannot start playback afterwards.
        playbackTask?.cancel(false)
    }

    override fun onPause() {
        super.onPause()
        // pausePlayer only hides the controls while they show: a playing stream is paused in the
        // background either way, and plays again on resume.
        playOnResume = player?.playWhenReady == true
        // When the controller shows, this call only hides it; the next line pauses in either case.
        pausePlayer()
        // Guarantees the stream is stopped in the background whatever pausePlayer did.
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        // Only a stream that was playing at pause time starts again.
        if (playOnResume) player?.playWhenReady = true
        // The visible button tells the state: pause showing means playing, so focus goes to pause;
        // otherwise to play. Focus moves only in full-screen mode.
        if (pauseButton?.visibility == View.VISIBLE) {
            if (controllerVisible) {
                pauseButton?.isFocusable = true
                pauseButton?.requestFocus()
            }
        } else {
            if (controllerVisible) {
                playButton?.isFocusable = true
                playButton?.requestFocus()
            }
        }

        // Restores the controller to match the mode flag after the pause-time hide.
        findViewById<PlayerView>(ResourceIds.playerView)?.apply {
            if (controllerVisible) {
                showController()
            } else {
                hideController()
            }
        }
    }

    // ---------------------------------------------------------------------
    // View Bindings
    // ---------------------------------------------------------------------

    private fun bindViews() {
        // Only the buttons wired below route to onClick; the play and pause buttons are driven by
        // the controller itself and by performClick.
        epgButton = findViewById(R.id.exo_epg)
        dateTimeView = findViewById(R.id.tvDateTime)
        epgButton?.setOnClickListener(this)

        pauseButton = findViewById(R.id.exo_pause)
        playButton = findViewById(R.id.exo_play)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        fastForwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)
        recordingView = findViewById(R.id.exo_recording)
        channelLogo = findViewById(R.id.exo_channel_logo)
        channelNameView = findViewById(R.id.exo_channel_name)
        channelTimeView = findViewById(R.id.exo_channel_time)
        channelMenuButton = findViewById(R.id.btn_channel_menu)
        nextChannelNameView = findViewById(R.id.exo_next_channel_name)
        nextChannelTimeView = findViewById(R.id.exo_next_channel_time)
        timeLineBar = findViewById(R.id.progress_time_line)
        findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)
        playerTrackerButton = findViewById(R.id.btn_player_tracker)
        playerTrackerButton?.setOnClickListener(this)

        prevButton?.setOnClickListener(this)
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)
        recordingView?.setOnClickListener(this)

        channelMenuButton?.setOnClickListener(this)
        // The guide list needs a layout manager before loadEpgInfo sets its adapter.
        findViewById<RecyclerView>(ResourceIds.epgRecyclerView)?.layoutManager = LinearLayoutManager(this)

        // Toggle controller on player click
        findViewById<PlayerView>(ResourceIds.playerView)?.setOnClickListener(object :
            View.OnClickListener {
            // A tap on the player in panel mode switches to full-screen mode; in full-screen mode
            // the tap does nothing here.
            override fun onClick(v: View) {
                if (!controllerVisible) {
                    controllerVisible = true
                    updateControllerLayout()
                }
            }
        })

        findViewById<ImageView>(ResourceIds.parentalControlButton)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the live sort dialog; a change reloads the current category's channels
                // without restarting playback.
                checkParentalControl()
            }
        })
    }


    // ---------------------------------------------------------------------
    // Channel Loading
    // ---------------------------------------------------------------------

    private fun initCategoryAndChannels() {
        // A fresh model holding only an id: the favourites id "-3" when the intent asks for it,
        // otherwise the stream's own category.
        currentCategory = CategoryModel()
        val categoryId = intent?.getStringExtra("category_id")

        if (categoryId != null && categoryId == "-3") {
            currentCategory?.categoryId = categoryId
        } else {
            currentCategory?.categoryId = currentStream?.categoryId
        }

        // Uses streamType from the intent, unlike the category loads, which query "live" directly.
        channelList = StreamDatabase(this).queryStreams(
            currentCategory?.categoryId,
            streamType,
            "live"
        )

        // With no channels found, the list holds only the passed stream, so next and previous keep
        // replaying it; readIntentExtras has already ensured the stream is non-null.
        if (channelList.isNullOrEmpty()) {
            channelList = ArrayList()
            channelList?.add(currentStream!!)
        }


        val stream = currentStream
        if (stream != null) {
            // A stream with autoPlay off only stays selected; nothing plays until a later
            // selection.
            if (stream.autoPlay) {
                selectAndPlay(stream.streamId)
            }
        }
    }

    /**
     * Releasing first is required: preparePlayer reuses any existing player, so without this the
     * old stream would be prepared again.
     */
    private fun selectAndPlay(streamId: String?) {
        releasePlayer()
        if (!channelList.isNullOrEmpty()) {
            channelIndex = findChannelIndex(streamId)
            playCurrentChannel()
        } else {
            // An empty list leaves the player, as there is nothing to play.
            onBackPressed()
        }
    }

    /**
     * Linear search by id; a null id in the list compares as "", so e.g. ids ["10", null, "20"]
     * and "20" give 2. A missing or null argument gives 0, the first channel.
     */
    private fun findChannelIndex(streamId: String?): Int {
        var index = 0
        for (i in channelList!!.indices) {
            val id = channelList!![i].streamId ?: ""
            if (id == streamId) {
                index = i
                break
            }
        }
        return index
    }

    /**
     * channelIndex must be inside channelList; an out-of-range index throws, and the catch below
     * only prints it.
     */
    private fun playCurrentChannel() {
        try {
            val channels = channelList
            if (channels.isNullOrEmpty()) return

            currentStream = channels[channelIndex]
            val stream = currentStream!!

            // Shows the number and name, e.g. num 12 and name "News" give "12-News"; a null name
            // gives "12-".
            setTitleText("${stream.num}-${stream.name ?: ""}")
            loadChannelLogo(stream.streamIcon)

            streamUrl = LiveStreamLauncher.getStreamUrl(currentStream)

            // The guide request is asynchronous; its callback fills the now and next views later.
            loadEpg()
            // The retry budget restarts for every channel, and an earlier channel's error goes.
            retryCount = 0
            findViewById<LinearLayout>(ResourceIds.errorLayout)?.visibility = View.GONE

            // Stats start only here, for a newly chosen channel; retries and controller
            // re-prepares pass false.
            if (stream.autoPlay) {
                preparePlayer(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the load task's worker thread; it needs categories loaded and categoryIndex inside
     * them. An empty result makes showResult stop after hiding the loader.
     */
    private fun loadCategoryChannels(): Boolean {
        currentCategory = categories?.get(categoryIndex)
        // This runs on the load task's worker thread: the title and the list change on the UI thread.
        runOnUiThread { findViewById<TextView>(ResourceIds.categoryTitleText)?.text = currentCategory?.categoryName ?: "" }
        val streams = StreamDatabase(context).queryStreams(
            currentCategory?.categoryId,
            "live",
            "live"
        )
        runOnUiThread { channelList = streams }
        // The returned flag comes from the local result, because channelList is assigned only
        // later on the UI thread.
        return !streams.isNullOrEmpty()
    }

    /**
     * Runs on the worker thread and rebuilds categories from scratch. The final order is
     * favourites first, then every live category that has streams, then uncategorised last.
     */
    private fun loadCategories(): Boolean {
        try {
            categories = ArrayList()
            val allCategories =
                StreamDatabase(context).queryCategories("live", "live", true)

            if (!allCategories.isNullOrEmpty()) {
                for (cat in allCategories) {
                    // One database query per category; categories with no live streams are left
                    // out of navigation.
                    if (StreamDatabase(context).hasStreams(
                            cat.categoryId,
                            "live",
                            "live"
                        )
                    ) {
                        categories?.add(cat)
                    }
                }
            }

            // "-2" is queried as the uncategorised group and appended after the real categories.
            if (StreamDatabase(context).hasStreams(
                    "-2",
                    "live",
                    "live"
                )
            ) {
                val uncat = CategoryModel()
                uncat.categoryName = "UnCategories"
                uncat.categoryId = "-2"
                categories?.add(uncat)
            }

            if (StreamDatabase(context).hasStreams(
                    "-3",
                    "favourite",
                    "live"
                )
            ) {
                val fav = CategoryModel()
                fav.categoryName = "FAVORITES"
                fav.categoryId = "-3"
                // Inserted at index 0, so favourites come first whenever they have streams.
                categories?.add(0, fav)
            }

            // No categories means failure: the loader hides and nothing plays.
            if (categories.isNullOrEmpty()) return false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private fun checkParentalControl() {
        CategoryActions.showSortDialog(this, "live", object : CategoryChangeListener {
            override fun onChanged() {
                // Reloads channels without autoPlay, so the playing stream continues while the
                // list is refreshed.
                startChannelLoad(false, false)
            }
        })
    }

    /**
     * Finds the intent's category by id; if none matches, categoryIndex keeps its previous value,
     * 0 at start. The channel load then replaces currentCategory with the category at that index.
     */
    private fun selectCurrentCategory() {
        try {
            for (i in categories!!.indices) {
                val catId = categories!![i].categoryId
                val selectedId = currentCategory?.categoryId
                if (selectedId != null && catId == selectedId) {
                    categoryIndex = i
                    break
                }
            }
            findViewById<TextView>(ResourceIds.categoryTitleText)?.text = currentCategory?.categoryName ?: ""
            startChannelLoad(false, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads every live channel of the found stream's category and plays the one with the same
     * number; if none matches, the list is replaced but playback does not change.
     */
    private fun selectZappedChannel(stream: StreamDataModel) {
        val streams = StreamDatabase(this).queryStreams(
            stream.categoryId,
            "live",
            "live"
        )
        if (!streams.isNullOrEmpty()) {
            // The list is refilled in place, so it must already exist; callers holding this same
            // list object see the change.
            channelList?.clear()
            channelList?.addAll(streams)
            for (i in 0 until channelList!!.size) {
                // Channels are matched on the found stream's number: the typed digits are cleared 2
                // seconds after the lookup, while a parental PIN may still be asked for.
                if (channelList!![i].num == stream.num) {
                    // selectAndPlay releases again, which does nothing once the player is null.
                    releasePlayer()
                    selectAndPlay(channelList!![i].streamId)
                    break
                }
            }
        }
    }

    /**
     * Chooses how the guide is requested for the current stream; no request is made when either
     * the base URL or the stream id comes out empty.
     */
    private fun loadEpg() {
        val baseUrl: String?
        val streamId: String?

        if (AppPreferences.instance.loginType == "xtream code m3u") {
            // For this login type the base URL and stream id are parsed out of stored values by
            // StreamUrlUtils before the request.
            baseUrl = StreamUrlUtils.parseBaseUrl(DeviceInfo.getBaseUrl())
            streamId = StreamUrlUtils.parseStreamId(currentStream?.streamId)
        } else {
            baseUrl = DeviceInfo.getBaseUrl()
            streamId = currentStream?.streamId
        }

        if (!baseUrl.isNullOrEmpty() && !streamId.isNullOrEmpty()) {
            ApiRequests.fetchEpg(baseUrl, streamId, false, object : EpgCallback {
                override fun onSuccess(response: StreamInfoModel?) {
                    val epgListResult = response?.epgList
                    // An empty guide hides the EPG button and every now/next view.
                    if (epgListResult.isNullOrEmpty()) {
                        epgButton?.visibility = View.GONE
                        setEpgVisible(false)
                    } else {
                        epgList = epgListResult
                        loadEpgInfo()
                    }
                }

                override fun onError() {
                    // A failed request hides the guide views but leaves the EPG button and epgList
                    // as they were.
                    setEpgVisible(false)
                }
            })
        }
    }

    /**
     * Renders epgList in order: entry 0 fills the now views and timeline, entry 1 fills the next
     * views. With one entry, the next views are hidden.
     */
    fun loadEpgInfo() {
        try {
            val epgs = epgList
            if (!epgs.isNullOrEmpty()) {
                findViewById<TextView>(ResourceIds.epgHintText)?.visibility = View.GONE

                // The adapter gets the same list the EPG dialog uses, so the list and the dialog
                // show the same entries.
                val adapter = EpgAdapter(this, epgs, true)

                findViewById<RecyclerView>(ResourceIds.epgRecyclerView)?.adapter = adapter

                epgButton?.visibility = View.VISIBLE
                updateNowProgram(epgs[0])

                if (epgs.size >= 2) {
                    updateNextProgram(epgs[1])
                } else {
                    nextChannelTimeView?.visibility = View.GONE
                    nextChannelNameView?.visibility = View.GONE
                }
            } else {
                setEpgVisible(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new adapter over channelList each time; nothing is shown until currentStream is
     * set.
     */
    private fun showChannelAdapter() {
        val stream = currentStream ?: return

        findViewById<RecyclerView>(ResourceIds.channelRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@StreamLivePlayerActivity)

            val callback = object : StreamCallback {
                override fun onItemUpdated(stream: StreamDataModel) {
                    // Item updates go through StreamActions with StreamActionCallback and do not
                    // change what plays.
                    StreamActions.updateStream(this@StreamLivePlayerActivity, stream, StreamActionCallback())
                }

                override fun onStreamClick(
                    stream: StreamDataModel,
                    category: CategoryModel?,
                    streams: ArrayList<StreamDataModel>,
                    openFullScreen: Boolean
                ) {
                    // openFullScreen only switches to full-screen mode; otherwise the clicked
                    // channel, its category and the adapter's list become current, and it plays.
                    if (openFullScreen) {
                        controllerVisible = true
                        updateControllerLayout()
                    } else {
                        currentStream = stream
                        currentCategory = category
                        channelList = streams
                        selectAndPlay(currentStream?.streamId)
                    }
                }
            }

            // channelList must be non-null here; showResult calls this only after a successful
            // channel load.
            adapter = LiveStreamAdapter(
                this@StreamLivePlayerActivity.context,
                channelList!!,
                stream,
                currentCategory,
                true,
                callback
            )
        }
    }

    // ---------------------------------------------------------------------
    // Channel Menu
    // ---------------------------------------------------------------------

    private fun toggleChannelMenu() {
        // A shown, visible dialog is dismissed; otherwise a new dialog is created, so each open
        // starts from the current stream.
        if (channelListDialog?.isAdded == true && !channelListDialog!!.isHidden) {
            channelListDialog?.dismiss()
        } else {
            showCategoryDialog()
        }
    }

    private fun readIntentExtras() {
        // A missing type means "live"; "playlist" is treated the same, so later queries use
        // "live".
        streamType = intent?.getStringExtra("type") ?: "live"
        if (streamType == "playlist") {
            streamType = "live"
        }

        action = intent.action
        // Category mode starts in full-screen mode and runs two chained loads: categories, then
        // that category's channels with autoPlay.
        if (action != null && action == "live_category") {
            controllerVisible = true
            updateControllerLayout()
            currentCategory = getIntent().getParcelableExtra("model")
            // Without a model there is nothing to play, so the activity backs out and finishes.
            if (currentCategory == null) {
                onBackPressed()
                finish()
                return
            }
            startChannelLoad(true, true)
        } else {
            controllerVisible = true
            updateControllerLayout()
            // Stream mode plays the passed stream inside its category's channel list.
            currentStream = getIntent().getParcelableExtra("model")
            if (currentStream == null) {
                onBackPressed()
                finish()
                return
            }
            initCategoryAndChannels()
        }

        findViewById<ImageView>(ResourceIds.prevCategoryButton)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Ignored while a load is running, so categoryIndex cannot change under a query in
                // progress.
                if (playbackTask?.status == AsyncTask.Status.RUNNING) return
                previousCategoryIndex()
                startChannelLoad(false, false)
            }
        })

        findViewById<ImageView>(ResourceIds.nextCategoryButton)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (playbackTask?.status == AsyncTask.Status.RUNNING) return
                advanceCategoryIndex()
                startChannelLoad(false, false)
            }
        })

        findViewById<ImageView>(ResourceIds.backButton)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Finishes directly, skipping onBackPressed, which would only hide a showing
                // controller.
                finish()
            }
        })
    }

    /**
     * Wraps to the last category: with 4 categories, 0 becomes 3. Needs categories loaded.
     */
    private fun previousCategoryIndex() {
        categoryIndex = if (categoryIndex == 0) categories!!.size - 1 else categoryIndex - 1
    }

    /**
     * Wraps to the first: with 4 categories, 3 becomes 0.
     */
    private fun advanceCategoryIndex() {
        categoryIndex = if (categoryIndex == categories!!.size - 1) 0 else categoryIndex + 1
    }

    // ---------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------

    private fun showCategoryDialog() {
        // Without a current stream the dialog is not opened.
        val stream = currentStream ?: return

        val transaction = supportFragmentManager.beginTransaction()
        // Putting the dialog on the back stack lets the back key close it before the activity sees
        // the key.
        transaction.addToBackStack(null)

        val dialogCallback = object : StreamCallback {
            override fun onItemUpdated(stream: StreamDataModel) {
                // Updates from the dialog use DialogStreamActionCallback instead of the panel's
                // callback.
                StreamActions.updateStream(this@StreamLivePlayerActivity, stream, DialogStreamActionCallback())
            }

            override fun onStreamClick(
                stream: StreamDataModel,
                category: CategoryModel?,
                streams: ArrayList<StreamDataModel>,
                openFullScreen: Boolean
            ) {
                if (openFullScreen) {
                    controllerVisible = true
                    updateControllerLayout()
                } else {
                    // Released here and again inside selectAndPlay; the second call finds no
                    // player.
                    releasePlayer()
                    currentStream = stream
                    currentCategory = category
                    channelList = streams
                    // A missing id becomes "0", which findChannelIndex usually does not find, so
                    // the first channel of the new list plays.
                    selectAndPlay(currentStream?.streamId ?: "0")
                }
            }
        }

        // Each open builds a new dialog for the current stream and category; toggleChannelMenu
        // checks this reference.
        channelListDialog = LiveCategoryDialog.factory.create(stream, currentCategory, dialogCallback)
        channelListDialog?.show(transaction, "dialog")
    }

    // ---------------------------------------------------------------------
    // Player Initialization
    // ---------------------------------------------------------------------

    private fun preparePlayer(enableStats: Boolean) {
        // A player is only built when none exists; an existing one (after an error, or from the
        // controller's retry) is prepared again. Any caller that wants a fresh stream must call
        // releasePlayer first.
        if (player == null) {
            // The array starts with the intent's data URI, but slot 0 is always replaced by the
            // P2P-resolved URL of streamUrl, with "0" as stream id when none is set.
            val intent = getIntent()
            val uris = arrayOf(intent.data)
            uris[0] = Uri.parse(
                P2pManager.instance.resolveStreamUrl(streamUrl ?: "", currentStream?.streamId ?: "0")
            )

            // If cleartext traffic to this URI is not permitted, the user is warned and no player
            // is built; player stays null.
            if (!Util.checkCleartextTrafficPermitted(*uris.map { MediaItem.fromUri(it) }.toTypedArray())) {
                ToastUtils.showWarningToastApp(getString(R.string.error_cleartext_not_permitted))
                return
            }
            // While storage permission is being requested, the method returns without building,
            // leaving player null.
            if (Util.maybeRequestReadExternalStoragePermission(this, *uris)) {
                return
            }

            var drmSessionManager: com.google.android.exoplayer2.drm.DefaultDrmSessionManager? = null
            // DRM is set up only when the launching intent names a scheme; otherwise
            // drmSessionManager stays null and the sources play without DRM.
            if (intent.hasExtra("drm_scheme") ||
                intent.hasExtra("drm_scheme_uuid")
            ) {
                val drmLicenseUrl = intent.getStringExtra("drm_license_url")
                val drmKeyRequestProperties =
                    intent.getStringArrayExtra("drm_key_request_properties")
                val drmMultiSession = intent.getBooleanExtra("drm_multi_session", false)

                var errorStringId = R.string.error_drm_unsupported_scheme
                // Below API 18 DRM is not supported, and the activity finishes with that message.
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported
                } else {
                    try {
                        val drmSchemeExtra =
                            if (intent.hasExtra("drm_scheme")) "drm_scheme"
                            else "drm_scheme_uuid"
                        // The extra names the scheme; getDrmUuid turns it into a UUID, or null for
                        // an unknown scheme, which keeps the unsupported-scheme message.
                        val drmSchemeUuid =
                            Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra)!!)
                        if (drmSchemeUuid != null) {
                            drmSessionManager = createDrmSessionManager(
                                drmSchemeUuid,
                                drmLicenseUrl ?: "",
                                drmKeyRequestProperties,
                                drmMultiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: com.google.android.exoplayer2.drm.UnsupportedDrmException) {
                        // An unsupported scheme keeps the scheme message; any other DRM failure
                        // reason shows the generic DRM error.
                        if (e.reason != UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            errorStringId = R.string.error_drm_unknown
                        }
                    }
                }

                // A stream that asks for DRM but gets no session manager is not played: the
                // activity finishes after a toast.
                if (drmSessionManager == null) {
                    ToastUtils.showWarningToastApp(getString(errorStringId))
                    finish()
                    return
                }
            }

            val abrAlgorithm = intent.getStringExtra("abr_algorithm")
            val trackSelectionFactory: com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory =
                if (abrAlgorithm == null || "default" == abrAlgorithm) {
                    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory()
                } else if ("random" == abrAlgorithm) {
                    com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory()
                } else {
                    ToastUtils.showWarningToastApp(getString(R.string.error_unrecognized_abr_algorithm))
                    finish()
                    return
                }

            // Extension renderer mode 2: prefer extension renderers
            val renderersFactory = DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

            // A new selector for each player, carrying the shared parameters built in onCreate.
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector!!.setParameters(trackSelectorParameters!!)
            // Cleared so onTracksChanged checks the first track set of this player.
            lastTrackGroups = null

            player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()
            if (enableStats) {
                // initStats runs after the player is built, so P2P stats receive the new player
                // instance.
                initStats()
            }
            // Errors and state changes of this player route to PlayerListener, which drives
            // retries and the one-time seek.
            player?.addListener(PlayerListener())
            player?.setPlayWhenReady(true)
            player?.addAnalyticsListener(com.google.android.exoplayer2.util.EventLogger(trackSelector!!))
            findViewById<PlayerView>(ResourceIds.playerView)?.setPlayer(player)
            // Lets the controller's retry call preparePlayback on this activity.
            findViewById<PlayerView>(ResourceIds.playerView)?.setPlaybackPreparer(this)

            val mediaSources = arrayOfNulls<MediaSource>(uris.size)
            for (i in uris.indices) {
                mediaSources[i] = buildMediaSource(uris[i], "", drmSessionManager)
            }
            // Kept so later calls with the same player can prepare the same source again.
            mediaSource = mediaSources[0]
        }

        // A window index of -1 means no saved position
        val haveResumePosition = resumeWindow != -1
        // After a saved error position, the player seeks back to it before prepare.
        if (haveResumePosition) {
            player?.seekTo(resumeWindow, resumePosition)
        }
        // resetPosition is true only without a saved position, so a fresh or behind-window start
        // uses the stream's default position; resetState false keeps the current state.
        player?.prepare(mediaSource!!, !haveResumePosition, false)
    }

    /**
     * Builds a DRM session manager whose license requests go over HTTP to licenseUrl; it replaces
     * any FrameworkMediaDrm held from before.
     */
    private fun createDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        keyRequestPropertiesArray: Array<String>?,
        multiSession: Boolean
    ): com.google.android.exoplayer2.drm.DefaultDrmSessionManager {
        val httpDataSourceFactory = AppActivity.getInstance(context).buildHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)

        if (keyRequestPropertiesArray != null) {
            var i = 0
            // Properties come as name/value pairs: ["A", "1", "B", "2"] sets A=1 and B=2, and with
            // an odd length such as 3 the trailing name is ignored.
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }

        // The previous framework DRM instance is released before the field is overwritten.
        releaseDrmSession()
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)

        // Keeps the FrameworkMediaDrm in the field so releaseDrmSession can free it later.
        return com.google.android.exoplayer2.drm.DefaultDrmSessionManager(uuid, drmSessionManager!!, drmCallback, null, multiSession)
    }

    /**
     * Picks a source factory from the content type that Util.inferContentType reports for the URI.
     * DASH, SmoothStreaming and HLS filter their manifests through the offline stream keys; other
     * types stream progressively; any other result throws IllegalStateException.
     */
    private fun buildMediaSource(uri: Uri, overrideExtension: String?, dm: com.google.android.exoplayer2.drm.DefaultDrmSessionManager?): MediaSource {
        val type = Util.inferContentType(uri, overrideExtension)
        return when (type) {
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(dm).apply {
                setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.dash.manifest.DashManifestParser(),
                        getStreamKeys(uri)
                    )
                )
            }.createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(dm).apply {
                setManifestParser(
                    com.google.android.exoplayer2.offline.FilteringManifestParser(
                        com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser(),
                        getStreamKeys(uri)
                    )
                )
            }.createMediaSource(uri)
            C.TYPE_HLS -> com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(dm).apply {
                setPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory(com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory(), getStreamKeys(uri)))
            }.createMediaSource(uri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory).setDrmSessionManager(dm).createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * Asks the download tracker which stream keys it holds offline for this URI; the manifest
     * parsers above filter with them.
     */
    private fun getStreamKeys(uri: Uri): List<com.google.android.exoplayer2.offline.StreamKey> {
        return AppActivity.getInstance(context).getDownloadTracker().getOfflineStreamKeys(uri)
    }

    /**
     * The source the current player was prepared with; preparePlayer sets it and releasePlayer
     * clears it.
     */
    private var mediaSource: MediaSource? = null

    /**
     * Built once in onCreate; every media source this activity creates shares it.
     */
    private fun createDataSourceFactory(): DataSource.Factory {
        return AppActivity.getInstance(this).buildDataSourceFactory()
    }

    // ---------------------------------------------------------------------
    // Playback Control
    // ---------------------------------------------------------------------

    private fun savePlaybackPosition() {
        // Stores the window and position so the next prepare resumes there; a negative content
        // position is stored as 0, e.g. -200 becomes 0.
        player?.let {
            resumeWindow = it.currentWindowIndex
            resumePosition = max(0L, it.contentPosition)
        }
    }

    /**
     * Frees the player and drops its source and selector so the next preparePlayer builds a new
     * player. The DRM instance is released even when no player exists.
     */
    private fun releasePlayer() {
        if (player != null) {
            // This re-arms the one-time seek in the ready handler. The next player jumps to a
            // non-zero savedPosition once; channel switches set it to 0, so they start at the live edge.
            seekPending = true
            player?.seekTo(0)
            player!!.release()
            player = null
            mediaSource = null
            trackSelector = null

            if (ready) {
                // Flags the live categories as changed and updates the recent-watch list for
                // currentStream as it is at this moment.
                AppSettings.setLiveCategoriesChanged(true)
                if (!RecentWatchDb(this).isRecent(currentStream?.streamId)) {
                    currentStream?.let { RecentWatchDb(this).insert(it, "live") }
                } else {
                    // An entry already in the recent list is removed and inserted again, so each
                    // stream appears in the list at most once.
                    currentStream?.let {
                        RecentWatchDb(this).removeById(it.streamId)
                        RecentWatchDb(this).insert(it, "live")
                    }
                }
            }
        }
        releaseDrmSession()
    }

    private fun releaseDrmSession() {
        if (drmSessionManager != null) {
            drmSessionManager!!.release()
            drmSessionManager = null
        }
    }

    private fun resetResumePosition() {
        resumeWindow = -1
        // TIME_UNSET is used together with a window index of -1 to mean "no saved
        // position". With that pair, preparePlayer skips the initial seek and asks for a reset.
        resumePosition = C.TIME_UNSET
    }

    /**
     * Up to five delayed retries, 3 s apart: at count 0 a retry is scheduled, raises the count to
     * 1 and toasts "(1/5 )". When the fifth retry also fails, the count is 5 and the error layout
     * replaces playback.
     */
    private fun handlePlaybackError() {
        if (retryCount >= maxRetryCount) {
            val errorMsg = getString(R.string.playback_error_message)
            showErrorMessage(errorMsg)
            // The player is released so nothing keeps buffering behind the error message.
            releasePlayer()
            findViewById<ProgressBar>(ResourceIds.bufferingProgress)?.visibility = View.GONE
        } else {
            if (!destroyed) {
                // destroyed is checked both when scheduling and when running, and onDestroy also
                // empties retryHandler.
                retryHandler?.postDelayed(object : Runnable {
                    override fun run() {
                        if (!destroyed) {
                            retryCount++
                            ToastUtils.showWarningToastApp(
                                "${getString(R.string.play_back_error)} (${retryCount}/${maxRetryCount} )"
                            )
                            // Rebuilds the player for the same streamUrl; the position saved
                            // before this call makes the new player seek back to it.
                            releasePlayer()
                            preparePlayer(false)
                        }
                    }
                }, 3000L)
            }
        }
    }

    /**
     * playCurrentChannel hides this layout again when a channel starts.
     */
    private fun showErrorMessage(message: String) {
        findViewById<LinearLayout>(ResourceIds.errorLayout)?.visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.errorText)?.text = message
    }

    // ---------------------------------------------------------------------
    // Zapping (channel by number)
    // ---------------------------------------------------------------------

    private fun startZapping() {
        // The typed number shows at once, while the lookup waits until no digit has arrived for 3
        // s.
        findViewById<LinearLayout>(ResourceIds.zappingLayout)?.visibility = View.VISIBLE

        zappingHandler.removeCallbacksAndMessages(null)
        findViewById<TextView>(ResourceIds.zappingText)?.text = zappingNumber.toString()

        zappingHandler.postDelayed(object : Runnable {
            override fun run() {
                // Looks up the typed digits as a channel number.
                val stream = StreamDatabase(this@StreamLivePlayerActivity)
                    .getLiveStreamByNumber(zappingNumber.toString())

                // A stream without a category id counts as not found and shows the no-channel
                // message.
                if (stream?.categoryId != null && !stream.categoryId.isNullOrEmpty()) {
                    val catStore = CategoryStore(this@StreamLivePlayerActivity)
                    // A locked category asks for the parental PIN when one is stored; with no
                    // stored PIN, the channel plays.
                    if (catStore.isCategoryLocked(stream.streamType, stream.categoryId, false)) {
                        val pin = CategoryStore(this@StreamLivePlayerActivity).getParentalPassword("")
                        if (!pin.isNullOrEmpty()) {
                            CategoryActions.verifyPassword(
                                this@StreamLivePlayerActivity,
                                pin,
                                object : AccessCallback {
                                    override fun onConfirm() {
                                        selectZappedChannel(stream)
                                    }

                                    // A cancelled PIN leaves the current channel playing and shows
                                    // the locked message.
                                    override fun onCancel() {
                                        findViewById<TextView>(ResourceIds.zappingText)?.text = channelLockedMessage
                                        findViewById<LinearLayout>(ResourceIds.zappingLayout)?.visibility = View.VISIBLE
                                    }
                                }
                            )
                        } else {
                            selectZappedChannel(stream)
                        }
                    } else {
                        selectZappedChannel(stream)
                    }
                } else {
                    findViewById<TextView>(ResourceIds.zappingText)?.text = noChannelMessage
                    findViewById<LinearLayout>(ResourceIds.zappingLayout)?.visibility = View.VISIBLE
                }

                // Whatever the outcome, the digits and the zapping overlay are cleared 2 s later.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        zappingNumber.clear()
                        findViewById<TextView>(ResourceIds.zappingText)?.text = ""
                        findViewById<LinearLayout>(ResourceIds.zappingLayout)?.visibility = View.GONE
                    }
                }, 2000L)
            }
        }, 3000L)
    }

    // ---------------------------------------------------------------------
    // Aspect Ratio
    // ---------------------------------------------------------------------

    private fun cycleAspectRatio(): Int {
        // Cycles through the five modes: e.g. mode 4 (zoom) becomes (4 + 1) % 5 = 0 (fit).
        aspectRatioMode = (aspectRatioMode + 1) % resizeModes.size
        resizeMode = resizeModes[aspectRatioMode]

        findViewById<PlayerView>(ResourceIds.playerView)?.apply {
            val aspectLayout =
                this@StreamLivePlayerActivity.findViewById<LinearLayout>(R.id.ll_aspect_ratio)
            val aspectText =
                this@StreamLivePlayerActivity.findViewById<TextView>(R.id.app_aspect_ratio_text)

            setResizeMode(this@StreamLivePlayerActivity.resizeMode)

            when (aspectRatioMode) {
                0 -> aspectText.text = getString(R.string.exo_fit)
                1 -> aspectText.text = getString(R.string.exo_fixed_width)
                2 -> aspectText.text = getString(R.string.exo_fixed_height)
                3 -> aspectText.text = getString(R.string.exo_fill)
                4 -> aspectText.text = getString(R.string.exo_zoom)
            }

            // Persisted, so the next onCreate restores this mode.
            AppPreferences.instance.aspectRatio = aspectRatioMode

            aspectLayout.visibility = View.VISIBLE
            aspectRatioHandler.apply {
                removeCallbacksAndMessages(null)
                // The earlier callbacks are removed first, so HideAspectRatioRunnable runs 3 s
                // after the last press.
                postDelayed(HideAspectRatioRunnable(aspectLayout), 3000L)
            }
        }
        return resizeMode
    }

    // ---------------------------------------------------------------------
    // Player Controls
    // ---------------------------------------------------------------------

    private fun nextChannelIndex(): Int {
        // Wraps from the last index to 0: with 10 channels, 9 becomes 0. Needs a non-empty list.
        return if (channelIndex == channelList!!.size - 1) 0 else channelIndex + 1
    }

    /**
     * Wraps from the first channel to the last: with 10 channels, 0 becomes 9.
     */
    private fun previousChannel() {
        var index = channelIndex
        if (index == 0) {
            index = channelList!!.size
        }
        channelIndex = index - 1
    }

    /**
     * Presses add up until the player has been left alone for 1 s: three fast-forwards give 30000
     * ms, shown as "+30s"; two rewinds give -20000, shown as "-20s". Only then is one seek
     * applied.
     */
    private fun seekByStep(forward: Boolean) {
        try {
            // Without a player the press is ignored and the offset stays unchanged.
            val player = player ?: return
            seekHandler.removeCallbacksAndMessages(null)
            seekOffset += if (forward) 10000 else -10000
            val timeText = findViewById<TextView>(ResourceIds.seekTimeText)
            timeText?.text = if (seekOffset > 0) {
                "+" + (seekOffset / 1000) + "s"
            } else {
                "${seekOffset / 1000}s"
            }
            findViewById<LinearLayout>(ResourceIds.seekLayout)?.visibility = View.VISIBLE
            seekHandler.postDelayed(SeekRunnable(player, this, forward), 1000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pending seek in milliseconds, shared with SeekRunnable, which applies it and sets it back to
     * 0.
     */
    private var seekOffset = 0

    /**
     * Clicks the controller's own pause or play button, so the button state and the player change
     * together; the controller is shown first.
     */
    private fun togglePlayPause() {
        try {
            val pv = findViewById<PlayerView>(ResourceIds.playerView)
            pv.showController()
            if (player?.playWhenReady == true) {
                if (controllerVisible) findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                findViewById<ImageButton>(R.id.exo_pause).performClick()
            } else {
                if (controllerVisible) findViewById<ImageButton>(R.id.exo_play).requestFocus()
                findViewById<ImageButton>(R.id.exo_play).performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If the controller is showing, this only hides it and does not pause. Otherwise it clicks
     * pause, showing the controller and focusing pause first in full-screen mode.
     */
    private fun pausePlayer() {
        try {
            player ?: return
            val playerController = findViewById<PlayerView>(ResourceIds.playerView)
            if (playerController?.isControllerVisible == true) {
                playerController.hideController()
                return
            }
            if (controllerVisible) {
                playerController?.showController()
                pauseButton?.requestFocus()
            }
            pauseButton?.performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirror of pausePlayer for the play button, with the same rule that a showing controller is
     * only hidden.
     */
    private fun playPlayer() {
        try {
            player ?: return
            val playerController = findViewById<PlayerView>(ResourceIds.playerView)
            if (playerController?.isControllerVisible == true) {
                playerController.hideController()
                return
            }
            if (controllerVisible) {
                playerController?.showController()
                playButton?.requestFocus()
            }
            playButton?.performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---------------------------------------------------------------------
    // UI Controller Layout
    // ---------------------------------------------------------------------

    private fun updateControllerLayout() {
        // Full-screen mode drops the padding and hides the channel panel and category header;
        // panel mode hides the controller and shows both with padding in pixels.
        val contentVisibility = if (controllerVisible) View.GONE else View.VISIBLE

        if (controllerVisible) {
            findViewById<RelativeLayout>(ResourceIds.playerContainer)?.setPadding(0, 0, 0, 0)
            findViewById<LinearLayout>(ResourceIds.channelPanel)?.visibility = View.GONE
        } else {
            findViewById<PlayerView>(ResourceIds.playerView)?.hideController()
            findViewById<RelativeLayout>(ResourceIds.playerContainer)?.setPadding(10, 20, 30, 10)
            findViewById<LinearLayout>(ResourceIds.channelPanel)?.visibility = View.VISIBLE
        }
        findViewById<RelativeLayout>(ResourceIds.categoryHeader)?.visibility = contentVisibility
    }

    // ---------------------------------------------------------------------
    // Stats & UI Helpers
    // ---------------------------------------------------------------------

    private fun initStats() {
        // Passes the player present at call time; onCreate calls this before any player exists,
        // and preparePlayer calls it again after building one.
        P2pManager.instance.startPlayerStats(
            this,
            findViewById<TextView>(ResourceIds.statsText),
            findViewById<TextView>(ResourceIds.statsDetailText),
            findViewById<TextView>(ResourceIds.statsExtraText),
            player
        )
    }

    private fun setTitleText(title: String?) {
        titleView?.text = title
    }

    /**
     * Called each time the controller becomes visible, so the clock is current whenever it is
     * seen.
     */
    private fun updateDateTime() {
        dateTimeView?.text = DateUtils.currentDateTime()
    }

    /**
     * Fills the now title, timeline and time range; a missing title hides the name, and missing
     * times leave the timeline as it was.
     */
    private fun updateNowProgram(epg: EpgModel?) {
        epg?.let {
            try {
                val title = it.title
                if (!title.isNullOrEmpty()) {
                    channelNameView?.visibility = View.VISIBLE
                    channelNameView?.text = getString(R.string.now) + ": " + AppUtils.formatEpgTitle(title)
                } else {
                    channelNameView?.text = ""
                    channelNameView?.visibility = View.GONE
                }

                val start = it.start
                val end = it.end
                if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                    val startMillis = DateUtils.parseTimeMillis(start)
                    val endMillis = DateUtils.parseTimeMillis(end)
                    // The code inverts any non-zero value from DateUtils: e.g. 30 becomes 70,
                    // while 0 stays 0.
                    var progress = DateUtils.progressPercent(startMillis, endMillis)
                    if (progress != 0) progress = 100 - progress
                    timeLineBar?.progress = progress
                    channelTimeView?.visibility = View.VISIBLE
                    // The range reads as the formatted start and end joined by "-".
                    channelTimeView?.text = "${DateUtils.formatTime(startMillis)}-${DateUtils.formatTime(endMillis)}"
                } else {
                    channelTimeView?.text = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same as the now views but without a timeline; missing times only clear the text.
     */
    private fun updateNextProgram(epg: EpgModel?) {
        epg?.let {
            try {
                val title = it.title
                if (!title.isNullOrEmpty()) {
                    nextChannelNameView?.visibility = View.VISIBLE
                    nextChannelNameView?.text = getString(R.string.next) + ": " + AppUtils.formatEpgTitle(title)
                } else {
                    nextChannelNameView?.text = ""
                    nextChannelNameView?.visibility = View.GONE
                }

                val start = it.start
                val end = it.end
                if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                    val startMillis = DateUtils.parseTimeMillis(start)
                    val endMillis = DateUtils.parseTimeMillis(end)
                    nextChannelTimeView?.visibility = View.VISIBLE
                    nextChannelTimeView?.text = "${DateUtils.formatTime(startMillis)}-${DateUtils.formatTime(endMillis)}"
                } else {
                    nextChannelTimeView?.text = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hiding the guide also clears the titles and hides the EPG button.
     */
    private fun setEpgVisible(visible: Boolean) {
        if (visible) {
            findViewById<TextView>(ResourceIds.epgHintText)?.visibility = View.VISIBLE
            channelTimeView?.visibility = View.VISIBLE
            channelNameView?.visibility = View.VISIBLE
            nextChannelTimeView?.visibility = View.VISIBLE
            nextChannelNameView?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ResourceIds.epgHintText)?.visibility = View.GONE
            epgButton?.visibility = View.GONE
            // Clearing the guide also resets the programme timeline bar's progress to 0.
            timeLineBar?.progress = 0
            channelNameView?.text = ""
            nextChannelNameView?.text = ""
            channelTimeView?.visibility = View.GONE
            channelNameView?.visibility = View.GONE
            nextChannelTimeView?.visibility = View.GONE
            nextChannelNameView?.visibility = View.GONE
        }
    }

    /**
     * Loads the logo with the app logo as placeholder and error image; an empty URL shows the app
     * logo directly.
     */
    private fun loadChannelLogo(logoUrl: String?) {
        if (!logoUrl.isNullOrEmpty() && channelLogo != null) {
            Glide.with(this)
                .load(logoUrl)
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .into(channelLogo!!)
        } else {
            channelLogo?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_app_logo)
            )
        }
    }

    // ---------------------------------------------------------------------
    // Key Events
    // ---------------------------------------------------------------------

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Digit keys append their value, e.g. KEYCODE_7 minus KEYCODE_0 gives 7, because the digit
        // key codes are consecutive.
        return when (keyCode) {
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 -> {
                zappingNumber.append(keyCode - KeyEvent.KEYCODE_0)
                startZapping()
                true
            }

            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                val pv = findViewById<PlayerView>(ResourceIds.playerView)
                // Enter only shows the controller; it does not click the focused button here.
                if (pv != null && !pv.isControllerVisible) pv.showController()
                true
            }

            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                togglePlayPause()
                true
            }

            KeyEvent.KEYCODE_MENU -> {
                toggleChannelMenu()
                true
            }

            // With the controller showing, pausePlayer only hides it rather than pausing.
            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                pausePlayer()
                true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                playPlayer()
                true
            }

            else -> super.onKeyUp(keyCode, event)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // These run only when no focused view handled the key. Showing the controller first
            // lets the click act at once instead of only revealing the controller. In panel mode
            // the key is consumed with no effect.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> {
                if (controllerVisible) {
                    findViewById<PlayerView>(ResourceIds.playerView)?.showController()
                    nextButton?.performClick()
                }
                true
            }

            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (controllerVisible) {
                    findViewById<PlayerView>(ResourceIds.playerView)?.showController()
                    prevButton?.performClick()
                }
                true
            }

            // Play/pause and the menu toggle once a press, on key up: their key down is consumed.
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK -> {
                true
            }

            KeyEvent.KEYCODE_MENU -> {
                true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                true
            }

            KeyEvent.KEYCODE_MEDIA_STOP -> {
                pausePlayer()
                true
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                playPlayer()
                true
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                pausePlayer()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The first back press hides a showing controller; the next one leaves and releases the
     * player.
     */
    override fun onBackPressed() {
        val pv = findViewById<PlayerView>(ResourceIds.playerView)
        if (pv?.isControllerVisible == true) {
            pv.hideController()
            return
        }
        super.onBackPressed()
        releasePlayer()
        // Replaces the default exit animation with the two fades.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in)
    }

    // ---------------------------------------------------------------------
    // Player Listener
    // ---------------------------------------------------------------------

    private inner class PlayerListener : Player.EventListener {

        /**
         * Routes each playback error to one of three paths: restart at the live edge, re-prepare
         * after a decoder toast, or a delayed counted retry.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            // A finishing, destroyed activity only releases here; destroyed then stops the
            // branches below.
            if (isFinishing && isDestroyed) {
                destroyed = true
                releasePlayer()
            }
            if (!destroyed) {
                if (classifier.isBehindLiveWindowError(error)) {
                    // A stream that fell behind its live window forgets its saved position, so the
                    // immediate re-prepare starts at the default position without using a retry.
                    resetResumePosition()
                } else {
                    // The decoder error is recognised by the class name in the error's text; the
                    // player is then re-prepared at once without counting a retry.
                    if (error.toString().contains(
                            "com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException"
                        )
                    ) {
                        ToastUtils.showWarningToastApp(
                            "Audio track issue found. Please change the audio track to none."
                        )
                    } else {
                        // Any other error saves the position and waits for the delayed retry; the
                        // return skips the immediate re-prepare below.
                        savePlaybackPosition()
                        handlePlaybackError()
                        return
                    }
                }
                preparePlayer(false)
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> findViewById<ProgressBar>(ResourceIds.bufferingProgress)?.visibility = View.VISIBLE

                Player.STATE_READY -> {
                    // READY marks the channel for history in releasePlayer and restores the full
                    // retry budget.
                    ready = true
                    retryCount = 0
                    findViewById<ProgressBar>(ResourceIds.bufferingProgress)?.visibility = View.GONE
                    try {
                        // The saved-position seek happens at most once per player.
                        if (player != null && seekPending) {
                            seekPending = false
                            // A seek to 0 would move a live stream back to the start of its window.
                            if (savedPosition > 0) player?.seekTo(savedPosition.toLong())
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // Ending a live stream goes through the same retry path as an error.
                Player.STATE_ENDED -> {
                    savePlaybackPosition()
                    handlePlaybackError()
                }
            }
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: com.google.android.exoplayer2.trackselection.TrackSelectionArray
        ) {
            // Identity check, so warnings appear once per new track set rather than on every
            // callback.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                if (mappedTrackInfo != null) {
                    // Warns when video or audio tracks exist but no renderer supports them;
                    // playback is not stopped.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        ToastUtils.showWarningToastApp(getString(R.string.error_unsupported_video))
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        ToastUtils.showWarningToastApp(getString(R.string.error_unsupported_audio))
                    }
                }
                lastTrackGroups = trackGroups
            }
        }

        override fun onPositionDiscontinuity(playbackState: Int) {
            // Saves the position only while the player holds an error.
            if (player?.playbackError != null) {
                savePlaybackPosition()
            }
        }
    }

    // ---------------------------------------------------------------------
    // Controller Visibility Listener
    // ---------------------------------------------------------------------

    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            // Outside full-screen mode the controller is hidden again as soon as it appears.
            if (!controllerVisible) {
                findViewById<PlayerView>(ResourceIds.playerView)?.hideController()
            }
            findViewById<View>(ResourceIds.controllerOverlay)?.visibility = View.VISIBLE
            updateDateTime()

            // Focus goes to pause while it is visible, meaning playing, and otherwise to play, so
            // the centre key acts on the right control.
            val focusTarget = if (pauseButton?.visibility == View.VISIBLE) pauseButton else playButton
            focusTarget?.apply {
                isFocusable = true
                requestFocus()
                requestFocusFromTouch()
            }
        } else {
            // When the controller hides, the overlay goes and the system bars are hidden again.
            hideSystemUi()
        }
    }

    /**
     * Applies sticky immersive flags to the player view so the system bars stay hidden.
     */
    private fun hideSystemUi() {
        findViewById<View>(ResourceIds.controllerOverlay)?.visibility = View.GONE
        try {
            findViewById<PlayerView>(ResourceIds.playerView)?.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Applies the accumulated seek offset (not before the start) and clears it, then hides the seek
    // overlay 3 s later
    private class SeekRunnable(
        private val player: SimpleExoPlayer,
        private val activity: StreamLivePlayerActivity,
        forward: Boolean
    ) : Runnable {
        override fun run() {
            // Clamped at 0: at 50000 ms with an offset of -60000, the seek goes to 0, not -10000.
            player.seekTo(max(0L, player.currentPosition + activity.seekOffset))
            activity.seekOffset = 0
            activity.seekResetHandler?.removeCallbacksAndMessages(null)
            // The hide is re-posted on each seek, so the overlay stays 3 s after the latest seek.
            activity.seekResetHandler?.postDelayed({
                activity.seekOffset = 0
                activity.findViewById<LinearLayout>(ResourceIds.seekLayout)?.visibility = View.GONE
            }, 3000)
        }
    }
}

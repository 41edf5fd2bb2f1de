/*
 * Plays one media URI, taken from a share, view or "timeshift" launch intent, in a full-screen
 * ExoPlayer activity, with optional DRM and ABR choice read from intent extras. handleIntent sets
 * contentUri and calls preparePlayer, which builds the player, track selector and a DASH,
 * SmoothStreaming, HLS or progressive source, seeks to any saved window and position, and
 * prepares. After an error, PlayerEventListener either prepares the same player again or schedules
 * a release-and-rebuild 3 s later, up to maxRetries; STATE_READY resets errorCount and makes the
 * one-shot seek to savedPosition. Keys and buttons add 10 s seek steps, drive the controller's
 * play and pause buttons, and cycle five resize modes kept in AppPreferences.
 */
package com.zenvizo.xtreamproiptv.player

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.database.AppPreferences
import app.res.ResourceIds
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackPreparer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.RandomTrackSelection
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.activities.AppActivity
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

/**
 * Acts as its own click listener for the seek, aspect ratio and track buttons, as the
 * PlaybackPreparer that the PlayerView calls to prepare playback again, and as the controller
 * visibility listener that toggles system bars and focus.
 */
class ExternalVideoPlayerActivity : AppCompatActivity(), View.OnClickListener, PlaybackPreparer,
    PlayerControlView.VisibilityListener {

    // DRM-related
    private var drmSessionManager: FrameworkMediaDrm? = null
    /**
     * Built once per player in preparePlayer and passed to every later prepare of that player;
     * releasePlayer sets it back to null together with the player.
     */
    private var mediaSource: MediaSource? = null

    // Track selection
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Track choices carried across player rebuilds and recreation: saveTrackParameters copies them
     * from the selector, and preparePlayer applies them with !!, so onCreate must set them before
     * any prepare.
     */
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Track groups last checked for unsupported video or audio; compared by identity, so each new
     * group array is checked once.
     */
    private var lastTrackGroups: TrackGroupArray? = null

    // Resume state
    private var autoPlay = false
    /**
     * Window to resume in; -1 means none, and preparePlayer then prepares with a position reset
     * instead of seeking.
     */
    private var resumeWindow = 0
    /**
     * Content position in ms for resumeWindow; C.TIME_UNSET when cleared, otherwise never negative
     * because saveResumeState clamps it.
     */
    private var resumePosition = 0L
    /**
     * Set by handleIntent or playUrl before preparePlayer runs; preparePlayer requires it to be
     * non-null when it builds a player.
     */
    private var contentUri: Uri? = null

    // UI Buttons
    private var nextButton: ImageButton? = null
    private var prevButton: ImageButton? = null
    private var rewindButton: ImageButton? = null
    private var fastForwardButton: ImageButton? = null
    private var trackButton: ImageButton? = null
    private var playButton: ImageButton? = null
    private var pauseButton: ImageButton? = null
    private var titleView: TextView? = null

    // Seek control
    private var seekOffset = 0
    /**
     * Holds the pending SeekRunnable; each seek press removes it, so only the last press of a
     * burst applies the summed offset.
     */
    private var seekHandler: Handler? = null
    /**
     * Runs the 3 s timer that hides the seek overlay after a seek is applied.
     */
    private var hideHandler: Handler? = null
    /**
     * Created at construction on the main thread; it hides the aspect ratio label 3 s after the
     * last change.
     */
    private val aspectRatioHandler = Handler()

    // Error handling
    private var retryHandler: Handler? = null
    /**
     * Retries made since the last STATE_READY or new URL; scheduleRetry raises it by one per retry
     * and stops at maxRetries.
     */
    private var errorCount = 0
    /**
     * Example: after five failed retries errorCount is 5, so the next error shows the error layout
     * and releases the player instead of retrying.
     */
    private val maxRetries = 5

    // Media
    private lateinit var dataSourceFactory: DataSource.Factory
    /**
     * Null while no player exists; preparePlayer builds a new one only in that state, and
     * releasePlayer returns it to null.
     */
    private var player: SimpleExoPlayer? = null
    private var streamModel: StreamDataModel? = null

    // Playback settings
    private var savedPosition = 0
    /**
     * Single-shot flag. After a player is rebuilt, the first STATE_READY seeks back to a non-zero
     * savedPosition and then clears this flag.
     */
    private var needsSeek = true
    /**
     * Index into resizeModes, 0 to 4, read from AppPreferences in onCreate and written back by
     * cycleAspectRatio.
     */
    private var aspectRatioIndex = 0
    /**
     * Evaluated at construction with index 0; onCreate applies the stored mode and cycleAspectRatio
     * the chosen one.
     */
    private var resizeMode = resizeModes[aspectRatioIndex]
    private var playbackEnded = false

    // Helpers
    private var released = false
    /**
     * Whether playback was set to run when the activity was paused; onResume restarts playback
     * only when it is set.
     */
    private var playOnResume = false

    // Entry point
    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flag hides the status bar for the whole activity; hideSystemUi and
        // showSystemUi further toggle the system bars with the controller.
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)

        // Must be set before handleIntent at the end of onCreate, since buildMediaSource reads it
        // when the first player is built.
        dataSourceFactory = createDataSourceFactory()

        // cookie manager
        if (CookieHandler.getDefault() !== cookieManager) {
            // The process-wide cookie handler is set to the single companion instance; the
            // identity check keeps a later launch from setting it again.
            CookieHandler.setDefault(cookieManager)
        }

        // The stored value is used directly as an index, so it must lie in 0 to 4 or the next line
        // throws.
        aspectRatioIndex = AppPreferences.instance.aspectRatio
        resizeMode = resizeModes[aspectRatioIndex]
        // Registering this activity as visibility listener makes every controller show or hide run
        // onVisibilityChange.
        findViewById<PlayerView>(ResourceIds.playerView)?.apply {
            setResizeMode(this@ExternalVideoPlayerActivity.resizeMode)
            setControllerVisibilityListener(this@ExternalVideoPlayerActivity)
            requestFocus()
        }

        // Restoring after recreation: track parameters and the resume window and position written
        // by onSaveInstanceState.
        if (savedInstanceState != null) {
            trackSelectorParameters =
                savedInstanceState.getParcelable<DefaultTrackSelector.Parameters?>(KEY_TRACK_SELECTOR_PARAMETERS)
            autoPlay = savedInstanceState.getBoolean(KEY_AUTO_PLAY)
            resumeWindow = savedInstanceState.getInt(KEY_WINDOW)
            resumePosition = savedInstanceState.getLong(KEY_POSITION)
            // The first READY seeks to savedPosition, so it carries the restored position too.
            savedPosition = AppUtils.longToInt(resumePosition.coerceAtLeast(0L))
        } else {
            // A fresh start uses default track parameters; clearResumeState sets resumeWindow to
            // -1, so the first prepare does not seek.
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
            clearResumeState()
        }

        // Find UI
        playButton = findViewById(R.id.exo_play)
        pauseButton = findViewById(R.id.exo_pause)
        prevButton = findViewById(R.id.exo_prevv)
        rewindButton = findViewById(R.id.exo_reww)
        fastForwardButton = findViewById(R.id.exo_ffwdd)
        nextButton = findViewById(R.id.exo_nextt)
        titleView = findViewById(R.id.exo_title)
        trackButton = findViewById(R.id.btn_player_tracker)
        trackButton?.setOnClickListener(this)
        // The aspect ratio button must exist in the layout, since its lookup is used without a
        // null check.
        findViewById<View>(R.id.btn_aspect_ratio).setOnClickListener(this)

        // Click listeners
        prevButton?.setOnClickListener(this)
        // Rewind and fast forward reach seekRelative through onClick.
        rewindButton?.setOnClickListener(this)
        fastForwardButton?.setOnClickListener(this)
        nextButton?.setOnClickListener(this)

        // default UI states
        nextButton?.visibility = View.GONE
        // Prev and next start hidden, while rewind and fast forward stay visible for the 10 s seek
        // steps.
        prevButton?.visibility = View.GONE
        rewindButton?.visibility = View.VISIBLE
        fastForwardButton?.visibility = View.VISIBLE

        // handlers
        seekHandler = Handler()
        hideHandler = Handler()
        // Handlers are created here on the main thread, before handleIntent may start playback and
        // post to them.
        retryHandler = Handler()

        // handle intent
        handleIntent()
    }

    override fun onResume() {
        super.onResume()
        // show controller briefly
        findViewById<PlayerView>(ResourceIds.playerView)?.showController()
        // Playback restarts only if it was set to play when the activity was paused.
        if (playOnResume) player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // pausePlayback only hides a visible controller: a playing stream is paused in the
        // background either way, and plays again on resume.
        playOnResume = player?.playWhenReady == true
        pausePlayback()
        player?.playWhenReady = false
        player?.let {
            savedPosition = AppUtils.longToInt(it.currentPosition)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        savedPosition = 0
        releasePlayer()
        // Removes any pending retry, so a queued release-and-rebuild cannot run after destruction.
        retryHandler?.removeCallbacksAndMessages(null)
    }

    // Handles the launch intent
    private fun handleIntent() {
        val action = intent.action
        val type = intent.type

        // Both the action and a MIME type are required; an intent missing either ends in
        // showUnsupportedFile.
        if (type != null && action != null) {
            when (action) {
                Intent.ACTION_SEND -> {
                    // EXTRA_STREAM is read only for video/ or audio/ types; any other type, or a
                    // missing extra, counts as unsupported.
                    val streamUri: Uri? = if (type.startsWith("video/") || type.startsWith("audio/")) {
                        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    } else null
                    if (streamUri != null) {
                        contentUri = streamUri
                        // A new URI gets the full retry budget.
                        errorCount = 0
                        preparePlayer()
                    } else showUnsupportedFile()
                }
                Intent.ACTION_VIEW -> {
                    val dataString = intent.dataString
                    if (!dataString.isNullOrEmpty()) {
                        // The title is the text after the last slash, e.g. "a/b/clip.mp4" gives
                        // "clip.mp4"; a string without a slash is used whole, since lastIndexOf
                        // returns -1.
                        val title = dataString.substring(dataString.lastIndexOf("/") + 1)
                        setTitleText(title)
                        playUrl(dataString)
                    } else {
                        showUnsupportedFile()
                    }
                }
                "timeshift" -> {
                    // The timeshift action reads its stream URL from the "url" extra instead of
                    // the intent data.
                    val url = intent.extras?.getString("url")
                    if (!url.isNullOrEmpty()) playUrl(url) else showUnsupportedFile()
                }
                Intent.ACTION_SEND_MULTIPLE -> {
                    // shared playlists are not handled
                }
                else -> showUnsupportedFile()
            }
        } else showUnsupportedFile()
    }

    // Plays the given url
    fun playUrl(url: String) {
        // Used by handleIntent for view and timeshift launches; errorCount is reset so the new URL
        // starts with the full retry budget.
        contentUri = Uri.parse(url)
        errorCount = 0
        preparePlayer()
    }

    // Prepare player and set up media source & listeners
    private fun preparePlayer() {
        // A player is built only when none exists; an existing one (after an error) is prepared
        // again with its media source. Callers that need a rebuild call releasePlayer first, as the
        // retry path does.
        if (player == null) {
            // Building a new player requires contentUri; the !! below throws if handleIntent never
            // set it.
            val uri = contentUri
            // basic cleartext check
            if (!Util.checkCleartextTrafficPermitted(MediaItem.fromUri(uri!!))) {
                // Cleartext HTTP blocked by the network security policy: the user is warned and no
                // player is built.
                ToastUtils.showWarningToastApp(getString(R.string.error_cleartext_not_permitted))
                return
            }
            // Only local file URIs need the read permission; network URIs skip this check.
            if (Util.isLocalFileUri(uri) && checkSelfPermission(storagePermission) != PackageManager.PERMISSION_GRANTED) {
                // read storage permission is being requested; onRequestPermissionsResult goes on
                requestPermissions(arrayOf(storagePermission), 0)
                return
            }

            // DRM setup
            val dm: DefaultDrmSessionManager? =
                if (intent.hasExtra(DRM_SCHEME_EXTRA) || intent.hasExtra(DRM_SCHEME_UUID_EXTRA)) {
                    // DRM applies only when a scheme extra is present; a missing license URL is
                    // passed on as an empty string.
                    val drmLicenseUrl: String? = intent.getStringExtra(DRM_LICENSE_URL_EXTRA)
                    // Key request properties arrive as a flat name, value, name, value array.
                    val keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES_EXTRA)
                    val multiSession = intent.getBooleanExtra(DRM_MULTI_SESSION_EXTRA, false)
                    // errorStringId tracks the message matching the branch that failed, shown only
                    // if no manager results.
                    var errorStringId = R.string.error_drm_unsupported_scheme // default fallback
                    // Below API 18 the framework MediaDrm is not available, so DRM cannot be used
                    // at all.
                    val manager: DefaultDrmSessionManager? = if (Util.SDK_INT < 18) {
                        errorStringId = R.string.error_drm_not_supported
                        null
                    } else {
                        try {
                            // When both extras are set, drm_scheme wins over drm_scheme_uuid.
                            val drmSchemeExtra = if (intent.hasExtra(DRM_SCHEME_EXTRA)) DRM_SCHEME_EXTRA else DRM_SCHEME_UUID_EXTRA
                            // getDrmUuid accepts "widevine", "playready", "clearkey" or a UUID
                            // string, and gives null for anything else.
                            val drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra))
                            if (drmSchemeUuid == null) {
                                errorStringId = R.string.error_drm_unsupported_scheme
                                null
                            } else {
                                errorStringId = R.string.error_drm_unknown
                                createDrmSessionManager(drmSchemeUuid, drmLicenseUrl ?: "", keyRequestPropertiesArray, multiSession)
                            }
                        } catch (e: UnsupportedDrmException) {
                            // Thrown when the device cannot create the DRM for this scheme; its
                            // reason picks between the unsupported-scheme and unknown messages.
                            errorStringId = if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) R.string.error_drm_unsupported_scheme else R.string.error_drm_unknown
                            null
                        }
                    }
                    // A DRM request that cannot be met closes the activity rather than playing
                    // without DRM.
                    if (manager == null) {
                        // DRM requested but manager couldn't be created
                        ToastUtils.showWarningToastApp(getString(errorStringId))
                        finish()
                        return
                    }
                    manager
                } else {
                    null
                }

            // ABR algorithm selection
            val abrAlgorithm = intent.getStringExtra(ABR_ALGORITHM_EXTRA)
            // A missing extra or "default" picks adaptive selection, "random" picks random
            // selection, and any other value closes the activity.
            val trackSelectionFactory: ExoTrackSelection.Factory = if (abrAlgorithm == null || ABR_ALGORITHM_DEFAULT == abrAlgorithm) {
                AdaptiveTrackSelection.Factory()
            } else if (ABR_ALGORITHM_RANDOM == abrAlgorithm) {
                RandomTrackSelection.Factory()
            } else {
                ToastUtils.showWarningToastApp(getString(R.string.error_unrecognized_abr_algorithm))
                finish()
                return
            }

            // extension renderer mode 2 prefers extension decoders
            val renderersFactory = DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

            // Each player gets a new track selector, but the parameters carried from the previous
            // player or saved state are applied to it.
            trackSelector = DefaultTrackSelector(trackSelectionFactory)
            trackSelector!!.setParameters(trackSelectorParameters!!)
            // Cleared so the first onTracksChanged of the new player checks track support again.
            lastTrackGroups = null

            player = SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector!!).build()
            player?.addListener(PlayerEventListener())
            // The new player starts as soon as it is ready.
            player?.setPlayWhenReady(true)
            // EventLogger writes player and track events to logcat.
            player?.addAnalyticsListener(EventLogger(trackSelector))

            findViewById<PlayerView>(ResourceIds.playerView)?.setPlayer(player)
            // With this activity as preparer, the PlayerView's controller calls preparePlayback,
            // which reaches preparePlayer.
            findViewById<PlayerView>(ResourceIds.playerView)?.setPlaybackPreparer(this)
            // build media source
            mediaSource = buildMediaSource(uri!!, "", dm)
        }

        // Example: an error at window 0, 42000 ms saves that state, so the rebuilt player seeks to
        // (0, 42000) and prepares without resetting position.
        val haveResumePosition = resumeWindow != -1
        if (haveResumePosition) {
            player?.seekTo(resumeWindow, resumePosition)
        }
        // The second argument resets the position only when there is nothing to resume; the third
        // keeps timeline state. mediaSource must be non-null here, set just above or by the build
        // that made this player.
        player?.prepare(mediaSource!!, !haveResumePosition, false)
    }

    /** Reading local video: READ_MEDIA_VIDEO from SDK 33 on, READ_EXTERNAL_STORAGE before. */
    private val storagePermission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_VIDEO
        else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, matching the single permission requested; a denial
        // leaves the activity open without a player.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) preparePlayer()
    }

    // Media source builder
    private fun buildMediaSource(uri: Uri, overrideExtension: String, dm: DefaultDrmSessionManager?): MediaSource {
        // The type comes from the URI path, e.g. a path ending in .mpd infers DASH and .m3u8
        // infers HLS; unmatched paths give TYPE_OTHER.
        val type = Util.inferContentType(uri, overrideExtension)
        return when (type) {
            C.TYPE_DASH -> {
                val factory = DashMediaSource.Factory(dataSourceFactory)
                // The manifest is filtered to the stream keys of a downloaded copy of this URI; an
                // empty key list leaves the manifest whole.
                factory.setManifestParser(
                    FilteringManifestParser(
                        DashManifestParser(),
                        getOfflineStreamKeys(uri)
                    )
                )
                factory.setDrmSessionManager(dm).createMediaSource(uri)
            }
            C.TYPE_SS -> {
                val factory = SsMediaSource.Factory(dataSourceFactory)
                factory.setManifestParser(
                    FilteringManifestParser(
                        SsManifestParser(),
                        getOfflineStreamKeys(uri)
                    )
                )
                factory.setDrmSessionManager(dm).createMediaSource(uri)
            }
            C.TYPE_HLS -> {
                val factory = HlsMediaSource.Factory(dataSourceFactory)
                // HLS applies the same offline filtering through its playlist parser factory.
                factory.setPlaylistParserFactory(FilteringHlsPlaylistParserFactory(DefaultHlsPlaylistParserFactory(), getOfflineStreamKeys(uri)))
                factory.setDrmSessionManager(dm).createMediaSource(uri)
            }
            // Non-adaptive media is read progressively; any type not matched here throws out of
            // preparePlayer.
            C.TYPE_OTHER -> {
                val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
                factory.setDrmSessionManager(dm).createMediaSource(uri)
            }
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    private fun getOfflineStreamKeys(uri: Uri): List<StreamKey> {
        // Stream keys come from the download tracker held by AppActivity.
        val app = AppActivity.getInstance(this)
        return app.getDownloadTracker().getOfflineStreamKeys(uri)
    }

    // DRM session creation
    private fun createDrmSessionManager(uuid: UUID, drmLicenseUrl: String, keyRequestProperties: Array<String>?, multiSession: Boolean): DefaultDrmSessionManager {
        // License requests use the app's HTTP data source factory, a local that shadows the media
        // field of the same name.
        val dataSourceFactory = AppActivity.getInstance(this).buildHttpDataSourceFactory()
        val drmCallback = HttpMediaDrmCallback(drmLicenseUrl, dataSourceFactory)
        keyRequestProperties?.let {
            var i = 0
            // The loop stops at size - 1, so an odd trailing name is ignored; e.g. ["A","1","B"]
            // sets only A=1.
            while (i < it.size - 1) {
                drmCallback.setKeyRequestProperty(it[i], it[i + 1])
                i += 2
            }
        }
        // close previous
        releaseDrmSession()
        // The previous FrameworkMediaDrm is released above, so at most one is held at a time.
        drmSessionManager = FrameworkMediaDrm.newInstance(uuid)
        // The null argument means no optional key request parameters.
        return DefaultDrmSessionManager(uuid, drmSessionManager!!, drmCallback, null, multiSession)
    }

    private fun releaseDrmSession() {
        drmSessionManager?.release()
        drmSessionManager = null
    }

    private fun releasePlayer() {
        val p = player
        if (p != null) {
            // The position is kept for the one-shot seek of the next player, and needsSeek is
            // re-armed for its first STATE_READY.
            savedPosition = p.currentPosition.toInt()
            needsSeek = true
            p.seekTo(0)

            // Track parameters and resume state are read from the player here, before it is
            // released and dropped.
            saveTrackParameters()
            saveResumeState()
            p.release()
            // Clearing these lets the next preparePlayer build a fresh player, selector and
            // source.
            player = null
            mediaSource = null
            trackSelector = null
        }
        // Runs whether or not a player existed.
        releaseDrmSession()
    }

    // -------------------
    // Player state and events
    // -------------------
    private inner class PlayerEventListener : Player.EventListener {
        /**
         * Shows the spinner while buffering, hides it when ready, and decides what happens at the
         * end of the media.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    val progress = findViewById<ProgressBar>(ResourceIds.progressBar)
                    progress?.visibility = View.VISIBLE
                }
                Player.STATE_READY -> {
                    // Reaching READY resets the retry budget, so maxRetries counts failures in a
                    // row.
                    errorCount = 0
                    val progress = findViewById<ProgressBar>(ResourceIds.progressBar)
                    progress?.visibility = View.GONE
                    try {
                        // needsSeek is true at start and after each releasePlayer, so only the
                        // first READY of each player seeks.
                        if (player != null && needsSeek) {
                            needsSeek = false
                            // A seek to 0 would move a live stream back to the start of its window.
                            if (savedPosition > 0) player?.seekTo(savedPosition.toLong())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A live stream type takes the retry path; anything else marks playback ended,
                // saves state and hands over to the next button's click.
                Player.STATE_ENDED -> {
                    if (streamModel?.streamType == "live") {
                        // live streams are retried
                        saveResumeState()
                        scheduleRetry()
                    } else {
                        playbackEnded = true
                        saveResumeState()
                        getNextButton()?.performClick()
                    }
                }
            }
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Identity check: the same group array object is not checked twice.
            if (trackGroups !== lastTrackGroups) {
                val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
                mappedTrackInfo?.let { info ->
                    if (info.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        ToastUtils.showWarningToastApp(getString(R.string.error_unsupported_video))
                    }
                    if (info.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        ToastUtils.showWarningToastApp(getString(R.string.error_unsupported_audio))
                    }
                }
                lastTrackGroups = trackGroups
            }
        }

        override fun onPlayerError(e: ExoPlaybackException) {
            // Errors arriving after release are ignored.
            if (!isReleased()) {
                // handle some common errors
                if (isBehindLiveWindow(e)) {
                    clearResumeState()
                } else {
                    // The decoder error is matched on the exception's text; after the warning the
                    // same player is prepared again.
                    if (e.toString().contains("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
                        // Audio issue - show user message and still try to continue
                        ToastUtils.showWarningToastApp("Audio track issue found. Please change the audio track to none.")
                    } else {
                        // Any other error saves the position and takes the delayed retry, which
                        // rebuilds the player.
                        saveResumeState()
                        scheduleRetry()
                        return
                    }
                }
                preparePlayer()
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            // While an error is set, each discontinuity updates the resume state, so the retry
            // resumes from the newest position.
            if (player != null && player?.playbackError != null) saveResumeState()
        }
    }

    // Applies the accumulated seek offset, then hides the seek overlay after a delay
    private class SeekRunnable(private val player: SimpleExoPlayer, private val activity: ExternalVideoPlayerActivity, forward: Boolean) : Runnable {
        override fun run() {
            // Clamps at 0: e.g. at 5000 ms with an offset of -10000 the sum is -5000, so it seeks
            // to 0.
            if (player.currentPosition + activity.seekOffset > 0) {
                player.seekTo(player.currentPosition + activity.seekOffset)
            } else {
                player.seekTo(0)
            }
            // The applied offset returns to zero, so a press within the next 3 s seeks from here
            // by its own step. The overlay hides 3 s after the last seek; a new timer replaces any
            // pending one.
            activity.seekOffset = 0
            activity.hideHandler?.removeCallbacksAndMessages(null)
            activity.hideHandler?.postDelayed({ activity.seekOffset = 0; activity.findViewById<LinearLayout>(ResourceIds.seekLayout)?.visibility = View.GONE }, 3000)
        }
    }

    private fun scheduleRetry() {
        // Budget spent: the error layout shows, the player is released and the spinner is hidden;
        // no further retry is posted.
        if (errorCount >= maxRetries) {
            val message = getString(R.string.playback_error_message)
            showError(message)
            releasePlayer()
            val progress = findViewById<ProgressBar>(ResourceIds.progressBar)
            progress.visibility = View.GONE
            return
        }
        if (!released) {
            // The retry waits 3 s and checks again, when it runs, that the activity is not
            // released.
            retryHandler?.postDelayed({
                if (!isReleased()) {
                    // The count rises before the toast, so the first retry reads "(1/5 )".
                    setErrorCount(getErrorCount() + 1)
                    ToastUtils.showWarningToastApp(getString(R.string.play_back_error) + " (" + getErrorCount() + "/" + maxRetries + " )")
                    // The player is released first, so that preparePlayer builds a new one.
                    releasePlayer()
                    preparePlayer()
                }
            }, 3000)
        }
    }

    fun setErrorCount(count: Int) {
        errorCount = count
    }

    fun getErrorCount(): Int = errorCount

    // Seek logic using runnable class
    private fun seekRelative(forward: Boolean) {
        try {
            // With no player, a press does nothing.
            val player = player ?: return
            seekHandler!!.removeCallbacksAndMessages(null)
            // Each press adds or subtracts 10000 ms to the pending offset.
            seekOffset += if (forward) 10000 else -10000
            // Whole seconds with a sign: two forward presses give "+20s", one back press "-10s",
            // and forward then back "0s".
            val seekText = if (seekOffset > 0) "+${seekOffset / 1000}s" else "${seekOffset / 1000}s"
            findViewById<TextView>(ResourceIds.seekTimeText)?.text = seekText
            findViewById<LinearLayout>(ResourceIds.seekLayout)?.visibility = View.VISIBLE
            // The seek runs 1 s after the last press; e.g. three fast-forward presses within that
            // second make one seek of +30 s.
            seekHandler!!.postDelayed(SeekRunnable(player, this, forward), 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTitleText(title: String) {
        titleView?.text = title
    }

    private fun showUnsupportedFile() {
        ToastUtils.showWarningToastApp("file not supported")
        // After the warning the activity goes back, which by default finishes it.
        onBackPressed()
    }

    private fun showError(msg: String) {
        findViewById<LinearLayout>(ResourceIds.errorLayout)?.visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.errorText)?.text = msg
    }

    private fun showSystemUi() {
        try {
            // SYSTEM_UI_FLAG_VISIBLE clears the hiding flags, so status and navigation bars show
            // along with the controller.
            findViewById<PlayerView>(ResourceIds.playerView)?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun hideSystemUi() {
        try {
            // Sticky immersive mode hides status and navigation bars; a swipe shows them briefly
            // without leaving the mode.
            findViewById<PlayerView>(ResourceIds.playerView)?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } catch (e: Exception) { e.printStackTrace() }
    }

    override fun onVisibilityChange(visibility: Int) {
        // When the controller appears, focus goes to whichever of pause or play is visible, so a
        // remote's center key acts on it at once.
        if (visibility == View.VISIBLE) {
            showSystemUi()
            if (pauseButton != null && pauseButton!!.visibility == View.VISIBLE) {
                pauseButton?.isFocusable = true
                pauseButton?.requestFocus()
                pauseButton?.requestFocusFromTouch()
            } else {
                playButton?.isFocusable = true
                playButton?.requestFocus()
                playButton?.requestFocusFromTouch()
            }
        } else {
            hideSystemUi()
        }
    }

    // -------------------
    // Key handling
    // -------------------
    override fun dispatchKeyEvent(e: KeyEvent): Boolean {
        // The play/pause/stop keys act once, on key down, before the rest of the dispatch logic;
        // their down and up are consumed, so neither the views nor onKeyUp act on the press again.
        val keyCode = e.keyCode
        val isDown = e.action == KeyEvent.ACTION_DOWN
        when (keyCode) {
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> { if (isDown) togglePlayback(); return true }
            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> { if (isDown) pausePlayback(); return true }
            KeyEvent.KEYCODE_MEDIA_PLAY -> { if (isDown) playPlayback(); return true }
        }
        try {
            if (player != null) {
                // With the controller hidden, releasing center or Enter only shows the controller;
                // the key up is consumed so the press reaches no button.
                if (!findViewById<PlayerView>(ResourceIds.playerView).isControllerVisible && !isDown &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    if (player != null && !findViewById<PlayerView>(ResourceIds.playerView).isControllerVisible) {
                        findViewById<PlayerView>(ResourceIds.playerView).showController()
                        findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                        // Both buttons are asked for focus; a button that is not visible cannot
                        // take it, so focus ends on the visible one.
                        findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    }
                    return true
                }
                if (isDown) {
                    when (keyCode) {
                        // Fast-forward and rewind keys act on key down through the on-screen
                        // buttons, which lead to seekRelative.
                        KeyEvent.KEYCODE_MEDIA_STEP_FORWARD, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { fastForwardButton?.performClick(); return true }
                        KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> { rewindButton?.performClick(); return true }
                    }
                }
            }
        } catch (ex: Exception) { ex.printStackTrace() }
        // All other keys, and every key while no player exists, follow the default dispatch.
        return super.dispatchKeyEvent(e)
    }

    /**
     * Pausing goes through the controller's pause button, which sets the player to stop playing
     * when ready.
     */
    private fun pausePlayback() {
        try {
            if (player != null) {
                if (findViewById<PlayerView>(ResourceIds.playerView)?.isControllerVisible == true) {
                    findViewById<PlayerView>(ResourceIds.playerView)?.hideController()
                } else {
                    findViewById<PlayerView>(ResourceIds.playerView)?.showController()
                    findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                    findViewById<ImageButton>(R.id.exo_pause).performClick()
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Mirrors pausePlayback with the play button: a visible controller is only hidden.
     */
    private fun playPlayback() {
        try {
            if (player != null) {
                if (findViewById<PlayerView>(ResourceIds.playerView).isControllerVisible) {
                    findViewById<PlayerView>(ResourceIds.playerView)?.hideController()
                } else {
                    findViewById<PlayerView>(ResourceIds.playerView)?.showController()
                    findViewById<ImageButton>(R.id.exo_play).requestFocus()
                    findViewById<ImageButton>(R.id.exo_play).performClick()
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * With the controller hidden, shows it and clicks pause if the player is set to play, play
     * otherwise; a visible controller is only hidden.
     */
    private fun togglePlayback() {
        try {
            player?.let {
                if (findViewById<PlayerView>(ResourceIds.playerView).isControllerVisible) {
                    findViewById<PlayerView>(ResourceIds.playerView)?.hideController()
                } else {
                    findViewById<PlayerView>(ResourceIds.playerView).showController()
                    if (it.playWhenReady) {
                        findViewById<ImageButton>(R.id.exo_pause).requestFocus()
                        findViewById<ImageButton>(R.id.exo_pause).performClick()
                    } else {
                        findViewById<ImageButton>(R.id.exo_play).requestFocus()
                        findViewById<ImageButton>(R.id.exo_play).performClick()
                    }
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Returns true for the three media key groups and leaves every other key to the default
     * handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlayback()
            KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE -> pausePlayback()
            KeyEvent.KEYCODE_MEDIA_PLAY -> playPlayback()
            else -> return super.onKeyUp(keyCode, event)
        }
        return true
    }

    // -------------------
    // Resume state
    // -------------------
    private fun clearResumeState() {
        // The cleared state: autoPlay true, resumeWindow -1 meaning no seek, resumePosition unset.
        autoPlay = true
        resumeWindow = -1
        resumePosition = C.TIME_UNSET
    }

    private fun saveResumeState() {
        player?.let { p ->
            autoPlay = p.playWhenReady
            // Saved only while a player exists; otherwise the previous values remain.
            resumeWindow = p.currentWindowIndex
            // Clamped so a negative content position is stored as 0.
            resumePosition = p.contentPosition.coerceAtLeast(0L)
        }
    }

    private fun saveTrackParameters() {
        // Copied from the current selector; with none, the last saved parameters stay.
        trackSelector?.let { trackSelectorParameters = it.parameters }
    }

    // -------------------
    // Data source factory creation
    // -------------------
    private fun createDataSourceFactory(): DataSource.Factory {
        // Media data comes from the factory built by AppActivity.
        return AppActivity.getInstance(this).buildDataSourceFactory()
    }

    // -------------------
    // Click handling for buttons
    // -------------------
    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_reww -> seekRelative(false)
            R.id.exo_ffwdd -> seekRelative(true)
            R.id.btn_aspect_ratio -> {
                cycleAspectRatio()
            }
            // Hands the current selector and player, either of which may be null, to
            // TrackerLauncher.
            R.id.btn_player_tracker -> TrackerLauncher.show(this, trackSelector, player)
        }
    }

    // Aspect ratio cycler
    private fun cycleAspectRatio(): Int {
        // Wraps around: from index 4, the next press returns to 0, the fit mode.
        aspectRatioIndex = (aspectRatioIndex + 1) % resizeModes.size
        resizeMode = resizeModes[aspectRatioIndex]
        val playerView = findViewById<PlayerView>(ResourceIds.playerView)
        if (playerView != null) {
            val aspectRatioLayout = findViewById<LinearLayout>(R.id.ll_aspect_ratio)
            val tvAspectRatio = findViewById<TextView>(R.id.app_aspect_ratio_text)
            findViewById<PlayerView>(ResourceIds.playerView)?.setResizeMode(resizeMode)
            // Labels follow the order of resizeModes: fit, fixed width, fixed height, fill, zoom.
            when (aspectRatioIndex) {
                0 -> tvAspectRatio.text = getString(R.string.exo_fit)
                1 -> tvAspectRatio.text = getString(R.string.exo_fixed_width)
                2 -> tvAspectRatio.text = getString(R.string.exo_fixed_height)
                3 -> tvAspectRatio.text = getString(R.string.exo_fill)
                4 -> tvAspectRatio.text = getString(R.string.exo_zoom)
            }
            // Persisted so onCreate starts the next launch in the same mode.
            AppPreferences.instance.aspectRatio = aspectRatioIndex
            aspectRatioLayout?.visibility = View.VISIBLE
            aspectRatioHandler.removeCallbacksAndMessages(null)
            // Each press restarts the timer, so the label hides 3 s after the last one.
            aspectRatioHandler.postDelayed({ aspectRatioLayout?.visibility = View.GONE }, 3000)
        }
        return resizeMode
    }

    // Save instance
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads parameters and resume state from the current player, if any, before writing them
        // into the bundle that onCreate reads.
        saveTrackParameters()
        saveResumeState()
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters)
        outState.putBoolean(KEY_AUTO_PLAY, autoPlay)
        outState.putInt(KEY_WINDOW, resumeWindow)
        outState.putLong(KEY_POSITION, resumePosition)
    }

    // Helpers
    fun isReleased(): Boolean = released

    /**
     * Exposes the next button for the end-of-media path in PlayerEventListener.
     */
    fun getNextButton(): ImageButton? = nextButton

    // Called by the player view to prepare playback again
    override fun preparePlayback() {
        // With a player present, this prepares it again with its existing media source.
        preparePlayer()
    }

    /**
     * Intent extra names, saved-state keys and objects shared by all instances.
     */
    companion object {
        // extras & constants
        const val DRM_SCHEME_EXTRA = "drm_scheme"
        /**
         * Alternative key for the DRM scheme, read only when drm_scheme is absent.
         */
        const val DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid"
        const val DRM_LICENSE_URL_EXTRA = "drm_license_url"
        /**
         * String array of name and value pairs added to each license request.
         */
        const val DRM_KEY_REQUEST_PROPERTIES_EXTRA = "drm_key_request_properties"
        const val DRM_MULTI_SESSION_EXTRA = "drm_multi_session"
        const val ABR_ALGORITHM_EXTRA = "abr_algorithm"
        /**
         * Values of abr_algorithm: "default" or no extra means adaptive selection, "random" means
         * random selection.
         */
        private const val ABR_ALGORITHM_DEFAULT = "default"
        private const val ABR_ALGORITHM_RANDOM = "random"

        /**
         * Bundle keys written in onSaveInstanceState and read in onCreate.
         */
        private const val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private const val KEY_WINDOW = "window"
        private const val KEY_POSITION = "position"
        private const val KEY_AUTO_PLAY = "auto_play"

        private val resizeModes = intArrayOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        )
        /**
         * One manager for the process, set as the default cookie handler; it accepts cookies only
         * from the server that set them.
         */
        private val cookieManager = CookieManager().apply {
            setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

        /**
         * Walks the cause chain of a source error, so a BehindLiveWindowException wrapped in
         * another exception still counts.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            // Only source errors carry a source exception; renderer and other errors never count
            // as behind the live window.
            if (e.type != ExoPlaybackException.TYPE_SOURCE) return false
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) return true
                cause = cause.cause
            }
            return false
        }
    }
}

/*
 * Plays a video stream through the IJK media player inside a FrameLayout and drives an activity's
 * on-screen controls. setupViews supplies the activity, seek bar and time label. setVideoSource
 * stores the URI and calls openVideo, which needs a render surface, so playback starts either then
 * or when the render view reports its surface. Player callbacks update currentState and
 * targetState and feed updatePlaybackState, which toggles overlay views, reapplies stored track
 * choices and reopens a failed stream a limited number of times. A main-looper handler repeats
 * progress updates while the controls are up and hides them after a timeout, and vertical drags
 * change volume or brightness.
 */
package com.zenvizo.xtreamproiptv.player.myplayer.widget.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.player.myplayer.activities.IJKLivePlayerActivity;
import com.zenvizo.xtreamproiptv.player.myplayer.services.MediaPlayerService;
import com.zenvizo.xtreamproiptv.utils.AppUtils;
import com.zenvizo.xtreamproiptv.utils.ToastUtils;
import app.database.AppPreferences;
import app.core.common.listeners.PlaybackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.IMediaFormat;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

/**
 * Implements MediaController.MediaPlayerControl so a PlaybackControls instance can call start,
 * pause, seekTo and the position getters. Those methods touch the player only when isPlayable
 * accepts the current state; otherwise they just record the request.
 */
public class IJKPlayerVOD extends FrameLayout implements MediaController.MediaPlayerControl {
    private String tag = "IJKPlayerVOD";
    /**
     * State codes shared by currentState and targetState. STATE_BUFFERING is never stored in
     * either field; it is only passed to updatePlaybackState to mark the end of a buffering pause.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;

    /**
     * Each entry equals its own index. toggleAspectRatio cycles aspectIndex through these six
     * positions and shows a label for each one.
     */
    private static final int[] ASPECT_MODES = {
            0,
            1,
            2,
            3,
            4,
            5
    };

    private Context appContext;
    private Map<String, String> headers;

    /**
     * Counts automatic reopen attempts after errors. updatePlaybackState resets it to zero on the
     * playing, prepared and buffering-end states, and gives up once it reaches maxRetries.
     */
    public int retryCount = 0;
    private int maxRetries = 5;

    public boolean lockOrientation;
    public boolean autoPlay;
    public boolean mirrored;

    // ---------- VIDEO STATE ----------
    private int currentState = STATE_IDLE;
    /**
     * currentState is what the player is doing now, and targetState is what callers asked for.
     * start and pause set targetState even before preparation, so onPrepared and onSurfaceChanged
     * can begin playback later when targetState is STATE_PLAYING.
     */
    private int targetState = STATE_IDLE;

    /**
     * Size reported by the player. It sizes the render view and is compared with the surface size
     * when the render view waits for a resize.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Sample aspect ratio from the player; setRenderView passes it on only when both parts are
     * positive.
     */
    private int videoSarNum;
    private int videoSarDen;

    /**
     * Last size reported by onSurfaceChanged. onPrepared compares it with the video size before
     * starting.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Set from MEDIA_INFO_VIDEO_ROTATION_CHANGED and reapplied to any render view installed later.
     */
    private int videoRotation;

    // ---------- MEDIA ----------
    private Uri videoUri;
    /**
     * Surface of the current render view. It is null until onSurfaceCreated and again after
     * onSurfaceDestroyed, and openVideo returns at once while it is null.
     */
    private RenderView.SurfaceHolder renderSurface = null;
    /**
     * Created in init and pinned to the bottom of this layout; the timed-text listener fills or
     * hides it.
     */
    public TextView subtitleView;
    private IMediaPlayer mediaPlayer = null;
    /**
     * Optional controller attached through setMediaController, so every use checks it for null.
     */
    private PlaybackControls mediaController;
    private PlaybackListener controlsCallback;

    /**
     * Returned unchanged by canPause, canSeekBackward and canSeekForward.
     */
    private boolean pausable = true;
    private boolean seekBackwardable = true;
    private boolean seekForwardable = true;

    // ---------- CONTROLS ----------
    private int controlsTimeout = 7000;
    /**
     * controlsShowing records whether the overlay controls are up. It gates the repeating
     * SHOW_PROGRESS loop, and controlsTimeout is the delay in milliseconds before FADE_OUT hides
     * them.
     */
    private boolean controlsShowing;
    private View touchView;
    /**
     * Instance passed to setupViews. Seek bar and progress code read positions and seek through it
     * rather than through this.
     */
    private IJKPlayerVOD videoView;
    private RenderView renderView;

    // ---------- SEEK ----------
    protected boolean seeking;
    /**
     * seeking is true while the user drags the seek bar, and it stops updateProgress from moving
     * the thumb. When seekOnDrag is set, the player follows the thumb during the drag instead of
     * waiting for release.
     */
    protected boolean seekOnDrag;
    public boolean seekOnRealtimeStream;

    /**
     * Wall-clock time of the last completed seek.
     */
    private long seekTime;
    /**
     * Position in milliseconds saved by seekTo while the player cannot seek yet. onPrepared and
     * onSurfaceChanged apply it; 0 means nothing is pending.
     */
    private int seekOnPrepare;
    /**
     * Latest buffering percentage, 0 to 100, from the buffering listener.
     */
    private int bufferPercent;

    /**
     * Screen width in pixels, read in openVideo; onScroll splits it in half to choose volume or
     * brightness.
     */
    private int screenWidth;
    /**
     * The value -1 means no drag is in progress. The first volume or brightness change of a drag
     * records the starting level, and later moves are measured from it; resetGestureState restores
     * the sentinels on finger lift. pendingSeek, when 0 or more, is the position SEEK_TO_PRE will
     * seek to.
     */
    private int startVolume = -1;
    private long pendingSeek = -1;
    private float startBrightness = -1f;

    private int currentWindow = 0;

    /**
     * The value "live" turns off progress updates and deferred seeks. It is set by setVideoSource
     * and read by the message handler before any null check.
     */
    String streamType;

    private SeekBar seekBar;
    private TextView timeLabel;
    /**
     * Both handlers are created in setupViews on the calling thread's looper. hideHandler also
     * carries the delayed retry runnable, so hideControlsNow and removeHideCallbacks, which clear
     * it, cancel a pending retry. aspectHandler only hides the aspect-ratio label.
     */
    private Handler hideHandler;
    private Handler aspectHandler;

    private Activity activity;
    /**
     * Looks up activity views by id for show, hide and text changes; it is created in setupViews.
     */
    private OverlayHelper overlay;

    /**
     * Both are filled in openVideo; adjustVolume scales drag fractions by maxVolume.
     */
    private AudioManager audioManager;
    private int maxVolume;

    /**
     * Rebuilt on every openVideo along with the touch listener that feeds it.
     */
    private GestureDetector gestureDetector;

    /**
     * Per-call flags for buildTrackMenu. The Disable flags give each radio group exactly one
     * Disable button before its first track, and the Found flags decide which labels to reveal for
     * track types the stream lacks.
     */
    private Boolean videoDisableAdded = false;
    private Boolean audioDisableAdded = false;
    private Boolean subtitleDisableAdded = false;

    private Boolean videoTrackFound = false;
    private Boolean audioTrackFound = false;
    private Boolean subtitleTrackFound = false;

    /**
     * When set, the next updateProgress call hides the controls once, clears the flag and skips
     * that update.
     */
    private boolean pendingControlsShow = false;
    /**
     * When true, the visible play or pause button also takes focus. getFullScreenValue and
     * setFullScreenValue read and write this flag.
     */
    private boolean showPauseButton;

    public boolean controlsLocked;
    public boolean fastForward;

    /**
     * When seekProgress is true, updateProgress seeks to seekbarPosition on every tick instead of
     * reading the player position.
     */
    private boolean seekProgress = false;
    private int seekbarPosition;
    /**
     * Wall-clock time of the last onPrepared.
     */
    private long prepareTime;
    /**
     * Created in openVideo and reused by formatTime, so formatTime depends on a video having been
     * opened first.
     */
    StringBuilder formatBuilder;
    Formatter formatter;

    /**
     * Layout-inflation constructor; init sets up the render view and subtitle view before any
     * video is given.
     */
    public IJKPlayerVOD(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * openVideo sets the bar's maximum to 1000, so progress is read as thousandths of the
     * duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            // Progress changes made by updateProgress are ignored; only user drags reach the seek
            // logic.
            if (!fromUser) {
                return;
            }
            if (mediaPlayer == null) {
                return;
            }
            overlay.findView(R.id.app_video_status).hide();

            // Example: a duration of 600000 ms and progress 250 give 600000 * 0.25 = 150000 ms,
            // which formatSeekTime shows as 02:30.
            int newDuration = (int) ((videoView.getDuration()) * (progress * 1.0 / 1000));
            String seekTime = formatSeekTime(newDuration);

            // Without seekOnDrag only the label moves during the drag; the real seek happens in
            // onStopTrackingTouch.
            if (seekOnDrag) {
                videoView.seekTo(newDuration);
            }

            timeLabel.setText(seekTime + "/" + formatTime(videoView.getDuration()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar sb) {
            Log.i(tag, "onStartTrackingTouch()");
            seeking = true;

            // A one-hour timeout keeps the controls up for the whole drag. Removing SHOW_PROGRESS
            // stops the periodic update from pulling the thumb back, and the music stream is muted
            // while the player follows the thumb.
            showControls(3600000);
            messageHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
            if (seekOnDrag) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar sb) {
            Log.i(tag, "onStopTrackingTouch()");
            if (mediaPlayer == null) {
                return;
            }

            // The same thousandths mapping as onProgressChanged gives the final seek position from
            // the released thumb.
            videoView.seekTo((int) ((videoView.getDuration()) * (sb.getProgress() * 1.0 / 1000)));
            Log.i(tag, "seeked()");

            // Restores the normal fade timeout, unmutes, clears seeking and restarts the progress
            // loop after one second.
            showControls(controlsTimeout);
            messageHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seeking = false;
            messageHandler.sendEmptyMessageDelayed(MessageHandler.SHOW_PROGRESS, 1000);
        }

        // Zero-pads hours too. For example, 3725000 ms gives 01:02:05 here, while formatTime gives
        // 1:02:05.
        private String formatSeekTime(long duration) {
            int totalSeconds = (int) (duration / 1000);
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
        }
    };

    /**
     * deltaFraction is the vertical drag as a fraction of the view height. Example: with maxVolume
     * 15 and a start volume of 5, a 0.2 drag adds (int) 3, giving 8, shown as 8 / 15 * 100 = 53%.
     */
    private void adjustVolume(float deltaFraction) {
        try {
            if (audioManager != null) {
                // Only the first call of a drag reads the stream volume; later calls add to that
                // same start.
                if (startVolume == -1) {
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (startVolume < 0) {
                        startVolume = 0;
                    }
                }
                // Hides the controls so the volume box is the only overlay during the drag.
                hideControls(true);

                int newVolume = (int) (deltaFraction * maxVolume) + startVolume;
                // The result is clamped to 0 through maxVolume, so a long drag cannot overshoot
                // either end.
                if (newVolume > maxVolume) {
                    newVolume = maxVolume;
                } else if (newVolume < 0) {
                    newVolume = 0;
                }

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

                int newVolumePercent = (int) (1.0 * newVolume / maxVolume * 100);
                String text = newVolumePercent + "%";

                // A zero result is labelled "off" and gets the muted icon; any other value gets
                // the volume-up icon.
                if (newVolumePercent == 0) {
                    text = "off";
                }

                if (newVolumePercent == 0) {
                    overlay.findView(R.id.app_video_volume_icon).setImage(R.drawable.ic_volume_off_white_36dp);
                } else {
                    overlay.findView(R.id.app_video_volume_icon).setImage(R.drawable.ic_volume_up_white_36dp);
                }

                // Only one of the volume and brightness boxes shows at a time; HIDE_CONTROLS
                // removes both after the finger lifts.
                overlay.findView(R.id.app_video_brightness_box).hide();
                overlay.findView(R.id.app_video_volume_box).show();

                overlay.findView(R.id.app_video_volume).setText(text).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper and handles the four MessageHandler codes. Progress repeats itself,
     * fades are scheduled by showControls, and the gesture messages come from resetGestureState.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageHandler.SHOW_PROGRESS:
                    // Live streams have no progress bar. Returning here also ends the repeating
                    // loop.
                    if (streamType.equals("live")) {
                        return;
                    }
                    updateProgress();
                    // Reschedules itself every 300 ms only while the controls show and no drag is
                    // active; hideControls removes the pending message to end the loop.
                    if (!seeking && controlsShowing) {
                        msg = obtainMessage(MessageHandler.SHOW_PROGRESS);
                        messageHandler.sendMessageDelayed(msg, 300);
                        updatePlayPauseButtons();
                    }
                    break;
                case MessageHandler.FADE_OUT:
                    hideControls(false);
                    break;
                // Applies a deferred gesture seek once, then clears pendingSeek back to -1.
                case MessageHandler.SEEK_TO_PRE:
                    if (!streamType.equals("live")) {
                        if (pendingSeek >= 0) {
                            videoView.seekTo((int) pendingSeek);
                            pendingSeek = -1;
                        }
                    }
                    break;
                // Sent 500 ms after a finger lift; it clears the volume, brightness and
                // fast-forward feedback boxes.
                case MessageHandler.HIDE_CONTROLS:
                    overlay.findView(R.id.app_video_volume_box).hide();
                    overlay.findView(R.id.app_video_brightness_box).hide();
                    overlay.findView(R.id.ll_fast_forward).hide();
                    break;
            }
        }
    };

    /**
     * Returns the position in milliseconds, or 0 when the update is skipped for a drag or a
     * pending hide.
     */
    private int updateProgress() {
        if (seeking) {
            return 0;
        }

        if (pendingControlsShow) {
            hideControls(true);
            pendingControlsShow = false;
            return 0;
        }

        int position;
        // In seek-progress mode the stored seek bar position is both shown and sought to on every
        // tick.
        if (videoView.getProgress()) {
            position = videoView.getCurrentPositionSeekbar();
            videoView.seekTo(position);
        } else {
            position = videoView.getCurrentPosition();
        }

        int duration = videoView.getDuration();

        if (seekBar != null) {
            // The long multiply matters: position * 1000 as an int overflows past 2147483 ms,
            // about 35 minutes. Example: 90000 of 600000 ms gives 150 of 1000.
            if (duration > 0) {
                seekBar.setProgress((int) ((position * 1000L / duration)));
            }

            int percentage = videoView.getBufferPercentage();
            // Buffer percent 0 to 100 is scaled by 10 to match the bar's 0 to 1000 range.
            seekBar.setSecondaryProgress(percentage * 10);
        }

        // A zero duration is shown as "Live". A -1 duration from an unplayable player formats as
        // 00:00, because -1 / 1000 is 0 in integer division.
        if (duration == 0) {
            timeLabel.setText("Live");
        } else {
            timeLabel.setText(formatTime(position) + "/" + formatTime(duration));
        }

        return position;
    }

    /**
     * Swaps the video view for the status panel and sets its message.
     */
    private void showStatusText(String text) {
        overlay.findView(R.id.video_view).hide();
        overlay.findView(R.id.app_video_status).show();
        overlay.findView(R.id.app_video_status_text).setText(text);
    }

    /**
     * Maps player events to overlay changes. Error retries or gives up, preparing shows the
     * spinner, and playing, buffering-end and prepared show the video and hide the spinner. Paused
     * shows the play button and returns early, and other codes do nothing.
     */
    private void updatePlaybackState(int state) {
        if (state == STATE_ERROR) {
            // After maxRetries reopen attempts have been made, the next error hides the overlays,
            // shows the problem message and releases the player.
            if (retryCount >= maxRetries) {
                hideOverlays();
                showStatusText(activity.getResources().getString(com.p2p.deviptvp2p.R.string.small_problem));
                stopPlayback();
            } else {
                // Positions above 100 ms are saved to preferences. After 3 s the runnable counts
                // the attempt, toasts for example "(1/5)", reopens and calls start, which at that
                // point only sets targetState until the new player is prepared.
                long seekTo = mediaPlayer.getCurrentPosition();
                if (seekTo > 100)
                    AppPreferences.INSTANCE.setSeekTime(seekTo);

                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount++;
                        hideOverlays();
                        ToastUtils.INSTANCE.showWarningToast(activity, activity.getResources().getString(R.string.play_back_error) + " (" + retryCount + "/" + maxRetries + ")");
                        openVideo();
                        start();
                    }
                }, 3000);
            }
        } else if (state == STATE_PREPARING) {
            overlay.findView(R.id.app_video_loading).show();
        } else {
            if (state == STATE_PLAYING) {
                retryCount = 0;
                overlay.findView(R.id.exo_play).hide();
                overlay.findView(R.id.exo_pause).show();
                if (showPauseButton) {
                    overlay.findView(R.id.exo_pause).requestFocusView();
                }
            } else {
                // The end of buffering resets the retry count and falls through to the shared
                // show-video and hide-spinner steps below.
                if (state == STATE_BUFFERING) {
                    retryCount = 0;
                } else if (state == STATE_PREPARED) {
                    // Reached on each audio or video rendering-start event. It reapplies the
                    // stored track choices: -2 leaves the player's pick, -1 deselects, and any
                    // other id is selected.
                    int videoTrack = TrackSelector.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);
                    int audioTrack = TrackSelector.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                    int subtitleTrack = TrackSelector.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);

                    int subtitleId = AppPreferences.INSTANCE.getSelectedSubtitleId();
                    // With subtitles enabled, a stored id differing from the active track is
                    // applied. Example: stored 3 and active 2 calls selectTrack(3).
                    if (AppPreferences.INSTANCE.getSubTitleEnable()) {
                        if (subtitleId != -2) {
                            if (subtitleId != subtitleTrack) {
                                if (subtitleId == -1) {
                                    deselectTrack(subtitleTrack);
                                } else {
                                    selectTrack(subtitleId);
                                }
                            }
                        }
                    } else {
                        // With subtitles disabled and no stored id, any active subtitle track is
                        // dropped; a stored id is applied as in the enabled branch.
                        if (subtitleId == -2) {
                            if (subtitleTrack != -1) {
                                deselectTrack(subtitleTrack);
                            }
                        } else {
                            if (subtitleId != subtitleTrack) {
                                if (subtitleId == -1) {
                                    deselectTrack(subtitleTrack);
                                } else {
                                    selectTrack(subtitleId);
                                }
                            }
                        }
                    }

                    int audioId = AppPreferences.INSTANCE.getSelectedAudioId();
                    if (audioId != -2) {
                        if (audioId != audioTrack) {
                            if (audioId == -1) {
                                deselectTrack(audioTrack);
                            } else {
                                selectTrack(audioId);
                            }
                        }
                    }

                    int videoId = AppPreferences.INSTANCE.getSelectedVideoId();
                    if (videoId != -2) {
                        if (videoId != videoTrack) {
                            if (videoId == -1) {
                                deselectTrack(videoTrack);
                            } else {
                                selectTrack(videoId);
                            }
                        }
                    }

                    // After tracks are applied, the retry count is cleared and the controls and
                    // progress are shown for the new stream.
                    retryCount = 0;
                    showControls(controlsTimeout);

                    if (!streamType.equals("live")) {
                        updateProgress();
                    }
                } else {
                    // Paused shows play instead of pause and returns before the spinner is hidden;
                    // any other unlisted code returns with no change.
                    if (state == STATE_PAUSED) {
                        overlay.findView(R.id.exo_play).show();
                        overlay.findView(R.id.exo_pause).hide();
                        if (showPauseButton) {
                            overlay.findView(R.id.exo_play).requestFocusView();
                        }
                        showControls(controlsTimeout);
                    }
                    return;
                }

                // Shared tail for buffering-end and prepared: the video view replaces the status
                // panel and pause is the visible button.
                overlay.findView(R.id.app_video_status).hide();
                overlay.findView(R.id.video_view).show();
                overlay.findView(R.id.exo_play).hide();
                overlay.findView(R.id.exo_pause).show();
            }
            overlay.findView(R.id.app_video_loading).hide();
        }
    }

    /**
     * Example: 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, shown as "1:02:05"; 65000 ms
     * gives "01:05". setLength(0) is needed because the shared Formatter appends to formatBuilder.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds) : formatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    /**
     * Acts on the attached PlaybackControls, not on the overlay controls; onKeyDown uses it for
     * keys it does not handle itself.
     */
    private void toggleControls() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        // Touches on the activity's video box go to the gesture detector first. An unconsumed
        // finger lift resets the drag state, and returning false lets normal click handling
        // continue.
        touchView = activity.findViewById(R.id.app_video_box);
        touchView.setClickable(true);
        touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (gestureDetector.onTouchEvent(event)) return true;

                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        resetGestureState();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Called on finger lift. It clears the starting volume and brightness, runs any deferred seek
     * at once and schedules the feedback boxes to hide after 500 ms.
     */
    private void resetGestureState() {
        startVolume = -1;
        startBrightness = -1f;

        if (pendingSeek >= 0) {
            messageHandler.removeMessages(MessageHandler.SEEK_TO_PRE);
            messageHandler.sendEmptyMessage(MessageHandler.SEEK_TO_PRE);
        }

        messageHandler.removeMessages(MessageHandler.HIDE_CONTROLS);
        messageHandler.sendEmptyMessageDelayed(MessageHandler.HIDE_CONTROLS, 500);
    }

    private void updatePlayPauseButtons() {
        // Picks the visible button from the player's real playing state rather than from
        // currentState.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            overlay.findView(R.id.exo_play).hide();
            overlay.findView(R.id.exo_pause).show();
        } else {
            overlay.findView(R.id.exo_pause).hide();
            overlay.findView(R.id.exo_play).show();
        }
    }

    /**
     * Does nothing until both a controller and a player exist. It anchors the controller to the
     * parent view when there is one, and enables it only if the player is playable.
     */
    private void attachController() {
        if (mediaController == null || mediaPlayer == null) return;
        mediaController.setMediaPlayer(this);

        View anchor = getParent() instanceof View
                ? (View) getParent()
                : this;

        mediaController.setAnchorView(anchor);
        mediaController.setEnabled(isPlayable());
    }

    /**
     * Clears controls, spinner and status panel before a retry or a final failure message.
     */
    private void hideOverlays() {
        overlay.findView(R.id.controls).hide();
        overlay.findView(R.id.app_video_loading).hide();
        overlay.findView(R.id.app_video_status).hide();
        onControlsShown(false);
        hideControlsNow();
    }

    /**
     * Each callback ignores events from a render view that has since been replaced, so a stale
     * surface cannot bind to the player.
     */
    private RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {
        @Override
        public void onSurfaceChanged(RenderView.SurfaceHolder surfaceHolder, int format, int w, int h) {
            if (surfaceHolder.getRenderView() != renderView) {
                Log.e(tag, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            // Starts playback when the caller asked to play and the surface is ready. The size
            // must match the video only if the render view waits for a resize, and a pending seek
            // is applied first.
            surfaceWidth = w;
            surfaceHeight = h;
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.shouldWaitForResize() || (videoWidth == w && videoHeight == h);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekOnPrepare != 0) {
                    seekTo(seekOnPrepare);
                }
                start();
            }
        }

        @Override
        public void onSurfaceDestroyed(RenderView.SurfaceHolder surfaceHolder) {
            if (surfaceHolder.getRenderView() != renderView) {
                Log.e(tag, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            // Without a surface the player is detached; openVideo will not run again until a new
            // surface is created.
            renderSurface = null;
            clearDisplay();
        }

        @Override
        public void onSurfaceCreated(RenderView.SurfaceHolder surfaceHolder, int width, int height) {
            if (surfaceHolder.getRenderView() != renderView) {
                Log.e(tag, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            // A new surface either rebinds the existing player or opens the video. This opens a
            // source set before the surface existed.
            renderSurface = surfaceHolder;
            if (mediaPlayer != null) {
                attachRender(mediaPlayer, surfaceHolder);
            } else {
                openVideo();
            }
        }
    };

    public void setPendingControlsShow(boolean value) {
        pendingControlsShow = value;
    }

    /**
     * A null holder detaches the player's display; otherwise the holder binds itself to the
     * player.
     */
    private void attachRender(IMediaPlayer mp, RenderView.SurfaceHolder surfaceHolder) {
        if (mp == null) return;
        if (surfaceHolder == null) {
            mp.setDisplay(null);
        } else {
            surfaceHolder.bindToMediaPlayer(mp);
        }
    }

    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Values are read from the player rather than the callback arguments. A zero dimension
            // is ignored, and requestLayout makes the render view remeasure with the new size.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();

            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }

            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            }
            requestLayout();
        }
    };

    IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // Sets the prepared state first, so isPlayable accepts the player and the outer
            // listener can use it.
            prepareTime = System.currentTimeMillis();
            currentState = STATE_PREPARED;

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            if (mediaController != null) {
                mediaController.setEnabled(true);
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // seekTo succeeds now because the state is prepared, and it clears seekOnPrepare.
            int seekPosition = seekOnPrepare;
            if (seekPosition != 0) {
                seekTo(seekPosition);
            }

            if (videoWidth == 0 || videoHeight == 0) {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (targetState == STATE_PLAYING) {
                    start();
                }
                return;
            }

            // Starts only when the surface is usable; otherwise onSurfaceChanged starts playback
            // once a matching surface arrives. Without a play request but with a position, the
            // controller stays shown with timeout 0.
            if (renderView != null) {
                renderView.setVideoSize(videoWidth, videoHeight);
                renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);

                if (!renderView.shouldWaitForResize() || (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                    if (targetState == STATE_PLAYING) {
                        start();
                        if (mediaController != null) {
                            mediaController.show();
                        }
                    } else if (!isPlaying() && (seekPosition != 0 || getCurrentPosition() > 0)) {
                        if (mediaController != null) {
                            mediaController.show(0);
                        }
                    }
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states become completed so isPlayable still accepts seeks and a restart. The
            // playback listener is told before the outer completion listener.
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;

            if (mediaController != null) {
                mediaController.hide();
            }

            if (controlsCallback != null) {
                controlsCallback.onPlaybackCompleted();
            }

            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    IMediaPlayer.OnInfoListener internalInfoListener = new IMediaPlayer.OnInfoListener() {
        // Forwards to the outer listener first, then maps buffering and rendering events onto
        // updatePlaybackState; it always returns true.
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d(tag, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d(tag, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d(tag, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d(tag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                // Audio or video rendering start both run the prepared branch of
                // updatePlaybackState, so stored track choices are reapplied each time either
                // event fires.
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    updatePlaybackState(STATE_PREPARED);
                    Log.d(tag, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    updatePlaybackState(STATE_PREPARED);
                    Log.d(tag, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                // Buffering start shows the spinner through the preparing branch, and buffering
                // end hides it through STATE_BUFFERING.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    updatePlaybackState(STATE_PREPARING);
                    Log.d(tag, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    updatePlaybackState(STATE_BUFFERING);
                    Log.d(tag, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Log.d(tag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.d(tag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.d(tag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    // Rotation is stored for future render views and applied to the current one.
                    videoRotation = extra;
                    Log.d(tag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    if (renderView != null) {
                        renderView.setVideoRotation(extra);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_OPEN_INPUT:
                    // Opening the input shows the spinner before any frame arrives.
                    updatePlaybackState(STATE_PREPARING);
                    Log.d(tag, "MEDIA_INFO_OPEN_INPUT:");
                    break;
            }
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
            // Marks both states as failed, so isPlayable rejects further calls. The retry logic
            // runs before the outer listener, and the error is reported as handled whatever that
            // listener returns.
            Log.d(tag, "Error: " + frameworkErr + "," + implErr);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;

            if (mediaController != null) {
                mediaController.hide();
            }

            updatePlaybackState(STATE_ERROR);

            if (errorListener != null) {
                if (errorListener.onError(mediaPlayer, frameworkErr, implErr)) {
                    return true;
                }
            }
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored for getBufferPercentage and the seek bar's secondary progress.
            bufferPercent = percent;
        }
    };

    private IMediaPlayer.OnSeekCompleteListener internalSeekListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            seekTime = System.currentTimeMillis();
        }
    };

    private IMediaPlayer.OnTimedTextListener internalTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
            // A null text clears the current cue by hiding the view.
            if (text == null) {
                subtitleView.setVisibility(GONE);
            } else {
                String subtitleText = text.getText();
                // Strips these override tags: bold on and off, italic on and off, and the colour
                // reset. Any other markup in the cue is shown as written.
                subtitleText = subtitleText.replace("{\\b1}", "");
                subtitleText = subtitleText.replace("{\\b0}", "");
                subtitleText = subtitleText.replace("{\\i1}", "");
                subtitleText = subtitleText.replace("{\\i0}", "");
                subtitleText = subtitleText.replace("{\\c}", "");

                try {
                    // The font size is re-read from preferences for every cue, so a changed
                    // setting applies to the next subtitle.
                    subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPreferences.INSTANCE.getSubtitleFontSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(subtitleText);
            }
        }
    };

    @TargetApi(23)
    public void openVideo() {
        // Both the URI and the surface are required. Whichever arrives second, setVideoSource or
        // onSurfaceCreated, calls this again.
        if (videoUri == null || renderSurface == null) {
            return;
        }

        // Releases any previous player but keeps targetState, so a start request made before
        // reopening still applies once prepared.
        release(false);
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            // Every listener is attached before setDataSource and prepareAsync, so no early event
            // is missed.
            mediaPlayer = createPlayer(2);
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
            mediaPlayer.setOnTimedTextListener(internalTimedTextListener);
            bufferPercent = 0;

            String scheme = videoUri.getScheme();
            // On API 23 and later, with the stored decoder flag set and no scheme or a "file"
            // scheme, the URI's path is read as a local file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (AppPreferences.INSTANCE.getDecoder())
                    && (TextUtils.isEmpty(scheme)
                    || scheme.equalsIgnoreCase("file"))) {
                FileMediaDataSource mediaDataSource = new FileMediaDataSource(new File(videoUri.getPath()));
                mediaPlayer.setDataSource(mediaDataSource);
            } else {
                // Network and content URIs use the context-aware call with the headers map; the
                // plain string form is kept for older API levels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mediaPlayer.setDataSource(appContext, videoUri, headers);
                } else {
                    mediaPlayer.setDataSource(videoUri.toString());
                }
            }

            // The surface is bound before prepareAsync. prepareAsync returns at once, and the
            // prepared and info callbacks follow.
            attachRender(mediaPlayer, renderSurface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            mediaPlayer.prepareAsync();

            // Gesture, volume and seek bar wiring is redone on every open.
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            gestureDetector = new GestureDetector(activity, new GestureListener());
            setupTouchListener();

            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                seekBar.setMax(1000);
            }

            formatBuilder = new StringBuilder();
            formatter = new Formatter(formatBuilder, Locale.getDefault());
            // PREPARING is set only after everything above succeeded; any exception goes to the
            // catch branches instead.
            currentState = STATE_PREPARING;
        } catch (IOException ex) {
            // Each failure marks both states as failed and goes through internalErrorListener, so
            // the same retry and give-up logic as a playback error runs.
            Log.w(tag, "Unable to open content: " + videoUri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            Log.w(tag, "Unable to open content: " + videoUri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (NullPointerException ex) {
            Log.w(tag, "Unable to open content: " + videoUri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (Exception ex) {
            Log.w(tag, "Unable to open content: " + videoUri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }


    /**
     * Must run before a video is opened, because createPlayer, openVideo and the state updates all
     * use the activity and overlay set here.
     */
    public void setupViews(Activity activity, IJKPlayerVOD videoView, SeekBar seekBar, TextView timeLabel, PlaybackListener controlsCallback) {
        this.activity = activity;
        this.videoView = videoView;
        hideHandler = new Handler();
        this.seekBar = seekBar;
        this.timeLabel = timeLabel;
        aspectHandler = new Handler();
        this.controlsCallback = controlsCallback;

        overlay = new OverlayHelper(activity);
    }

    /**
     * Cancels everything queued on hideHandler, including a pending error retry.
     */
    public void removeHideCallbacks() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    public void selectTrack(int track) {
        TrackSelector.selectTrack(mediaPlayer, track);
    }

    /**
     * Clears any pending seek, releases the current player and opens the new URI; if no surface
     * exists yet, onSurfaceCreated finishes the open.
     */
    public void setVideoSource(Uri uri, boolean showBtn, long seekTo, String streamType) {
        videoUri = uri;
        seekOnPrepare = 0;
        showPauseButton = showBtn;
        this.streamType = streamType;
        stopPlayback();
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setMediaController(PlaybackControls controller) {
        // Hides the old controller before replacing it, then attaches the new one to this view.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachController();
    }

    /**
     * Register a callback to be invoked when media file is loaded and ready to go.
     *
     * @param l The callback that will be run
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    /**
     * Outer listeners are invoked from the internal ones after this class has updated its own
     * state.
     */
    private IMediaPlayer.OnPreparedListener preparedListener;

    /**
     * Register a callback to be invoked when the end of a media file
     * has been reached during playback.
     *
     * @param l The callback that will be run
     */
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    private IMediaPlayer.OnCompletionListener completionListener;

    /**
     * Register a callback to be invoked when an error occurs
     * during playback or setup.
     *
     * @param l The callback that will be run
     */
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }


    /**
     * Register a callback to be invoked when an informational event
     * occurs during playback or setup.
     *
     * @param l The callback that will be run
     */
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    private IMediaPlayer.OnInfoListener infoListener;

    private IMediaPlayer.OnErrorListener errorListener;

    public void showControls(int timeout) {
        // Shows the overlay only on the first call; later calls just refresh buttons and restart
        // the fade timer. Example: timeout 7000 hides the controls 7 s after the last call, and 0
        // leaves them up.
        if (!controlsShowing) {
            overlay.findView(R.id.controls).show();
            onControlsShown(true);
            controlsShowing = true;
        }

        updatePlayPauseButtons();
        messageHandler.sendEmptyMessage(MessageHandler.SHOW_PROGRESS);
        messageHandler.removeMessages(MessageHandler.FADE_OUT);

        if (timeout != 0) {
            // The message is obtained from hideHandler, but sending it through messageHandler
            // makes messageHandler its target, so FADE_OUT is handled there.
            messageHandler.sendMessageDelayed(hideHandler.obtainMessage(MessageHandler.FADE_OUT), timeout);
        }
    }

    public void onControlsShown(boolean show) {
        // Sets controlsShowing whatever the argument and tells a live-player activity; the hide
        // paths clear the flag afterwards.
        controlsShowing = true;

        if (activity instanceof IJKLivePlayerActivity) {
            ((IJKLivePlayerActivity) activity).onControlsShown();
        }
    }

    private String languageOrUndefined(String language) {
        // Empty or null language codes become "und" in the audio track labels.
        return TextUtils.isEmpty(language) ? "und" : language;
    }

    public void buildTrackMenu(RadioGroup videoGroup, RadioGroup audioGroup, RadioGroup subtitleGroup, Dialog trackDialog, TextView videoLabel, TextView audioLabel, TextView subLabel) {
        // Fills three radio groups from the player's track list. Each group gets a Disable button,
        // then one button per track whose id is the track's index. The currently selected tracks
        // are pre-checked, and labels are revealed for missing track types.
        if (mediaPlayer == null) return;

        subtitleTrackFound = false;
        audioTrackFound = false;
        videoTrackFound = false;

        audioDisableAdded = false;
        videoDisableAdded = false;
        subtitleDisableAdded = false;

        // Each is -1 when no track of that type is selected, which pre-checks that group's Disable
        // button.
        int selectedVideoTrack = TrackSelector.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);           // default selected track
        int selectedAudioTrack = TrackSelector.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);           // default selected track
        int selectedSubtitleTrack = TrackSelector.getSelectedTrack(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);  // default selected track

        ITrackInfo[] trackInfo = mediaPlayer.getTrackInfo();

        // Without track info all three labels are revealed and no buttons are added.
        if (trackInfo == null || trackInfo.length <= 0) {
            videoLabel.setVisibility(VISIBLE);
            audioLabel.setVisibility(VISIBLE);
            subLabel.setVisibility(VISIBLE);
            return;
        }

        // Starts at -1 and is incremented first, so the first track is 0. Skipped tracks still
        // advance it, so ids match the player's track indexes.
        int index = -1;

        for (ITrackInfo ti : trackInfo) {
            ++index;   // index of current track
            int currentTrackType = ti.getTrackType();
            IMediaFormat mediaFormat = ti.getFormat();

            // Only tracks with an IjkMediaFormat get a button.
            if (mediaFormat == null || !(mediaFormat instanceof IjkMediaFormat)) {
                continue;
            }
            switch (currentTrackType) {
                case ITrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                    videoTrackFound = true;

                    if (!videoDisableAdded) {
                        videoDisableAdded = true;

                        RadioButton radioButton = new RadioButton(activity);  // add disable button
                        radioButton.setText("Disable");
                        radioButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        radioButton.setTextSize(18);
                        radioButton.setId(11111111);
                        radioButton.setPadding(10, 10, 15, 10);

                        if (selectedVideoTrack == -1) {
                            radioButton.setChecked(true);
                            // Clearing the listener before a checked button is added keeps
                            // RadioGroup from reporting that pre-check as a user choice.
                            videoGroup.setOnCheckedChangeListener(null);
                        }
                        radioButton.setTag("2");

                        videoGroup.addView(radioButton);
                    }

                    RadioButton videoRadio = new RadioButton(activity);

                    videoRadio.setText(index + ", " + ti.getInfoInline());
                    if (index == -1)
                        videoRadio.setId(111);
                    else
                        videoRadio.setId(index);

                    videoRadio.setTextColor(getResources().getColor(R.color.colorPrimary));
                    videoRadio.setTextSize(18);
                    videoRadio.setPadding(10, 10, 15, 10);

                    if (index == selectedVideoTrack) {
                        videoRadio.setChecked(true);
                        videoGroup.setOnCheckedChangeListener(null);
                    }
                    videoRadio.setTag("2");

                    videoGroup.addView(videoRadio);

                    // Reinstalled after each added button. The lambda captures the track selected
                    // at build time, which the Disable choice deselects.
                    videoGroup.setOnCheckedChangeListener((group, checkedId) -> onVideoTrackChecked(selectedVideoTrack, trackDialog, group, checkedId));

                    break;
                case ITrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                    audioTrackFound = true;

                    if (!audioDisableAdded) {
                        audioDisableAdded = true;

                        RadioButton radioButton = new RadioButton(activity); // add disable button
                        radioButton.setText("Disable");
                        radioButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        radioButton.setTextSize(18);
                        radioButton.setId(1111111);
                        radioButton.setPadding(10, 10, 15, 10);

                        if (selectedAudioTrack == -1) {
                            radioButton.setChecked(true);
                            audioGroup.setOnCheckedChangeListener(null);
                        }
                        radioButton.setTag("2");
                        audioGroup.addView(radioButton);
                    }
                    RadioButton rbAudio = new RadioButton(activity);
                    // Audio buttons read "index, inline info, language".
                    rbAudio.setText(
                            index + ", " +
                                    ti.getInfoInline() +
                                    ", "
                                    + languageOrUndefined(ti.getLanguage()));
                    rbAudio.setTextColor(getResources().getColor(R.color.colorPrimary));
                    rbAudio.setTextSize(18);

                    if (index == -1)
                        rbAudio.setId(1111);
                    else
                        rbAudio.setId(index);

                    rbAudio.setPadding(10, 10, 15, 10);
                    if (index == selectedAudioTrack) {
                        rbAudio.setChecked(true);
                        audioGroup.setOnCheckedChangeListener(null);
                    }
                    rbAudio.setTag("2");
                    audioGroup.addView(rbAudio);

                    audioGroup.setOnCheckedChangeListener((group, checkedId) -> onAudioTrackChecked(selectedAudioTrack, trackDialog, group, checkedId));

                    break;
                case ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                    subtitleTrackFound = true;
                    if (!subtitleDisableAdded) {
                        subtitleDisableAdded = true;


                        RadioButton radioButton = new RadioButton(activity); // add disable button
                        radioButton.setText("Disable");
                        radioButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        radioButton.setTextSize(18);
                        radioButton.setId(111111);
                        radioButton.setPadding(10, 10, 15, 10);

                        if (selectedSubtitleTrack == -1) {
                            radioButton.setChecked(true);
                            subtitleGroup.setOnCheckedChangeListener(null);
                        }
                        radioButton.setTag("2");
                        subtitleGroup.addView(radioButton);

                    }
                    RadioButton rbSub = new RadioButton(activity);
                    rbSub.setText(index + ", " + ti.getInfoInline());
                    rbSub.setTextColor(getResources().getColor(R.color.colorPrimary));
                    rbSub.setTextSize(18);
                    if (index == -1)
                        rbSub.setId(11111);
                    else
                        rbSub.setId(index);
                    rbSub.setPadding(10, 10, 15, 10);
                    if (index == selectedSubtitleTrack) {
                        rbSub.setChecked(true);
                        subtitleGroup.setOnCheckedChangeListener(null);
                    }
                    rbSub.setTag("2");
                    subtitleGroup.addView(rbSub);

                    subtitleGroup.setOnCheckedChangeListener((group, checkedId) -> onSubtitleTrackChecked(selectedSubtitleTrack, trackDialog, group, checkedId));
            }
        }

        // Each label is revealed only when no track of its type had a usable format.
        if (!videoTrackFound) {
            videoLabel.setVisibility(VISIBLE);
        }
        if (!audioTrackFound) {
            audioLabel.setVisibility(VISIBLE);
        }
        if (!subtitleTrackFound) {
            subLabel.setVisibility(VISIBLE);
        }
    }

    // 111 and 11111111 are the ids of the "disable" choices in the video group
    private void onVideoTrackChecked(int selectedTrack, Dialog trackDialog, RadioGroup group, int checkedId) {
        // A track choice is stored and selected; either Disable id stores -1 and deselects the
        // track selected when the menu was built. The dialog closes after 500 ms.
        if (checkedId != 111 && checkedId != 11111111) {
            AppPreferences.INSTANCE.setSelectedVideoId(checkedId);
            selectTrack(checkedId);
        } else {
            AppPreferences.INSTANCE.setSelectedVideoId(-1);
            deselectTrack(selectedTrack);
        }
        new Handler().postDelayed(() -> trackDialog.dismiss(), 500);
    }

    // 1111 and 1111111 are the ids of the "disable" choices in the audio group
    private void onAudioTrackChecked(int selectedTrack, Dialog trackDialog, RadioGroup group, int checkedId) {
        // The position is read before the switch and sought back to afterwards, so changing audio
        // keeps the playback point.
        if (checkedId != 1111 && checkedId != 1111111) {
            AppPreferences.INSTANCE.setSelectedAudioId(checkedId);
            int position = (int) mediaPlayer.getCurrentPosition();
            selectTrack(checkedId);
            mediaPlayer.seekTo(position);
        } else {
            AppPreferences.INSTANCE.setSelectedAudioId(-1);
            deselectTrack(selectedTrack);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                trackDialog.dismiss();
            }
        }, 500);
    }

    // 11111 and 111111 are the ids of the "disable" choices in the subtitle group
    private void onSubtitleTrackChecked(int selectedTrack, Dialog trackDialog, RadioGroup group, int checkedId) {
        // The subtitle enable flag is stored with the id; updatePlaybackState reads both when
        // reapplying tracks after preparation.
        if (checkedId != 11111 && checkedId != 111111) {
            AppPreferences.INSTANCE.setSelectedSubtitleId(checkedId);
            AppPreferences.INSTANCE.setSubTitleEnable(true);
            selectTrack(checkedId);
        } else {
            AppPreferences.INSTANCE.setSelectedSubtitleId(-1);
            AppPreferences.INSTANCE.setSubTitleEnable(false);
            deselectTrack(selectedTrack);
        }
        new Handler().postDelayed(() -> trackDialog.dismiss(), 500);
    }

    public void unbindPlayerFromService() {
        // Clears the player held by the service; bindPlayerToService stores the current one.
        MediaPlayerService.setMediaPlayer(null);
    }

    /**
     * Stops and releases the player and resets both states to idle; it does nothing when there is
     * no player.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * The starting index is replaced by the stored preference whenever setRenderView installs a
     * view.
     */
    private int aspectIndex = 4;
    private int aspectRatio = ASPECT_MODES[0];

    /**
     * Advances and wraps the mode index; for example 5 becomes (5 + 1) % 6 = 0, labelled fit
     * parent. The index is saved to preferences and the label shows for 3 s, cancelling any
     * earlier hide.
     */
    public int toggleAspectRatio() {
        aspectIndex = (aspectIndex + 1) % ASPECT_MODES.length;
        aspectRatio = ASPECT_MODES[aspectIndex];

        if (renderView != null) {
            LinearLayout linearLayout = activity.findViewById(R.id.ll_aspect_ratio);
            TextView text = activity.findViewById(R.id.app_aspect_ratio_text);
            renderView.setAspectRatio(aspectRatio);

            if (aspectIndex == 0) {
                text.setText(getResources().getString(R.string.fit_parent));
            } else if (aspectIndex == 1) {
                text.setText(getResources().getString(R.string.fill_parent));
            } else if (aspectIndex == 2) {
                text.setText(getResources().getString(R.string.wrap_parent));
            } else if (aspectIndex == 3) {
                text.setText(getResources().getString(R.string.match_parent));
            } else if (aspectIndex == 4) {
                text.setText("16:9");
            } else if (aspectIndex == 5) {
                text.setText("4:3");
            }

            AppPreferences.INSTANCE.setAspectRatioIjk(aspectIndex);
            linearLayout.setVisibility(View.VISIBLE);
            aspectHandler.removeCallbacksAndMessages(null);
            aspectHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    linearLayout.setVisibility(View.GONE);
                }
            }, 3000);
        }
        return aspectRatio;
    }

    //  MediaController.MediaPlayerControl interface methods
    @Override
    public void start() {
        // Playback starts only when the player is ready. targetState is set either way so
        // onPrepared or onSurfaceChanged can start later.
        if (isPlayable()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pauses only a player that is actually playing. targetState still records the request,
        // which blocks a later automatic start.
        if (isPlayable()) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = STATE_PAUSED;
            }
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Returns -1 while the player is missing, failed, idle or preparing.
     */
    @Override
    public int getDuration() {
        if (isPlayable()) {
            return (int) mediaPlayer.getDuration();
        }

        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isPlayable()) {
            // AppUtils.toInt narrows the player's long position to an int.
            return AppUtils.toInt(mediaPlayer.getCurrentPosition());
        }
        return 0;
    }

    /**
     * Plain accessors for the seek bar position, window index, pause-button flag and seek-progress
     * mode that updateProgress reads.
     */
    public int getCurrentPositionSeekbar() {
        return seekbarPosition;
    }

    public int getCurrentWindowIndex() {
        return currentWindow;
    }

    public void setCurrentPositionSeekbar(int position) {
        seekbarPosition = position;
    }

    public Boolean getFullScreenValue() {
        return showPauseButton;
    }

    public void setFullScreenValue(Boolean value) {
        showPauseButton = value;
    }

    public void setCurrentWindowIndex(int index) {
        currentWindow = index;
    }

    public void setProgress(boolean isProgress) {
        this.seekProgress = isProgress;
    }

    public boolean getProgress() {
        return this.seekProgress;
    }

    @Override
    public void seekTo(int msec) {
        // Seeks now when possible and clears any pending seek; otherwise the position is kept for
        // onPrepared or onSurfaceChanged.
        if (isPlayable()) {
            mediaPlayer.seekTo(msec);
            seekOnPrepare = 0;
        } else {
            seekOnPrepare = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayable() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 when there is no player, even if an old percentage is stored.
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        return pausable;
    }

    @Override
    public boolean canSeekBackward() {
        return seekBackwardable;
    }

    @Override
    public boolean canSeekForward() {
        return seekForwardable;
    }

    @Override
    public int getAudioSessionId() {
        // Reports no audio session.
        return 0;
    }

    public IMediaPlayer createPlayer(int playerType) {
        // Shows the spinner and builds an IJK player configured from preferences; it returns null
        // when no URI is set.
        overlay.findView(R.id.app_video_loading).show();

        IMediaPlayer mediaPlayer = null;

        if (videoUri != null) {
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

            // The decoder preference picks hardware decoding and the matching indicator;
            // auto-rotation follows its own preference only in that mode.
            if (AppPreferences.INSTANCE.getDecoder()) {
                overlay.findView(R.id.exo_decoder_sw).hide();
                overlay.findView(R.id.exo_decoder_hw).show();
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                if (AppPreferences.INSTANCE.getMediacodecAutoRotate()) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                } else {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
                }
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
            } else {
                overlay.findView(R.id.exo_decoder_sw).show();
                overlay.findView(R.id.exo_decoder_hw).hide();
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
            }

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);

            // The OpenSL ES option is enabled when the stored preference is false and disabled
            // when it is true.
            if (!AppPreferences.INSTANCE.getOpenSLES()) {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
            } else {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            }

            // The pixel-format preference chooses between RV32 and the other overlay format.
            if (!AppPreferences.INSTANCE.getOpenGlPixelFormat()) {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            } else {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
            }

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

            // A stored empty user agent is replaced by a fixed default before it is set as a
            // format option.
            String userAgent = AppPreferences.INSTANCE.getUserAgent();
            if (userAgent.equals("")) {
                userAgent = "P2P+";
            }

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

            mediaPlayer = ijkMediaPlayer;
        }

        return mediaPlayer;
    }

    /**
     * Reads the background-play preference, starts the service and takes any player it holds; the
     * next openVideo releases that player before creating a new one.
     */
    private void initPlayerService() {
        backgroundPlayEnabled = AppPreferences.INSTANCE.getEnableBackgroundPlay();
        MediaPlayerService.start(getContext());
        mediaPlayer = MediaPlayerService.getMediaPlayer();
    }

    private boolean backgroundPlayEnabled = false;
    private int renderType = 0;
    private List<Integer> renderTypes = new ArrayList<Integer>();
    private int renderIndex = 0;

    /**
     * The list is cleared and refilled with the single entry 1, so renderIndex 0 always installs a
     * SurfaceRenderView.
     */
    private void initRenderView() {
        renderTypes.clear();
        if (renderTypes.isEmpty()) {
            renderTypes.add(1);
        }
        renderType = renderTypes.get(renderIndex);
        setRender(renderType);
    }

    private void init(Context context) {
        // The application context is kept for audio focus calls. The render view is installed
        // before the subtitle view, so the subtitles are added after it and draw on top.
        appContext = context.getApplicationContext();
        initPlayerService();
        initRenderView();
        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;

        subtitleView = new TextView(context);
        try {
            // The stored font size is converted through AppUtils.toFloat; a failure is only
            // logged, leaving the default size.
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.toFloat(AppPreferences.INSTANCE.getSubtitleFontSize()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        subtitleView.setTextColor(context.getResources().getColor(R.color.white));
        subtitleView.setGravity(Gravity.CENTER);

        // Subtitles span the width, sit at the bottom and are lifted by a 40 px margin.
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        params.setMargins(0, 0, 0, 40);

        addView(subtitleView, params);
    }

    private boolean isPlayable() {
        // Prepared, playing, paused and completed states count as playable; error, idle and
        // preparing do not.
        return mediaPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING;
    }

    public boolean isBackgroundPlayEnabled() {
        return backgroundPlayEnabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are passed through untouched.
        boolean isKeyToShowUi =
                keyCode != KeyEvent.KEYCODE_BACK &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                        keyCode != KeyEvent.KEYCODE_MENU &&
                        keyCode != KeyEvent.KEYCODE_CALL &&
                        keyCode != KeyEvent.KEYCODE_ENDCALL;

        // Play/pause, play and stop/pause keys are handled and consumed; other keys toggle the
        // controller and still reach super.
        if (isPlayable() && isKeyToShowUi && mediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                toggleControls();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideControls(boolean hideImmediately) {
        // Acts when forced or when the controls show. It ends the progress loop and calls
        // onControlsShown before hideControlsNow clears the flag.
        if (hideImmediately || controlsShowing) {
            messageHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
            onControlsShown(false);
            overlay.findView(R.id.controls).hide();
            controlsShowing = false;
            hideControlsNow();
        }
    }

    @SuppressLint("InlinedApi")
    public void hideSystemUi() {
        // Immersive sticky mode hides the status and navigation bars while keeping the layout
        // stable.
        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void hideControlsNow() {
        // Also clears every hideHandler task, which cancels a pending error retry.
        overlay.findView(R.id.controls).hide();
        controlsShowing = false;
        if (activity instanceof IJKLivePlayerActivity) {
            ((IJKLivePlayerActivity) activity).onControlsHidden();
        }
        hideHandler.removeCallbacksAndMessages(null);
    }

    public void deselectTrack(int index) {
        // Delegates to TrackSelector for the current player.
        TrackSelector.deselectTrack(mediaPlayer, index);
    }

    // ---------- Helper ----------
    class OverlayHelper {
        /**
         * Fluent helper: findView remembers the last view looked up, and the following calls act
         * on it. An id missing from the activity leaves it null, and those calls then do nothing.
         */
        private final Activity activity;
        private View view;

        public OverlayHelper(Activity activity) {
            this.activity = activity;
        }

        public OverlayHelper findView(int id) {
            view = activity.findViewById(id);
            return this;
        }

        public OverlayHelper show() {
            if (view != null) view.setVisibility(View.VISIBLE);
            return this;
        }

        public OverlayHelper hide() {
            if (view != null) view.setVisibility(View.GONE);
            return this;
        }

        public OverlayHelper setText(CharSequence text) {
            if (view != null && view instanceof TextView)
                ((TextView) view).setText(text);
            return this;
        }

        public OverlayHelper requestFocusView() {
            if (view != null) view.requestFocus();
            return this;
        }

        public OverlayHelper setImage(int resId) {
            if (view instanceof ImageView)
                ((ImageView) view).setImageResource(resId);
            return this;
        }
    }

    public void setRender(int render) {
        // 0 removes the render view, 1 installs a SurfaceRenderView, and 2 installs a
        // TextureRenderView that binds to an existing player at once.
        switch (render) {
            case 0:
                setRenderView(null);
                break;
            case 1:
                SurfaceRenderView surfaceRenderView = new SurfaceRenderView(getContext());
                setRenderView(surfaceRenderView);
                break;
            case 2:
                TextureRenderView textureRenderView = new TextureRenderView(getContext());
                if (mediaPlayer != null) {
                    textureRenderView.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
                    textureRenderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    textureRenderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    textureRenderView.setAspectRatio(aspectRatio);
                }
                setRenderView(textureRenderView);
                break;
            default:
                Log.e(tag, String.format(Locale.getDefault(), "invalid render %d\n", render));
                break;
        }
    }

    public void setRenderView(RenderView newRenderView) {
        // The old view is detached from the player, unregistered and removed before anything new
        // is added, so its callbacks can no longer reach the player.
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            View curView = renderView.getView();

            renderView.removeRenderCallback(renderCallback);
            renderView = null;
            removeView(curView);
        }
        if (newRenderView == null)
            return;

        renderView = newRenderView;
        // The stored aspect preference is loaded into aspectIndex and applied. Known size, sample
        // ratio and rotation are copied so a replacement view matches the current video.
        newRenderView.setAspectRatio(aspectIndex = AppPreferences.INSTANCE.getAspectRatioIjk());
        if (videoWidth > 0 && videoHeight > 0) {
            newRenderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            newRenderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        View renderUIView = renderView.getView();
        FrameLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);
        // Registering the callback leads to onSurfaceCreated once the surface exists, which binds
        // or opens the player.
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);
    }

    public void bindPlayerToService() {
        // Hands the current player to the service so it can be used outside this view.
        MediaPlayerService.setMediaPlayer(mediaPlayer);
    }

    /**
     * Detects taps and vertical drags on the video box. The first scroll event of a drag fixes its
     * direction and side: the right half changes volume, the left half brightness, and horizontal
     * drags are ignored.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;
        private boolean horizontalScroll;
        private boolean rightSide;

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks the start of a new drag so onScroll re-reads its direction and side.
            firstScroll = true;
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed with no action.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // When the flag and the overlay disagree, a visible overlay is hidden directly;
            // otherwise the tap toggles the controls.
            if (controlsShowing) {
                hideControlsIfShown(false);
            } else {
                if (activity.findViewById(R.id.controls).getVisibility() == VISIBLE) {
                    activity.findViewById(R.id.controls).setVisibility(GONE);
                    return true;
                } else {
                    showControls(controlsTimeout);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {
                float x = e1.getX();
                float firstY = e1.getY();
                // y grows as the finger moves up. Example: a 300 px upward drag on a 1000 px tall
                // view gives +0.3.
                float y = firstY - e2.getY();

                if (firstScroll) {
                    horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                    rightSide = x > screenWidth * 0.5f;
                    firstScroll = false;
                }

                if (!horizontalScroll) {
                    float deltaFraction = y / videoView.getHeight();
                    if (rightSide) {
                        adjustVolume(deltaFraction);
                    } else {
                        adjustBrightness(deltaFraction);
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // Parsing null yields false, so the event is not consumed.
            return Boolean.parseBoolean(null);
        }

        public void hideControlsIfShown(boolean hideImmediately) {
            if (hideImmediately || controlsShowing) {
                onControlsShown(false);
                overlay.findView(R.id.controls).hide();
                hideControlsNow();
            }
        }
    }

    /**
     * Adds the drag fraction to the starting window brightness. A negative value, meaning no
     * override, starts at 0.5. Example: 0.5 plus 0.3 gives 0.8, shown as 80%, and results are
     * clamped to 0.01 through 1.0.
     */
    private void adjustBrightness(float deltaFraction) {
        if (activity == null) {
            return;
        }

        if (startBrightness < 0) {
            startBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.0f) {
                startBrightness = 0.5f;
            } else if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }
        }

        Log.d(this.getClass().getSimpleName(), "brightness:" + startBrightness + ",percent:" + deltaFraction);
        overlay.findView(R.id.app_video_volume_box).hide();
        overlay.findView(R.id.app_video_brightness_box).show();

        android.view.WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        lpa.screenBrightness = startBrightness + deltaFraction;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }

        overlay.findView(R.id.app_video_brightness).setText(((int) (lpa.screenBrightness * 100)) + "%");
        activity.getWindow().setAttributes(lpa);
    }

    /**
     * Resets and releases the player and drops audio focus. targetState is cleared only when
     * asked, so openVideo can keep a pending play request.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;

            if (clearTargetState) {
                targetState = STATE_IDLE;
            }

            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    public void clearDisplay() {
        // Detaches the player's display while keeping the player.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * what codes for messageHandler.
     */
    private interface MessageHandler {
        int SHOW_PROGRESS = 1;
        int FADE_OUT = 2;
        int SEEK_TO_PRE = 3;
        int HIDE_CONTROLS = 4;
    }

}

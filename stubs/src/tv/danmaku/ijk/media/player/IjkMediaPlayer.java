/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer, the native FFmpeg player
 * that no registry serves. It decodes and shows nothing: prepareAsync reads the media's length with
 * the platform's metadata reader (0, like a live stream, when it cannot tell), playing runs a clock
 * over that length, and prepare, seek and completion are reported to the listeners on the main
 * thread. An http(s) address is fetched first, with the headers given and the "user_agent" format
 * option as its User-Agent, and a failed fetch is reported as an error. The other ijk options only
 * tune the native decoder, so they are taken and ignored.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private Context context;
    private Uri uri;
    private Map<String, String> headers;
    private String userAgent;
    private IMediaDataSource dataSource;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long playingSince;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    /**
     * Kept but never called, like the video-size and timed-text listeners below: ijkplayer reports
     * buffering percentage, video size and subtitles, and this stub has none of them.
     */
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    public IjkMediaPlayer() {
    }

    /**
     * Sets nothing, where ijkplayer passes the level on to its native logger.
     */
    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
        if (category == OPT_CATEGORY_FORMAT && "user_agent".equals(name)) userAgent = value;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        uri = Uri.parse(path);
    }

    @Override
    public void setDataSource(IMediaDataSource dataSource) {
        uri = null;
        this.dataSource = dataSource;
    }

    @Override
    public void prepareAsync() {
        new Thread(() -> {
            long length;
            try {
                length = readDuration();
            } catch (IOException e) {
                handler.post(() -> {
                    if (onErrorListener != null) onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                });
                return;
            }
            handler.post(() -> {
                duration = length;
                prepared = true;
                if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            });
        }).start();
    }

    private long readDuration() throws IOException {
        if (uri == null && dataSource == null) return 0;
        IMediaDataSource source = dataSource != null || !("http".equals(uri.getScheme())
                || "https".equals(uri.getScheme())) ? dataSource : fetch();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source != null) {
                retriever.setDataSource(new MediaDataSource() {
                    @Override
                    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                        return source.readAt(position, buffer, offset, size);
                    }

                    @Override
                    public long getSize() throws IOException {
                        return source.getSize();
                    }

                    @Override
                    public void close() throws IOException {
                        source.close();
                    }
                });
            } else if (context != null) {
                retriever.setDataSource(context, uri);
            } else {
                retriever.setDataSource(uri.getPath());
            }
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return length == null ? 0 : Long.parseLong(length);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** The bytes at the http(s) address, asked for as the native player's HTTP client would. */
    private IMediaDataSource fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
            return new IMediaDataSource() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    if (position >= bytes.length) return -1;
                    int count = (int) Math.min(size, bytes.length - position);
                    System.arraycopy(bytes, (int) position, buffer, offset, count);
                    return count;
                }

                @Override
                public long getSize() {
                    return bytes.length;
                }

                @Override
                public void close() {
                }
            };
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        if (duration > 0 && position >= duration) position = 0;
        playing = true;
        playingSince = SystemClock.elapsedRealtime();
        // Called at once, in the caller's thread, on every start including a resume, where
        // ijkplayer reports rendering start when a video frame is first drawn.
        if (onInfoListener != null) onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        scheduleCompletion();
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        playingSince = SystemClock.elapsedRealtime();
        scheduleCompletion();
        handler.post(() -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
        });
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration > 0) handler.postDelayed(completion, duration - position);
    }

    private void complete() {
        position = duration;
        playing = false;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return position;
        long now = position + SystemClock.elapsedRealtime() - playingSince;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    @Override
    public void reset() {
        stop();
        handler.removeCallbacksAndMessages(null);
        context = null;
        uri = null;
        dataSource = null;
        headers = null;
        duration = 0;
        position = 0;
    }

    /**
     * Ignored, where ijkplayer keeps the screen on through the display's holder while it plays.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    /** Nothing is decoded, so there is no picture and no size. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    /** Nothing is demuxed, so no track is known. */
    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    /** No track is known, so none of any type is selected. */
    public int getSelectedTrack(int trackType) {
        return -1;
    }

    /** No track is known, so there is none to select or deselect. */
    public void selectTrack(int track) {
    }

    public void deselectTrack(int track) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }
}

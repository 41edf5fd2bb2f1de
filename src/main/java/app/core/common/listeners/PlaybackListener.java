package app.core.common.listeners;

/** Told by the player view when the media has played to its end. */
public interface PlaybackListener {
    /**
     * Carries nothing; the listener decides what follows the end.
     */
    void onPlaybackCompleted();
}

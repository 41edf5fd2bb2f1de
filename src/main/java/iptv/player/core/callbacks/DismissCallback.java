package iptv.player.core.callbacks;

/** Told when a dialog has closed. */
public interface DismissCallback {
    /**
     * Called whenever the dialog closes, whether by a choice or by cancelling.
     */
    void onDismiss();
}

package app.callbacks;

/** Answer of a yes/no prompt: a refresh confirmation or a parental PIN check. */
public interface AccessCallback {
    void onConfirm();

    /**
     * Callers undo any state started for the prompt here, such as the refresh spinner.
     */
    void onCancel();
}

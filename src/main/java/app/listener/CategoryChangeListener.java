package app.listener;

/** Told when the categories or their order have changed. */
public interface CategoryChangeListener {
    /**
     * Carries nothing about what changed; listeners read the categories again.
     */
    void onChanged();
}

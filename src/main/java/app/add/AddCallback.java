package app.add;

/** Told when the user has confirmed the prompt of FavoritesHelper. */
public interface AddCallback {
    /**
     * Called once the prompt is confirmed; it carries no result.
     */
    void onConfirmed();
}

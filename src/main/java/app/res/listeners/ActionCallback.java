package app.res.listeners;

/** Steps of a favourite or recent-watch change made by FavouriteActions. */
public interface ActionCallback {
    /**
     * Shows or hides the item's view.
     */
    void onVisibilityChanged(boolean visible);

    void onProgressStarted();

    void onItemChanged();

    void onFinished();
}

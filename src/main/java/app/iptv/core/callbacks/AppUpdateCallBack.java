package app.iptv.core.callbacks;

/** Told whether the store has a version other than this app's, and which version. */
public interface AppUpdateCallBack {
    /**
     * The store's version differing is enough; it need not be newer.
     */
    void onResult(boolean updateAvailable, String version);
}

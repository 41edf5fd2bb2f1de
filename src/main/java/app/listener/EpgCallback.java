package app.listener;

import com.zenvizo.xtreamproiptv.models.StreamInfoModel;

/** Answer of an EPG request, on the main thread. */
public interface EpgCallback {
    void onSuccess(StreamInfoModel response);

    /**
     * Carries no reason; every failure looks the same.
     */
    void onError();
}

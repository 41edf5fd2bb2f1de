package app.listener;

import com.zenvizo.xtreamproiptv.models.EpgResponse;

/** Answer of an EPG request, on the main thread. */
public interface EpgCallback {
    void onSuccess(EpgResponse response);

    void onError();
}

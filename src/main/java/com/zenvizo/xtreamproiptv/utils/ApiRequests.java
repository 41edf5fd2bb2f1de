package com.zenvizo.xtreamproiptv.utils;

import android.os.Handler;
import android.os.Looper;

import app.database.DeviceInfo;
import app.listener.EpgCallback;

import com.zenvizo.xtreamproiptv.models.StreamInfoModel;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Panel requests whose answers go back to the screens. */
public final class ApiRequests {
    private ApiRequests() {}

    /**
     * The short EPG of a stream (action get_short_epg) with the logged-in account, sent as a POST
     * when {@code post} is set and as a GET otherwise; the answer reaches the callback on the main
     * thread.
     */
    public static void fetchEpg(@NotNull String baseUrl, @NotNull String streamId, boolean post,
            @NotNull EpgCallback callback) {
        // The account is read once, when the request is built.
        DeviceInfo account = DeviceInfo.instance;
        // Every outcome is posted here, so the callback always runs on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        XtreamApiService api = RetrofitClient.INSTANCE.createApiService(baseUrl);
        Call<StreamInfoModel> call = post
                ? api.postStreamInfo(account.getUserName(), account.getPassword(), "get_short_epg", streamId)
                : api.getStreamInfo(account.getUserName(), account.getPassword(), "get_short_epg", streamId);
        call.enqueue(new Callback<StreamInfoModel>() {
            @Override
            public void onResponse(Call<StreamInfoModel> call, Response<StreamInfoModel> response) {
                StreamInfoModel body = response.body();
                // A failing status or an empty body is reported like a network failure. The
                // callback hears exactly one of onSuccess or onError.
                if (!response.isSuccessful() || body == null) {
                    main.post(callback::onError);
                    return;
                }
                main.post(() -> callback.onSuccess(body));
            }

            @Override
            public void onFailure(Call<StreamInfoModel> call, Throwable t) {
                main.post(callback::onError);
            }
        });
    }
}

package com.zenvizo.xtreamproiptv.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the platform's own user agent with every API request, as the system HTTP client would.
 */
public final class RequestInterceptor implements Interceptor {
    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.isEmpty()) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build());
    }
}

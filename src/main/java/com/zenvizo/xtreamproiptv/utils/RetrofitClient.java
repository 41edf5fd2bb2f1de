/*
 * Builds Retrofit clients for the panel API, and all of them share one OkHttpClient configured
 * once in the static initializer. That client allows two minutes to connect and two minutes to
 * read. It runs RequestInterceptor before the logging interceptor, so the logger sees each request
 * after RequestInterceptor has changed it.
 */
package com.zenvizo.xtreamproiptv.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RetrofitClient {
    @NotNull
    public static final RetrofitClient INSTANCE = new RetrofitClient();
    private static final HttpLoggingInterceptor loggingInterceptor;
    private static final OkHttpClient okHttpClient;

    static {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Request URLs carry the user's credentials, so nothing is logged.
        interceptor.level(HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor = interceptor;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2L, TimeUnit.MINUTES)
                .readTimeout(2L, TimeUnit.MINUTES)
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(loggingInterceptor)
                .build();
    }

    private RetrofitClient() {}

    @Nullable
    public final XtreamApiService createApiService(@Nullable String baseUrl) {
        // Retrofit's builder throws IllegalArgumentException unless the base URL is a valid http
        // or https URL ending in "/". A null base becomes "" and is rejected the same way.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl == null ? "" : baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(XtreamApiService.class);
    }

    @NotNull
    public final Retrofit createRetrofit(@Nullable String baseUrl) {
        // Returns the bare Retrofit instance, so callers can create other service interfaces on
        // the shared client.
        return new Retrofit.Builder()
                .baseUrl(baseUrl == null ? "" : baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

/*
 * Retrofit interface for the panel API, resolved against the base URL given to RetrofitClient.
 * Every call except getClientUser targets player_api.php with the username and password as query
 * parameters. The action parameter selects what the server returns, so one endpoint serves
 * authentication, category lists, stream lists and detail lookups. Retrofit leaves out any query
 * parameter whose value is null.
 */
package com.zenvizo.xtreamproiptv.utils;

import com.zenvizo.xtreamproiptv.firebase.models.User;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.models.StreamInfoModel;
import com.zenvizo.xtreamproiptv.models.UserAuthModelClass;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface XtreamApiService {
    @GET("player_api.php")
    @Nullable
    Call<UserAuthModelClass> authenticate(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password);

    @GET("player_api.php")
    @Nullable
    Call<ArrayList<CategoryModel>> getCategories(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password, @Query("action") @Nullable String action);

    @GET("player_api.php")
    @Nullable
    Call<ArrayList<StreamDataModel>> getStreamList(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password, @Query("action") @Nullable String action);

    /**
     * getUserData, getVodInfo and getSeriesInfo return raw Gson trees, so callers parse those
     * responses themselves.
     */
    @GET("player_api.php")
    @Nullable
    Call<com.google.gson.JsonArray> getUserData(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password, @Query("action") @Nullable String action);

    @GET("player_api.php")
    @Nullable
    Call<StreamInfoModel> getStreamInfo(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password, @Query("action") @Nullable String action,
            @Query("stream_id") @Nullable String stream_id);

    @GET("player_api.php")
    @Nullable
    Call<com.google.gson.JsonElement> getVodInfo(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password, @Query("action") @Nullable String action,
            @Query("vod_id") @Nullable String vod_id);

    /**
     * Sends the same four values as a form-encoded POST body instead of the query string, so the
     * credentials stay out of the URL.
     */
    @FormUrlEncoded
    @POST("player_api.php")
    @Nullable
    Call<StreamInfoModel> postStreamInfo(@Field("username") @Nullable String username,
            @Field("password") @Nullable String password, @Field("action") @Nullable String action,
            @Field("stream_id") @Nullable String stream_id);

    /**
     * The path has no leading slash, so it is appended to the base URL's path; key is the only
     * query parameter.
     */
    @GET("clients/YOUR_CLIENT_ID")
    @Nullable
    Call<User> getClientUser(@Query("key") @Nullable String key);

    @GET("player_api.php")
    @Nullable
    Call<com.google.gson.JsonElement> getSeriesInfo(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password, @Query("action") @Nullable String action,
            @Query("series_id") @NotNull String series_id);

    /**
     * Same as getStreamInfo with an extra limit parameter; a null limit is left out of the
     * request.
     */
    @GET("player_api.php")
    @Nullable
    Call<StreamInfoModel> getStreamsWithLimit(@Query("username") @Nullable String username,
            @Query("password") @Nullable String password, @Query("action") @Nullable String action,
            @Query("stream_id") @Nullable String stream_id, @Query("limit") @Nullable Integer limit);
}

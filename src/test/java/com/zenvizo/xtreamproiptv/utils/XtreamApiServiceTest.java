package com.zenvizo.xtreamproiptv.utils;

import static com.zenvizo.xtreamproiptv.utils.PanelStandIn.PASSWORD;
import static com.zenvizo.xtreamproiptv.utils.PanelStandIn.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.models.StreamInfoModel;
import com.zenvizo.xtreamproiptv.models.UserAuthModelClass;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/** The app's panel client (RetrofitClient + XtreamApiService) against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XtreamApiServiceTest {
    private static PanelStandIn panel;
    private static XtreamApiService api;

    @BeforeClass
    public static void startPanel() throws Exception {
        panel = PanelStandIn.start();
        api = RetrofitClient.INSTANCE.createApiService(panel.baseUrl());
    }

    @AfterClass
    public static void stopPanel() throws Exception {
        panel.close();
    }

    private static List<String> categoryNames(String action) throws Exception {
        return api.getCategories(USER, PASSWORD, action).execute().body().stream()
                .map(CategoryModel::getCategoryName).collect(Collectors.toList());
    }

    private static ArrayList<StreamDataModel> streams(String action) throws Exception {
        return api.getStreamList(USER, PASSWORD, action).execute().body();
    }

    private static String title(JsonObject listing) {
        return new String(Base64.getDecoder().decode(listing.get("title").getAsString()), StandardCharsets.UTF_8);
    }

    @Test
    public void loginWithTheRightPasswordIsAuthorised() throws Exception {
        UserAuthModelClass.UserInfo info = api.authenticate(USER, PASSWORD).execute().body().getUserInfo();
        assertEquals(1, info.getAuth());
        assertEquals("demo", info.getUsername());
        assertEquals("Active", info.getStatus());
        assertEquals("1893456000", info.getExpDate());
    }

    @Test
    public void loginWithAWrongPasswordGetsAuthZero() throws Exception {
        Response<UserAuthModelClass> response = api.authenticate(USER, "wrong").execute();
        assertTrue(response.isSuccessful());
        assertEquals(0, response.body().getUserInfo().getAuth());
        assertNull(response.body().getUserInfo().getUsername());
    }

    @Test
    public void liveCategoriesAndChannels() throws Exception {
        assertEquals(List.of("News", "Sports"), categoryNames("get_live_categories"));
        ArrayList<StreamDataModel> live = streams("get_live_streams");
        assertEquals(3, live.size());
        StreamDataModel first = live.get(0);
        assertEquals(Integer.valueOf(1), first.getNum());
        assertEquals("101", first.getStreamId());
        assertEquals("News One", first.getName());
        assertEquals("live", first.getStreamType());
        assertEquals("1", first.getCategoryId());
        assertEquals("newsone.example", first.getEpgChannelId());
        assertEquals("2", live.get(2).getCategoryId());
    }

    @Test
    public void movieCategoriesAndMovies() throws Exception {
        assertEquals(List.of("Action", "Comedy"), categoryNames("get_vod_categories"));
        ArrayList<StreamDataModel> movies = streams("get_vod_streams");
        assertEquals(List.of("201", "202", "203"),
                movies.stream().map(StreamDataModel::getStreamId).collect(Collectors.toList()));
        assertEquals("movie", movies.get(0).getStreamType());
        assertEquals("mkv", movies.get(1).getContainerExtension());
        assertEquals("11", movies.get(2).getCategoryId());
        assertEquals("6.1", movies.get(2).getRating());
    }

    @Test
    public void seriesCategoriesAndSeries() throws Exception {
        assertEquals(List.of("Drama"), categoryNames("get_series_categories"));
        ArrayList<StreamDataModel> series = streams("get_series");
        assertEquals(2, series.size());
        assertEquals("301", series.get(0).getSeriesId());
        assertEquals("Quiet Town", series.get(0).getName());
        assertEquals("https://example.com/covers/quiet-town.jpg", series.get(0).getCover());
        assertNull(series.get(0).getStreamId());
    }

    @Test
    public void movieAndSeriesDetails() throws Exception {
        JsonObject vod = api.getVodInfo(USER, PASSWORD, "get_vod_info", "201").execute().body().getAsJsonObject();
        assertEquals("mp4", vod.getAsJsonObject("movie_data").get("container_extension").getAsString());
        assertEquals("C. Director", vod.getAsJsonObject("info").get("director").getAsString());

        JsonObject series = api.getSeriesInfo(USER, PASSWORD, "get_series_info", "301").execute().body()
                .getAsJsonObject();
        assertEquals("Quiet Town", series.getAsJsonObject("info").get("name").getAsString());
        JsonArray seasonTwo = series.getAsJsonObject("episodes").getAsJsonArray("2");
        assertEquals(3021, seasonTwo.get(0).getAsJsonObject().get("id").getAsInt());

        assertEquals(404, api.getVodInfo(USER, PASSWORD, "get_vod_info", "999").execute().code());
    }

    @Test
    public void shortEpgListsTheProgrammesNotYetEnded() throws Exception {
        List<JsonObject> two = api.getStreamsWithLimit(USER, PASSWORD, "get_short_epg", "101", 2).execute().body()
                .getEpgListings();
        assertEquals(2, two.size());
        // Each programme ends when the next begins; News One's day has four programmes.
        assertEquals(two.get(0).get("end").getAsString(), two.get(1).get("start").getAsString());
        assertTrue(List.of("Morning News", "Midday Report", "Evening News", "Night Desk").contains(title(two.get(0))));

        StreamInfoModel byDefault = api.getStreamInfo(USER, PASSWORD, "get_short_epg", "101").execute().body();
        assertEquals(4, byDefault.getEpgListings().size());
        assertEquals(two.get(0), byDefault.getEpgListings().get(0));

        // The POST form of the same query; Sports Live has no guide.
        assertTrue(api.postStreamInfo(USER, PASSWORD, "get_short_epg", "103").execute().body().getEpgListings()
                .isEmpty());
    }

    @Test
    public void actionsWithAWrongPasswordAreRefused() throws Exception {
        Response<ArrayList<CategoryModel>> response = api.getCategories(USER, "wrong", "get_live_categories").execute();
        assertFalse(response.isSuccessful());
        assertEquals(401, response.code());
        assertNull(response.body());
    }
}

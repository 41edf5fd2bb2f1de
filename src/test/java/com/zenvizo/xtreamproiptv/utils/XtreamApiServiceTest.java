/*
 * Starts the panel server subprocess once for the whole class and checks the Retrofit service
 * built by RetrofitClient against it. Authentication, live categories and live streams must come
 * back parsed into the app's models with the sample data's values. Neither test restarts or
 * changes the server, so they can share it. @AfterClass closes it, which ends the subprocess.
 */
package com.zenvizo.xtreamproiptv.utils;

import static com.zenvizo.xtreamproiptv.utils.PanelStandIn.PASSWORD;
import static com.zenvizo.xtreamproiptv.utils.PanelStandIn.USER;
import static org.junit.Assert.assertEquals;

import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.models.UserAuthModelClass;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's panel client (RetrofitClient + XtreamApiService) against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XtreamApiServiceTest {
    private static PanelStandIn panel;
    private static XtreamApiService api;

    @BeforeClass
    public static void startPanel() throws Exception {
        panel = PanelStandIn.start();
        // baseUrl() ends in "/", which Retrofit requires of a base URL for the relative endpoints
        // to resolve under it.
        api = RetrofitClient.INSTANCE.createApiService(panel.baseUrl());
    }

    @AfterClass
    public static void stopPanel() throws Exception {
        panel.close();
    }

    private static List<String> categoryNames(String action) throws Exception {
        // execute() makes the call synchronously on the test thread. body() is null on an
        // unsuccessful response, so such a response fails here with a NullPointerException.
        return api.getCategories(USER, PASSWORD, action).execute().body().stream()
                .map(CategoryModel::getCategoryName).collect(Collectors.toList());
    }

    private static ArrayList<StreamDataModel> streams(String action) throws Exception {
        return api.getStreamList(USER, PASSWORD, action).execute().body();
    }

    @Test
    public void loginWithTheRightPasswordIsAuthorised() throws Exception {
        UserAuthModelClass.UserInfo info = api.authenticate(USER, PASSWORD).execute().body().getUserInfo();
        assertEquals(1, info.getAuth());
        assertEquals("demo", info.getUsername());
        assertEquals("Active", info.getStatus());
        // The expiry is compared as the string the model holds, without conversion.
        assertEquals("1893456000", info.getExpDate());
    }

    @Test
    public void liveCategoriesAndChannels() throws Exception {
        assertEquals(List.of("News", "Sports"), categoryNames("get_live_categories"));
        ArrayList<StreamDataModel> live = streams("get_live_streams");
        // The channels keep the server's order, so index 0 is the first channel and index 2 the
        // third.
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
}

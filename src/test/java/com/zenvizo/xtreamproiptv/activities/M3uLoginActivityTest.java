/*
 * Robolectric tests of the M3U login screen, built on typeAndSubmit, which types a URL into et_url
 * and presses btn_negative to submit it. The success test points the URL at a PanelStandIn panel,
 * polls until the dashboard is started, then checks the stored account, the login type and the
 * catalogue. The other test checks the two validations that stop a submission before any request.
 */
package com.zenvizo.xtreamproiptv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import app.database.AppPreferences;
import app.database.DeviceInfo;
import app.database.StreamDatabase;
import app.res.ResourceIds;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.utils.PanelStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class M3uLoginActivityTest {

    private static M3uLoginActivity typeAndSubmit(String url) {
        // A fresh activity is built on each call, so every submission starts from an empty form.
        M3uLoginActivity activity = Robolectric.buildActivity(M3uLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(ResourceIds.et_url)).setText(url);
        ((Button) activity.findViewById(ResourceIds.btn_negative)).performClick();
        return activity;
    }

    @Test
    public void aPlaylistUrlLogsInStoresTheCatalogueAndOpensTheDashboard() throws Exception {
        try (PanelStandIn panel = PanelStandIn.start()) {
            String url = panel.baseUrl() + "get.php?username=" + PanelStandIn.USER + "&password="
                    + PanelStandIn.PASSWORD + "&type=m3u_plus";
            M3uLoginActivity activity = typeAndSubmit(url);

            Intent next = null;
            // Polls 200 times at 50 ms each, about 10 seconds, idling the main looper so the
            // login's result can post the dashboard start. On timeout next stays null and the
            // assertion below throws.
            for (int i = 0; i < 200 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals("com.zenvizo.xtreamproiptv.activities.DashboardActivity", next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Only the base URL is stored as the server, without the get.php path or its query.
            assertEquals(panel.baseUrl(), DeviceInfo.instance.getServerUrl());
            assertEquals(PanelStandIn.USER, DeviceInfo.instance.getUserName());
            assertEquals("xtream code m3u", AppPreferences.instance.getLoginType());
            StreamDatabase database = new StreamDatabase(activity);
            // The panel's playlist yields 3 live streams in 2 categories. Category "-1" counts
            // across all of them.
            assertEquals(3, database.countStreams("-1", "live", "live"));
            assertEquals(2, database.queryCategories("live", "live", false).size());
        }
    }

    @Test
    public void anEmptyOrSpacedUrlIsRefusedBeforeAnyDownload() {
        M3uLoginActivity activity = typeAndSubmit("");
        EditText url = activity.findViewById(ResourceIds.et_url);
        // An empty URL shows the required error on the field itself.
        assertEquals(activity.getString(R.string.required), String.valueOf(url.getError()));

        // A URL containing a space is refused with a toast instead of a field error. Idling lets
        // the toast be posted before it is read.
        typeAndSubmit("http://host/get .php");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.remove_white_space),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

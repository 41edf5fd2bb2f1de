package com.zenvizo.xtreamproiptv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.category.CategoryFragment;
import app.category.HomeFragment;
import app.category.ProfileFragment;
import app.database.DeviceInfo;

import com.p2p.deviptvp2p.R;
import com.zenvizo.xtreamproiptv.utils.AppSettings;

import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void startOnHome() {
        AppSettings.pageLimit = 0;
        // Android's part: binding reaches the app's own VPN service.
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));
    }

    @Test
    public void aNewUserIsSentToTheLogin() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(new ComponentName(dashboard, M3uLoginActivity.class),
                shadowOf(dashboard).getNextStartedActivity().getComponent());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theTabsShowTheirSections() {
        DeviceInfo.instance.setAccount("http://127.0.0.1:1/", "demo", "secret");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(dashboard.getCurrentFragment() instanceof HomeFragment);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.ll_drawer) instanceof ProfileFragment);

        dashboard.findViewById(R.id.ll_movie).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        assertEquals(1, AppSettings.pageLimit);

        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppSettings.pageLimit);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}

/*
 * Calls AppUpdateChecker.onPostExecute directly with three fetched versions, as if its background
 * work had returned them, and records each callback as "available version". Only a version that
 * differs from the installed one counts as an update.
 */
package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the checker reports for the version it read; the store page itself is not reached. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {

    @Test
    public void onlyAVersionOtherThanTheInstalledOneIsAnUpdate() throws Exception {
        List<String> reported = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionName comes from Robolectric's package manager, so the expected
        // strings follow whatever the build declares instead of hard-coding it.
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        AppUpdateChecker checker = new AppUpdateChecker(app, (available, version) -> reported.add(available + " " + version));
        checker.onPostExecute("1.3");
        checker.onPostExecute(installed);
        // A null result is reported as no update, with the installed version passed in its place.
        checker.onPostExecute(null);
        assertEquals(Arrays.asList("true 1.3", "false " + installed, "false " + installed), reported);
    }
}

package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;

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
    public void onlyAVersionOtherThanTheAppsIsAnUpdate() {
        List<String> reported = new ArrayList<>();
        AppUpdateChecker checker = new AppUpdateChecker(RuntimeEnvironment.getApplication(),
                (available, version) -> reported.add(available + " " + version));
        checker.onPostExecute("1.3");
        checker.onPostExecute("1.2");
        checker.onPostExecute(null);
        assertEquals(Arrays.asList("true 1.3", "false 1.2", "false 1.2"), reported);
    }
}

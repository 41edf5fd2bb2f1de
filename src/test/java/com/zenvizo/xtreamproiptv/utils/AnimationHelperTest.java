/*
 * Checks where AnimationHelper.pulseWithRepeat leaves a view's scale once its animation has played
 * out: with a repeat count of 0 the view stays at 1.2, and with a count of 1 it is back at 1.
 */
package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnimationHelperTest {

    @Test
    public void aPulseEndsEnlargedOnAnEvenRepeatCountAndBackOnAnOddOne() {
        View even = new View(RuntimeEnvironment.getApplication());
        View odd = new View(RuntimeEnvironment.getApplication());
        AnimationHelper.INSTANCE.pulseWithRepeat(even, 0, 100);
        AnimationHelper.INSTANCE.pulseWithRepeat(odd, 1, 100);
        // This runs the main looper's queued work over one second of clock time, so both pulses,
        // including the one repeat, have finished before the scales are read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(1.2f, even.getScaleX(), 0.001f);
        assertEquals(1f, odd.getScaleY(), 0.001f);
    }
}

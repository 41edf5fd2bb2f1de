package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    private static String shown() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void eachCallShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils toasts = ToastUtils.INSTANCE;

        toasts.showSuccessToast(RuntimeEnvironment.getApplication(), "saved");
        assertEquals("saved", shown());
        toasts.showErrorToast(activity, "failed");
        assertEquals("failed", shown());
        toasts.showWarningToast(activity, "careful");
        assertEquals("careful", shown());
        toasts.showWarningToastApp("app warning");
        assertEquals("app warning", shown());
        toasts.showSuccessToastApp("app success");
        assertEquals("app success", shown());
        toasts.showNoInternetToast();
        assertEquals("Please Check Your Internet Connection", shown());
        toasts.showWarningOnUiThread(activity, "from a worker");
        assertEquals("from a worker", shown());
        toasts.showSuccessOnUiThread(activity, "done elsewhere");
        assertEquals("done elsewhere", shown());
    }

    @Test
    public void aNullActivityDropsTheMessage() {
        ToastUtils.INSTANCE.showWarningToastApp("before");
        ToastUtils.INSTANCE.showWarningOnUiThread(null, "dropped");
        ToastUtils.INSTANCE.showSuccessOnUiThread(null, "dropped too");
        assertEquals("before", shown());
    }
}

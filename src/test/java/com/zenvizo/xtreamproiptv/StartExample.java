/*
 * Boots the app under Robolectric, routes the app's VPN service binding to a real service
 * instance, then builds DashboardActivity with the package's launch intent and, if that screen
 * starts another activity, builds that one as well. Each screen goes through show, which settles
 * the main looper, lays the window out at a fixed 720 by 1280, prints its visible texts depth
 * first through printTexts and writes the drawn window to a PNG.
 */
package com.zenvizo.xtreamproiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvizo.xtreamproiptv.activities.DashboardActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start example, not a test: boots the app under Robolectric, launches its launcher
 * and prints what each screen shows (its texts, and a PNG of it under target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The host's part: binding reaches the app's own VPN service, as Android would.
        Application app = RuntimeEnvironment.getApplication();
        // Registers, for bindService calls naming OpenVPNService, the binder that a freshly
        // created service returns from onBind for the START_SERVICE action, so the app's binding
        // reaches a live service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                Robolectric.buildService(OpenVPNService.class).create().get()
                        .onBind(new Intent(OpenVPNService.START_SERVICE)));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent only becomes DashboardActivity's starting intent, since the class is
        // fixed here. setup() drives the activity through create, start and resume before the
        // screen is shown.
        Activity screen = Robolectric.buildActivity(DashboardActivity.class, launcher).setup().get();
        show(screen, "target/start-launcher.png");
        // A new user has no account: the launcher's login gate opens the login screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // The started intent names its target as a string, so the class is loaded and narrowed
            // to Activity before Robolectric can build it. asSubclass throws ClassCastException
            // for any other class.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, next).setup().get(), "target/start-next.png");
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        // Idling first lets work the screen posted to the main looper run, so the texts and
        // picture show the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs and matching layout bounds give the window the same size as the bitmap
        // below, so the whole window lands in the picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compress throws. The directory in the path
        // must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE returns before its children are visited, so a hidden or gone
        // section prints nothing at all.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. String.valueOf turns a null hint into the
            // string "null", which the next check drops together with empty strings. For example,
            // an EditText with neither text nor hint prints nothing, and a text that reads exactly
            // null is dropped too.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.isEmpty() && !shown.equals("null")) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

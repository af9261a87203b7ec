/*
 * Drives a cold start in Robolectric and records what the user would see. It may sign in through
 * TestBackend, then builds InitialActivity and pumps the main looper until a real next screen is
 * captured, answering a permission request on the way. It then builds that screen from the
 * captured intent, pumps again and snapshots it. show prints the visible text gathered by the
 * recursive collect and renders the decor view to a file.
 */
package com.calnotix.dangjib.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.common.InitialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): launches the app as a phone would — the Application, then the launcher activity with a
 * MAIN/LAUNCHER intent — follows it to the next screen, prints each screen's visible text and writes a PNG of each
 * under target/. -Dprovider=HC|MC|MO|WA starts as that seeded provider, signed in before; without it nobody is.
 * Not part of the test suite (no *Test name); run by start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty default means no sign-in. Any other value goes to loginAs, which throws an
        // AssertionError unless the configure reply names that category.
        String provider = System.getProperty("provider", "");
        if (!provider.isEmpty()) TestBackend.loginAs(provider);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), InitialActivity.class.getName());
        Activity first = Robolectric.buildActivity(InitialActivity.class, launcher).setup().get();
        Intent next = null;
        int i = 0;
        // The loop runs at most 300 rounds of 100 ms of looper time plus 50 ms of real sleep,
        // about 45 s of wall clock. It stops after the round that captures an intent carrying a
        // component.
        for (; i < 300 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Round 10 is the eleventh pass, about 1.1 s of looper time, so the splash is captured
            // before it usually hands over.
            if (i == 10) show(first, 1); // the splash, a second in
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A started intent without a component is taken as the system permission request. Its
            // permissions are granted in the shadow application. The result is sent back with a
            // fresh int array whose zeros equal PERMISSION_GRANTED for every entry.
            if (next != null && next.getComponent() == null) { // the permission dialog: the user allows
                ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                System.out.println("allowed: " + String.join(", ", asked.requestedPermissions));
                first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                // Reset so the loop keeps waiting for the real next screen.
                next = null;
            }
            Thread.sleep(50);
        }
        // i is incremented after the pass that finds the intent. A find at round 9 or earlier
        // therefore leaves i at 10 or less, and the splash, never shown inside the loop, is shown
        // here. A find at round 10 leaves i at 11, which avoids a second snapshot.
        if (i <= 10) show(first, 1);
        if (next == null) throw new AssertionError("InitialActivity started no next screen");
        System.out.println("next screen: " + next.getComponent().getClassName() + " " + next.getExtras());
        // The class is loaded by name from the intent's component, so any target activity can be
        // built. asSubclass throws ClassCastException if the target is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> second = Robolectric.buildActivity(type, next).setup();
        // A fixed 30 rounds, about 3 s of looper time, let the second screen finish loading before
        // its snapshot.
        for (int k = 0; k < 30; k++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        show(second.get(), 2);
    }

    private static void show(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("---- screen " + n + ": " + activity.getClass().getName() + "\n" + text + "----");
        // Falls back to 1080x1920 when layout has not given the decor view a size, since
        // createBitmap rejects zero dimensions.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name joins the screen number and the simple class name. The target directory must
        // already exist, or FileOutputStream throws.
        File png = new File("target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder text) {
        // isShown also checks ancestors, and returning here skips the whole subtree of a hidden
        // view.
        if (!view.isShown()) return;
        // Any non-empty TextView counts, buttons included since they extend TextView. A WebView
        // contributes only the last URL it was asked to load.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            text.append("[web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
        }
        // Depth-first in child index order, so the printout follows the layout's nesting.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}

/*
 * Follows the app from its launcher activity through at most three screens under Robolectric,
 * printing each screen's class, its data URI and, for Weex screens, the bundle URL or template it
 * rendered. After setting up each activity it runs the main looper for up to eight seconds,
 * waiting for that activity to start another one, which becomes the next screen. When no activity
 * is started within that time the loop ends.
 */
package com.solmera.nuoya;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user opens it, with Robolectric as the host: the launcher activity from the
 * manifest, then each screen it opens. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops after three screens or as soon as no next intent turned up.
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            // The class named in the intent is loaded by reflection and must be an Activity; setup
            // takes it through create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + activity.getClass().getSimpleName()
                    + (intent.getData() == null ? "" : " with " + intent.getData()));
            if (activity instanceof AbstractWeexActivity) {
                WXSDKInstance weex = ((AbstractWeexActivity) activity).getWeexInstance();
                // A bundle URL wins; otherwise the trimmed inline template is printed, or "none"
                // when neither is set.
                System.out.println("  page rendered: " + (weex.getBundleUrl() != null ? weex.getBundleUrl()
                        : weex.getTemplate() == null ? "none" : weex.getTemplate().trim()));
            }
            // Clearing the intent first lets the wait loop tell a newly started activity apart
            // from the one just shown.
            intent = null;
            long end = System.currentTimeMillis() + 8000;
            while (intent == null && System.currentTimeMillis() < end) {
                // Idling runs the posted work through which the screen may start its next
                // activity; the 50 ms sleep gives background threads time between checks.
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            System.out.println("  finished: " + activity.isFinishing());
        }
    }
}

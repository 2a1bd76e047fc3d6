/*
 * Boots the app on Robolectric through Device.start and reads the launcher activity from the
 * package manager's launch intent for the app's own package. It then builds that activity through
 * its full start-up lifecycle with the same intent, runs the main looper's pending work, and
 * prints the visible view tree depth first.
 */
package net.seltara.smartsuite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on Robolectric as a device would, with the launcher activity of the manifest,
 * and prints what its screen shows. Not a test: README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = Device.start();
        // The manifest must declare a launcher activity; its class name is then loaded and checked
        // to be an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted to the main thread during start-up, so views filled in by such work are
        // printed with their contents.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks depth first. A view that is INVISIBLE or GONE is skipped with all its children. Text
     * views, including their subclasses, print their text, or else their hint in brackets (an
     * empty field with hint Name prints "[Name]"), or else nothing after the colon. Other leaves
     * print only their class, and groups print nothing themselves.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

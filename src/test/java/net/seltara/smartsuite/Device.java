package net.seltara.smartsuite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.seltara.smartsuite.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * What a test or the start needs of a device: its id and network, the stand-in web services, and a wait for the app's
 * background tasks.
 */
public class Device {

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an id; the app encrypts its stored session with it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7d3c9b2f4e60");
        // Its networks have the type names a device gives them.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName",
                    network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        StandInServer.start();
        return app;
    }

    /**
     * Runs the main looper until the activity starts another one, and returns that intent.
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        return nextStarted(activity, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The same, but gives null as soon as a dialog other than the given one shows instead.
     */
    public static Intent nextStarted(Activity activity, AlertDialog shown) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != shown && !(latest instanceof ProgressDialog)) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Logs in through the login screen and returns the screen the app opens next.
     */
    public static Intent logIn(String domain, String user, String password, boolean savePassword) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_domain_name)).setText(domain);
        ((EditText) activity.findViewById(R.id.edit_username)).setText(user);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbSavePass)).setChecked(savePassword);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.onLoginClick(null);
        return nextStarted(activity, before);
    }

    /** Clicks the view that shows the text, as a user would. */
    public static void click(Activity activity, String text) {
        assertTrue(text, click(activity.getWindow().getDecorView(), text));
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets background tasks finish and their results reach the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

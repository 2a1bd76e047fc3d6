package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.managers.SynchronizationManager;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.rating.SyncStatus;
import net.seltara.smartsuite.response.AppPreferences;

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
        // Each test starts with a new install: the app's database goes with it.
        ReflectionHelpers.setStaticField(ChemDatabase.class, "instance", null);
        StandInServer.start();
        StandInServer.reset();
        return app;
    }

    /**
     * Runs the main looper, and lets background tasks run, until the condition gives a value;
     * null after ten seconds.
     */
    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            try {
                ShadowLooper.idleMainLooper();
            } catch (IllegalStateException e) {
                // Robolectric shares one pending result among the ordered broadcasts queued for a
                // receiver and finishes it twice; the receiver itself has run.
                if (!"Broadcast already finished".equals(e.getMessage())) {
                    throw e;
                }
            }
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The next screen the activity starts. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Taps a row of the list and gives the screen that opens. */
    public static Intent tap(Activity activity, ListView list, int position) throws InterruptedException {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return nextStarted(activity);
    }

    /** The class name of the screen the intent opens. */
    public static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Answers the dialog showing with its positive button. */
    public static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the next dialog other than the one given and progress dialogs. */
    public static String nextMessage(AlertDialog shown) throws InterruptedException {
        AlertDialog dialog = waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != shown && !(latest instanceof ProgressDialog) ? latest : null;
        });
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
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
        // The next screen, or null when a message shows instead.
        Optional<Intent> next = waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null ? Optional.of(started)
                    : latest != before && !(latest instanceof ProgressDialog) ? Optional.<Intent>empty() : null;
        });
        return next == null ? null : next.orElse(null);
    }

    /**
     * Logs in as jsmith, who may use every mode, picks the mode and synchronizes the tables.
     */
    public static Application withData(AppMode mode) throws Exception {
        Application app = start();
        logIn("acme", "jsmith", "Secret-1", false);
        AppPreferences.setMode(app, mode);
        SynchronizationManager service = Robolectric.buildService(SynchronizationManager.class).create().get();
        service.onStartCommand(new Intent(app, SynchronizationManager.class), 0, 1);
        assertEquals(SyncStatus.Complete, waitFor(() -> service.getStatus() == SyncStatus.Syncing ? null : service.getStatus()));
        return app;
    }

    /** Every text the view and its children show. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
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

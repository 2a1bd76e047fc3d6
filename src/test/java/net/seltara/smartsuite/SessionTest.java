/*
 * Drives log-in, log-out, mode selection and the main menu under Robolectric, with each test
 * starting from Device.start in setUp. State passes between screens through AppPreferences and the
 * default shared preferences. A stored token and mode send LoginActivity straight to MainActivity,
 * logging out clears both, and a saved password then leads back through ModeSelectorActivity.
 * Started activities are read from Robolectric shadows and compared by class name through
 * Device.screen.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.seltara.smartsuite.activities.ChemicalsListActivity;
import net.seltara.smartsuite.activities.FoldersListActivity;
import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.activities.MainActivity;
import net.seltara.smartsuite.activities.ModeSelectorActivity;
import net.seltara.smartsuite.activities.SettingActivity;
import net.seltara.smartsuite.activities.SynchronizeActivity;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starting with a stored session, automatic log-in, log-out (J3), choosing the mode (J6) and the
 * main menu (J7).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * The application from Device.start, used to read and write preferences in each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.start();
    }

    @Test
    public void storedSessionOpensMainAndSavedPasswordLogsInAgain() throws Exception {
        // The true flag here, against false in the other tests, is what leaves a stored password
        // for the automatic log-in later in this test. With a mode set too, LoginActivity skips to
        // MainActivity and finishes itself.
        Device.logIn("acme", "jsmith", "Secret-1", true);
        AppPreferences.setMode(app, AppMode.Cobra);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Device.screen(shadowOf(login).getNextStartedActivity()));
        assertTrue(login.isFinishing());

        // Logging out clears the session and shows the login screen, which does not log in again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Device.click finds the button by its visible label.
        Device.click(main, "Log out");
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), Device.screen(toLogin));
        assertNull(AppPreferences.getToken(app));
        assertNull(AppPreferences.getMode(app));
        // Opened with the log-out intent and then settled, the login screen starts nothing, even
        // though a password stays stored.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Device.settle();
        assertNull(shadowOf(again).getNextStartedActivity());

        // Started as usual, the saved password, stored encrypted, logs in by itself; the mode is
        // chosen again.
        assertNotEquals("Secret-1", PreferenceManager.getDefaultSharedPreferences(app).getString("PASSWORD", null));
        // Opened without that intent, the login screen logs in by itself and gets a new token.
        // Because log-out cleared the mode, it goes to ModeSelectorActivity, not MainActivity.
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ModeSelectorActivity.class.getName(), Device.screen(Device.nextStarted(auto)));
        assertNotNull(AppPreferences.getToken(app));
    }

    @Test
    public void modeSelectorEnablesAllowedModesAndSavesThePick() throws Exception {
        // Of the five mode buttons checked, only SDS is enabled for this user.
        Device.logIn("acme", "sds.reader", "Secret-2", false);
        ModeSelectorActivity selector = Robolectric.buildActivity(ModeSelectorActivity.class).setup().get();
        assertTrue(selector.findViewById(R.id.radio_button_sds).isEnabled());
        for (int id : new int[]{R.id.radio_button_ini, R.id.radio_button_cobra, R.id.radio_button_er, R.id.radio_button_v}) {
            assertFalse(selector.findViewById(id).isEnabled());
        }
        ((RadioButton) selector.findViewById(R.id.radio_button_sds)).performClick();
        // getMode reads the pick back as SDS, while the raw MODE string is not the plain name, so
        // the stored form differs from the enum name.
        assertEquals(AppMode.SDS, AppPreferences.getMode(app));
        assertNotEquals("SDS", AppPreferences.getPrefs(app).getString("MODE", null));
        assertEquals(MainActivity.class.getName(), Device.screen(shadowOf(selector).getNextStartedActivity()));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void mainMenuShowsModeAndOpensScreens() throws Exception {
        Device.logIn("acme", "jsmith", "Secret-1", false);
        AppPreferences.setMode(app, AppMode.INI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets work posted during setup run before the menu and dialog are
        // read.
        ShadowLooper.idleMainLooper();
        // The menu is taken from the activity's private optionsMenu field by reflection. The mode
        // item must show the INI title and icon.
        MenuItem mode = ((Menu) ReflectionHelpers.getField(main, "optionsMenu")).findItem(R.id.menu_mode);
        assertEquals("Smart INI", mode.getTitle().toString());
        assertEquals(R.drawable.ini, shadowOf(mode.getIcon()).getCreatedFromResId());
        // Nothing was synchronized yet, so the menu offers it.
        assertEquals(main.getString(R.string.database_out_of_date_synchronize_now),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Each pair is a button label and the screen it should open, and Folders and Manifest both
        // open FoldersListActivity. The label doubles as the assertion message, so a failure names
        // the button.
        String[][] buttons = {{"Chemicals", ChemicalsListActivity.class.getName()},
                {"Folders", FoldersListActivity.class.getName()}, {"Manifest", FoldersListActivity.class.getName()},
                {"Settings", SettingActivity.class.getName()}, {"Synchronize", SynchronizeActivity.class.getName()}};
        for (String[] button : buttons) {
            Device.click(main, button[0]);
            assertEquals(button[0], button[1], Device.screen(shadowOf(main).getNextStartedActivity()));
        }
    }
}

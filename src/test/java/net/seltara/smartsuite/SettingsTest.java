/*
 * Exercises the settings, documents-language and regulation-list screens, the help screen and the
 * sign-up form under Robolectric. The settings tests log in first and then check preference
 * summaries and which activity each list entry or button starts. The language and regulation
 * screens are judged by what they write to the default shared preferences and what they show when
 * opened again. The sign-up tests cover field checks, the enquiry mail that lands in
 * StandInServer.outbox(), and EnquiryEmailTask's response parser, whose refusal keeps the form
 * open.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.seltara.smartsuite.activities.HelpActivity;
import net.seltara.smartsuite.activities.LanguageSelectorActivity;
import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.activities.ModeSelectorActivity;
import net.seltara.smartsuite.activities.SettingActivity;
import net.seltara.smartsuite.activities.SettingLanguageActivity;
import net.seltara.smartsuite.activities.SignupActivity;
import net.seltara.smartsuite.activities.SynchronizeActivity;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.tasks.EnquiryEmailTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Settings (J23), documents language (J24), regulation lists (J25), help (J4) and sign-up (J5).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowModeViewerAndOpenTheirScreens() throws Exception {
        Application app = Device.start();
        Device.logIn("acme", "jsmith", "Secret-1", false);
        AppPreferences.setMode(app, AppMode.Cobra);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With a Cobra mode stored, the mode entry's summary names it. With no viewer installed,
        // the get_smartpdf entry is enabled and offers to install it.
        assertEquals("Smart Cobra", settings.findPreference("mode").getSummary().toString());
        Preference viewer = settings.findPreference("get_smartpdf");
        assertTrue(viewer.isEnabled());
        assertEquals(settings.getString(R.string.install_smartpdf), viewer.getSummary().toString());

        ListView list = settings.getListView();
        String[] opens = {ModeSelectorActivity.class.getName(), SettingLanguageActivity.class.getName(),
                LanguageSelectorActivity.class.getName()};
        // List positions 0 to 2 open the mode, document-language and regulation-list screens in
        // that order. Position 3 starts a plain ACTION_VIEW intent rather than an app screen.
        for (int i = 0; i < opens.length; i++) {
            shadowOf(list).performItemClick(i);
            assertEquals(opens[i], Device.screen(shadowOf(settings).getNextStartedActivity()));
        }
        shadowOf(list).performItemClick(3);
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        // Synchronize opens its screen and also finishes the settings screen.
        Device.click(settings, "Synchronize");
        assertEquals(SynchronizeActivity.class.getName(), Device.screen(shadowOf(settings).getNextStartedActivity()));
        assertTrue(settings.isFinishing());

        // With the viewer installed the entry says so and is off.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("net.seltara.smartpdfviewer", "net.seltara.smartpdfviewer.OpenFileActivity"));
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(settings.findPreference("get_smartpdf").isEnabled());
        assertEquals(settings.getString(R.string.also_installed), settings.findPreference("get_smartpdf").getSummary().toString());
    }

    @Test
    public void countryFillsLanguagesAndFormatsAndSavesTheChoice() throws Exception {
        Application app = Device.start();
        Device.logIn("acme", "jsmith", "Secret-1", false);
        SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        // Calling the change listener directly acts as a user pick, and it must return true for
        // the value to be stored.
        ListPreference country = (ListPreference) activity.findPreference("country");
        assertEquals(6, country.getEntries().length);
        assertTrue(country.getOnPreferenceChangeListener().onPreferenceChange(country, "New Zealand"));

        // Picking New Zealand stores the country and refills the language list with four
        // languages. The stored language defaults to English, and msdsFormatPref defaults to Local
        // among three msds_format entries.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("New Zealand", prefs.getString("countryPref", null));
        ListPreference language = (ListPreference) activity.findPreference("language");
        assertEquals(List.of("English", "German", "French", "Spanish"), Arrays.asList(Arrays.stream(language.getEntries()).map(String::valueOf).toArray()));
        assertEquals("English", prefs.getString("languagePref", null));
        assertEquals(3, ((ListPreference) activity.findPreference("msds_format")).getEntries().length);
        assertEquals("Local", prefs.getString("msdsFormatPref", null));

        // A later language pick overwrites languagePref, and the reopened screen selects it.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "German"));
        assertEquals("German", prefs.getString("languagePref", null));
        // The stored choice is shown when the screen opens again.
        activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        assertEquals("German", ((ListPreference) activity.findPreference("language")).getValue());
    }

    @Test
    public void regulationListsStoreAndMarkThePick() throws Exception {
        Application app = Device.start();
        LanguageSelectorActivity selector = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        // The regulation lists sit in three action-bar tabs, the second titled Local. Selecting
        // tab 2 shows flipper child 2, so tab and child indices match.
        assertEquals(3, selector.getSupportActionBar().getTabCount());
        assertEquals("Local", selector.getSupportActionBar().getTabAt(1).getText().toString());
        selector.getSupportActionBar().setSelectedNavigationItem(2);
        ViewFlipper flipper = (ViewFlipper) selector.findViewById(R.id.viewFlipper1);
        assertEquals(2, flipper.getDisplayedChild());

        ListView local = (ListView) selector.findViewById(R.id.local_list);
        // Clicking the third local row stores LOCAL_GB under the key country and closes the
        // screen. This is a different key from the countryPref written by the language screen.
        local.performItemClick(null, 2, 2);
        assertEquals("LOCAL_GB", PreferenceManager.getDefaultSharedPreferences(app).getString("country", null));
        assertTrue(selector.isFinishing());

        // Reopened, the screen checks the stored row 2 and shows child 1, the Local list, rather
        // than the tab last viewed.
        selector = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        assertEquals(2, ((ListView) selector.findViewById(R.id.local_list)).getCheckedItemPosition());
        assertEquals(1, ((ViewFlipper) selector.findViewById(R.id.viewFlipper1)).getDisplayedChild());
    }

    @Test
    public void helpShowsTheTextOfItsScreen() throws Exception {
        Device.start();
        // The help button passes the current screen's name, Login here, in HELP_DOCUMENT, and
        // HelpActivity shows the matching help text.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Device.click(login, "Help");
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals("Login", help.getStringExtra("HELP_DOCUMENT"));
        HelpActivity shown = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(Device.texts(shown.getWindow().getDecorView()).contains(shown.getString(R.string.help_login)));

        // The sign-up screen's help opens HelpActivity with the sign-up text in the same way.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        Device.click(signup, "Help");
        help = shadowOf(signup).getNextStartedActivity();
        shown = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertTrue(Device.texts(shown.getWindow().getDecorView()).contains(shown.getString(R.string.help_signup)));
    }

    /**
     * Sets the three fields under test from the arguments and gives company and comment fixed
     * text, so the mailed body can be checked later.
     */
    private static void fill(SignupActivity signup, String name, String email, String phone) {
        ((EditText) signup.findViewById(R.id.signup_name)).setText(name);
        ((EditText) signup.findViewById(R.id.signup_email)).setText(email);
        ((EditText) signup.findViewById(R.id.signup_phone_number)).setText(phone);
        ((EditText) signup.findViewById(R.id.signup_company)).setText("Acme Pty Ltd");
        ((EditText) signup.findViewById(R.id.signup_comment)).setText("Ten users, please");
    }

    /**
     * Returns the error shown on a field, or null when it shows none.
     */
    private static CharSequence error(SignupActivity signup, int id) {
        return ((TextView) signup.findViewById(id)).getError();
    }

    @Test
    public void signupChecksFieldsAndMailsTheEnquiry() throws Exception {
        Device.start();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // An empty form flags name, email and phone at once, so every field is checked rather than
        // stopping at the first failure.
        Device.click(signup, "Send");
        assertEquals(signup.getString(R.string.must_not_be_empty), String.valueOf(error(signup, R.id.signup_name)));
        assertEquals(signup.getString(R.string.email_is_incorrect), String.valueOf(error(signup, R.id.signup_email)));
        assertEquals(signup.getString(R.string.phone_number_is_incorrect), String.valueOf(error(signup, R.id.signup_phone_number)));
        // With a name filled in, its error clears, but a phone number containing letters still
        // fails. While any field fails, nothing is mailed.
        fill(signup, "Jane Doe", "jane@example", "12ab");
        Device.click(signup, "Send");
        assertNull(error(signup, R.id.signup_name));
        assertEquals(signup.getString(R.string.phone_number_is_incorrect), String.valueOf(error(signup, R.id.signup_phone_number)));
        assertTrue(StandInServer.outbox().isEmpty());

        // Valid values send the enquiry, return to LoginActivity and show the success toast. The
        // mail goes to the sales address from the sender's address in its original case, and its
        // body holds the name, company and phone lines in that order.
        fill(signup, "Jane Doe", "Jane.Doe@Example.org", "+61390001234");
        Device.click(signup, "Send");
        Intent next = Device.nextStarted(signup);
        assertEquals(LoginActivity.class.getName(), Device.screen(next));
        assertEquals(signup.getString(R.string.request_send_succesfull), ShadowToast.getTextOfLatestToast());
        Map<String, String> mail = StandInServer.outbox().get(0);
        assertEquals("sales@mail.example", mail.get("destemail"));
        assertEquals("Jane.Doe@Example.org", mail.get("fromemail"));
        assertTrue(mail.get("body"), mail.get("body").contains("Name: Jane Doe\nCompany: Acme Pty Ltd\nPhone number: +61390001234"));
    }

    @Test
    public void mailerErrorAnswerIsARefusal() throws Exception {
        Device.start();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The task is built directly so its parser can be tested apart from the form.
        // ResponseParser is an inner class, so it is created through the task instance.
        EnquiryEmailTask task = new EnquiryEmailTask(signup,
                null, "Jane", "", "123456", "", "jane@example.org");
        EnquiryEmailTask.ResponseParser parser = task.new ResponseParser();
        // ErrorCode 0 counts as accepted. ErrorCode 1, and a plain-text body that is not a
        // MailResponse, both count as refused.
        assertFalse(parser.parseResponse(new ByteArrayInputStream("<MailResponse><ErrorCode>1</ErrorCode></MailResponse>".getBytes())));
        assertTrue(parser.parseResponse(new ByteArrayInputStream("<MailResponse><ErrorCode>0</ErrorCode></MailResponse>".getBytes())));
        assertFalse(parser.parseResponse(new ByteArrayInputStream("User is not authenticated".getBytes())));

        // Refused, the form stays open and says so.
        task.execute();
        // Run for real, the refused task ends with the request_not_send toast, which
        // Device.waitFor waits for, and no screen is started, so the form stays open.
        assertEquals(signup.getString(R.string.request_not_send), Device.waitFor(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(signup).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for LoginActivity and ResponseParser. The screen tests leave the three fields
 * empty or submit them through Device.logIn or the click handlers. They then check the field
 * errors, the alert dialog's message, the screen started next, and what AppPreferences stored. The
 * last test feeds ResponseParser hand-written XML replies to pin down how empty elements parse.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.widget.EditText;

import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.activities.ModeSelectorActivity;
import net.seltara.smartsuite.exceptions.LocalizedException;
import net.seltara.smartsuite.input.DocumentInfo;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.ResponseParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    @Test
    public void emptyFormMarksEveryField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText domain = activity.findViewById(R.id.edit_domain_name);
        EditText user = activity.findViewById(R.id.edit_username);
        EditText password = activity.findViewById(R.id.edit_password);

        // The handler is called directly with a null view while all three fields are still empty.
        activity.onLoginClick(null);

        // The pattern check runs after the empty check, so its message is the one left.
        assertEquals(activity.getString(R.string.domain_regex_error), String.valueOf(domain.getError()));
        assertEquals(activity.getString(R.string.account_regex_error), String.valueOf(user.getError()));
        assertEquals(activity.getString(R.string.password_regex_error), String.valueOf(password.getError()));
    }

    @Test
    public void validLoginStoresSessionAndAsksForMode() throws Exception {
        // The returned intent is the screen started after login. The refused logins below assert
        // it is null.
        Intent next = Device.logIn("acme", "jsmith", "Secret-1", false);
        assertEquals(ModeSelectorActivity.class.getName(), next.getComponent().getClassName());
        Context activity = RuntimeEnvironment.getApplication();
        assertEquals("jsmith", AppPreferences.getUsername(activity));
        assertEquals("acme", AppPreferences.getDomainName(activity));
        assertNotNull(AppPreferences.getToken(activity));
        // The additional token carries per-mode flags, and this account must have the one for
        // Cobra.
        assertTrue(AppPreferences.getAdditionalToken(activity).hasFlagFor(AppMode.Cobra));
    }

    /**
     * Asserts that the refused login started no screen, then returns the latest alert dialog's
     * message.
     */
    private String messageAfterLogIn(String domain, String user, String password) throws Exception {
        assertNull(Device.logIn(domain, user, password, false));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void refusedLoginsShowTheirMessage() throws Exception {
        // Three distinct refusals: a wrong password, an unknown user, and an account without
        // permission. Each comes back as its own dialog text.
        assertEquals("Incorrect user name or password", messageAfterLogIn("acme", "jsmith", "wrong"));
        assertEquals("No such user", messageAfterLogIn("acme", "nobody", "Secret-1"));
        assertEquals("This account has no permission to use SmartSuite", messageAfterLogIn("acme", "visitor", "Secret-3"));
    }

    @Test
    public void freeVersionLogsInTheDemoAccount() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The free version needs no form input. It logs in as demouser, records the user as free
        // and stores a token.
        activity.onFreeVersionClick(null);
        Intent next = Device.nextStarted(activity);
        assertEquals(ModeSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.isFreeUser(activity));
        assertEquals("demouser", AppPreferences.getDomainName(activity));
        assertNotNull(AppPreferences.getToken(activity));
    }

    @Test
    public void emptyReplyElementsStayEmpty() throws Exception {
        // account: an expired password is told by its code, and an empty message stays empty
        DocumentInfo account = ResponseParser.parseAccount("<AuthenticateResponse><ErrorCode>1</ErrorCode>"
                + "<ErrorMessage>Password expired</ErrorMessage><ErrorMessageCode>expiredPassword</ErrorMessageCode></AuthenticateResponse>");
        // The expiry is told by the ErrorMessageCode element, not by the message text.
        assertEquals("expiredPassword", account.errorMessageCode);
        // An ErrorMessage element with no text parses to "" rather than null.
        account = ResponseParser.parseAccount("<AuthenticateResponse><ErrorCode>5</ErrorCode><ErrorMessage></ErrorMessage></AuthenticateResponse>");
        assertEquals("", account.errorMessage);
        // result
        Context context = RuntimeEnvironment.getApplication();
        try {
            // An error code with an empty message throws LocalizedException carrying the generic
            // server_error string.
            ResponseParser.parseResultFlag(context, "<ResultResponse><ErrorCode>1</ErrorCode><ErrorMessage></ErrorMessage></ResultResponse>");
            // Reached only if parseResultFlag did not throw.
            fail();
        } catch (LocalizedException e) {
            assertEquals(context.getString(R.string.server_error), e.getMessage());
        }
        // material fields: an empty value is empty, and an empty rating none
        Material material = ResponseParser.parseMaterials("<Materials><Material><MaterialID>7</MaterialID>"
                + "<FieldName>R_CODE</FieldName><Value></Value><FieldName>HAZRATE</FieldName><Value></Value></Material></Materials>").get(0);
        // FieldName and Value elements follow each other in pairs inside Material. An empty R_CODE
        // value gives "", while an empty HAZRATE gives a null rating.
        assertEquals("", material.rCode);
        assertNull(material.hazardRating);
    }
}

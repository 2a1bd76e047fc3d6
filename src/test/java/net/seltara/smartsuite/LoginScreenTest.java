package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.lang.reflect.Field;

import net.seltara.smartsuite.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void emptyFormMarksEveryField() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        EditText domain = activity.findViewById(R.id.edit_domain_name);
        EditText user = activity.findViewById(R.id.edit_username);
        EditText password = activity.findViewById(R.id.edit_password);

        activity.onLoginClick(null);

        // The pattern check runs after the empty check, so its message is the one left.
        assertEquals(activity.getString(R.string.domain_regex_error), String.valueOf(domain.getError()));
        assertEquals(activity.getString(R.string.account_regex_error), String.valueOf(user.getError()));
        assertEquals(activity.getString(R.string.password_regex_error), String.valueOf(password.getError()));
    }

    @Test
    public void drawableIdsMatchResourceIds() throws Exception {
        Field[] listed = ResourceIds.DrawableIds.class.getDeclaredFields();
        assertEquals(listed.length, R.drawable.class.getDeclaredFields().length);
        for (Field field : listed) {
            assertEquals(field.getName(), field.getInt(null), R.drawable.class.getField(field.getName()).getInt(null));
        }
    }
}

/*
 * Login screen. It either forwards straight to MainActivity when a session and a mode already
 * exist, or shows the form pre-filled from AppPreferences. Pre-filling applies only to non-free
 * users, and when a saved password is present and the "autologin" extra is not false, the login
 * starts at once. attemptLogin checks each field against an emptiness test and a pattern, and only
 * if every check passes does it hand the trimmed domain and username, the untrimmed password and
 * the save flag to LoginManager.startLogin.
 */
package net.seltara.smartsuite.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.regex.Pattern;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.managers.LoginManager;
import net.seltara.smartsuite.response.AppPreferences;

/**
 * The login screen of the app
 * 
 */
public class LoginActivity extends Activity
{

	private EditText domainEdit;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private CheckBox savePasswordCheck;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// check whether we should login immediately or not
		Bundle b = getIntent().getExtras();
		// Auto-login is on unless the starting intent carries "autologin" set to false, as
		// MainActivity's logout does.
		boolean autologin = true;
		if (b != null)
		{
			autologin = b.getBoolean("autologin", true);
		}

		// if we already are logged in, open main app activity instead
		if (LoginManager.isLoggedIn(this) && AppPreferences.getMode(this) != null)
		{
			Intent i = new Intent(LoginActivity.this, MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity instance, and finish
			// takes this screen off the back stack.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		else
		{
			setContentView(R.layout.activity_login);

			// check orientation
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// landscape
				findViewById(R.id.imageview_medium_logo).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.imageview_medium_logo).setVisibility(View.VISIBLE);
			}

			domainEdit = (EditText) findViewById(R.id.edit_domain_name);
			usernameEdit = (EditText) findViewById(R.id.edit_username);
			passwordEdit = (EditText) findViewById(R.id.edit_password);
			savePasswordCheck = (CheckBox) findViewById(R.id.cbSavePass);

			// pre-fill preferences if available
			if (!AppPreferences.isFreeUser(this))
			{
				String d = AppPreferences.getDomainName(this);
				if (d != null)
					domainEdit.setText(d);

				String u = AppPreferences.getUsername(this);
				if (u != null)
					usernameEdit.setText(u);

				// The password is filled in and used for auto-login only when the save-password
				// preference is set.
				if (AppPreferences.getSavePass(this))
				{
					savePasswordCheck.setChecked(true);

					String p = AppPreferences.getPassword(this);
					if (p != null)
					{
						passwordEdit.setText(p);

						// log in automatically if user wishes
						if (autologin)
							attemptLogin();
					}
				}

			}
		}
	}

	public void onSignUpClick(View button)
	{
		startActivity(new Intent(this, SignupActivity.class));
	}

	public void onLoginClick(View button)
	{
		attemptLogin();
	}

	private void attemptLogin()
	{
		// Every check runs even after one fails, so all invalid fields show their errors at the
		// same time.
		boolean ok = true;

		Pattern domain = Pattern.compile("^[A-Za-z0-9-_]+$");
		// The username must start with a letter or digit and have at least one more character from
		// letters, digits, "@", "." or space, so a single character is rejected.
		Pattern account = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9@. ]+$");
		// Because \S is included, this accepts any non-empty string without whitespace.
		Pattern pass = Pattern.compile("^[\\w\\d\\S]+$");

		// check all fields
		if (TextUtils.isEmpty(domainEdit.getText()))
		{
			domainEdit.setError(getString(R.string.must_not_be_empty));
			ok = false;
		}
		// Empty input also fails this pattern, so this later message replaces the empty-field
		// error on the same field.
		if (!domain.matcher(domainEdit.getText().toString().trim()).matches())
		{
			domainEdit.setError(getString(R.string.domain_regex_error));
			ok = false;
		}

		if (TextUtils.isEmpty(usernameEdit.getText()))
		{
			usernameEdit.setError(getString(R.string.must_not_be_empty));
			ok = false;
		}
		if (!account.matcher(usernameEdit.getText().toString().trim()).matches())
		{
			usernameEdit.setError(getString(R.string.account_regex_error));
			ok = false;
		}

		if (TextUtils.isEmpty(passwordEdit.getText()))
		{
			passwordEdit.setError(getString(R.string.must_not_be_empty));
			ok = false;
		}
		// The password is matched without trimming, so a leading or trailing space makes it fail.
		if (!pass.matcher(passwordEdit.getText().toString()).matches())
		{
			passwordEdit.setError(getString(R.string.password_regex_error));
			ok = false;
		}

		// only proceed if everything check out
		if (ok)
		{

			// Only the domain and username are trimmed, which matches how they were validated.
			LoginManager.startLogin(
					LoginActivity.this,
					domainEdit.getText().toString().trim(),
					usernameEdit.getText().toString().trim(),
					passwordEdit.getText().toString(),
					savePasswordCheck.isChecked(),
					false);
		}
	}

	public void onFreeVersionClick(View button)
	{
		loginAsDemo();
	}

	private void loginAsDemo()
	{

		// Fixed demo account, with save-password off and the final flag set to true, unlike the
		// normal login.
		LoginManager.startLogin(
				LoginActivity.this,
				"demouser",
				"Administrator",
				"<demo-password>",
				false,
				true);
	}

	public void onHelpClick(View button)
	{
		Intent i = new Intent(this, HelpActivity.class);
		// HelpActivity reads the "HELP_DOCUMENT" extra to choose which help page to show.
		i.putExtra("HELP_DOCUMENT", "Login");
		startActivity(i);
	}


	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBX_8888);
	}

	// react to changes in screen orientation
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Uses the same rule as onCreate: the medium logo is hidden in landscape and shown
		// otherwise.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// landscape
			findViewById(R.id.imageview_medium_logo).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.imageview_medium_logo).setVisibility(View.VISIBLE);
		}
	}

}

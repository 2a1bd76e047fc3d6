/*
 * Collects a sign-up enquiry from form fields and hands it to EnquiryEmailTask once every check
 * passes. onCreate binds five EditText fields. The send button runs isFormValid, where
 * FormValidator sets or clears an error on each field, and only a fully valid form reaches
 * submitSignup. The logo is hidden in landscape, both when the activity is created and when the
 * configuration changes. The back key opens LoginActivity.
 */
package net.seltara.smartsuite.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.tasks.EnquiryEmailTask;

/**
 * This {@link Activity} receives the data from the user who wishes to signup
 */
public class SignupActivity extends Activity implements OnClickListener{
	
	/**
	 * All five fields are bound in onCreate. Company and comment are sent but never validated, so
	 * they may be empty.
	 */
	private EditText             nameField;
	private EditText             companyField;
	private EditText             phoneField;
	private EditText             commentField;
	private EditText             emailField;	
	
	/**
	 * This runs only when the manifest has the activity handle configuration changes itself;
	 * otherwise the activity is recreated and onCreate applies the same orientation rule.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {	
	    	//If landscape orientation hide the logo
	    	(findViewById(R.id.image_signup_logo)).setVisibility(View.GONE);
	    } else {
	    	//If portrait orientation show the logo
	    	(findViewById(R.id.image_signup_logo)).setVisibility(View.VISIBLE);
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_signup);		  
		// The orientation check is repeated here because onConfigurationChanged does not fire for
		// the first layout.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//If landscape orientation hide the logo
	    	(findViewById(R.id.image_signup_logo)).setVisibility(View.GONE);
	    } else {
	    	//If portrait orientation show the logo
	    	(findViewById(R.id.image_signup_logo)).setVisibility(View.VISIBLE);
	    }
				
		//get the fields
		nameField         = (EditText) findViewById(R.id.signup_name);		
		companyField      = (EditText) findViewById(R.id.signup_company);		
		phoneField        = (EditText) findViewById(R.id.signup_phone_number);		
		commentField      = (EditText) findViewById(R.id.signup_comment);		
		emailField        = (EditText) findViewById(R.id.signup_email);						
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){				
		case R.id.signup_button_send:
			if (isFormValid()) {
				submitSignup();
			}
			break;		
		case R.id.button_help:			
			// The help button only shows a short toast; onHelpClick is the method that opens
			// HelpActivity.
			Toast.makeText(this, getString(R.string.help_screen), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Check the form is valid and as the correct data in the fields
	 * @return true if the form is valid, false if the form is incorrect
	 */
	private boolean isFormValid() {
		final FormValidator formValidator = new FormValidator();
		// every check runs so that each field shows its own error
		boolean isFormValid = formValidator.isNotEmpty(nameField);
		isFormValid = isFormValid & formValidator.isNotEmpty(emailField);
		isFormValid = isFormValid & formValidator.isNotEmpty(phoneField);	
		// With an empty email field, isNotEmpty first sets the empty-field error, and this check
		// then fails too and replaces it, so the field shows the incorrect-email message. The
		// phone field behaves the same way.
		isFormValid = isFormValid & formValidator.isEmailValid(emailField);	
		isFormValid = isFormValid & formValidator.isPhoneValid(phoneField);	
		return isFormValid;
	}	
	
	/**
	 * Pass the data entered in the fields to the enquiry email task
	 */
	private void submitSignup() {
		final String name      = nameField.getText().toString();
		final String company   = companyField.getText().toString();	
		final String phone     = phoneField.getText().toString();		
		final String comment   = commentField.getText().toString();				
		final String email     = emailField.getText().toString();
		
		// Every enquiry goes to this fixed recipient; the user's own address is passed separately
		// as email.
		final String recipient = "sales@mail.example";
		
		final EnquiryEmailTask enquiryEmailTask = new EnquiryEmailTask(SignupActivity.this, recipient,
				name, company, phone, comment, email);
		enquiryEmailTask.execute();
	}
	
	/**
	 * Provide the help text for the {@link SignupActivity}
	 * @param view {@link View} to start the guide to using the signup activity
	 */
	public void onHelpClick(View view){
		final Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("HELP_DOCUMENT", "Signup");
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts LoginActivity instead of going through the superclass handling for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);			
			return false;
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	private class FormValidator {
		public boolean isNotEmpty(final EditText field) {
			boolean isValid = true;
			// TextUtils.isEmpty treats null and zero-length text as empty, so text made only of
			// spaces counts as filled.
			if (TextUtils.isEmpty(field.getText())) {
				field.setError(getString(R.string.must_not_be_empty));
				isValid = false;
			}
			else {
				// Clearing the error removes a message left by an earlier failed send once the
				// field is corrected.
				field.setError(null);
			}
			return isValid;
		}
		
		public boolean isEmailValid(final EditText field) {
			boolean isValid = true;
			final EmailValidator emailValidator = new EmailValidator();
			if (!emailValidator.matches(field.getText().toString())) {
				field.setError(getString(R.string.email_is_incorrect));
				isValid = false;
			}
			else {
				field.setError(null);
			}
			return isValid;
		}
		
		public boolean isPhoneValid(final EditText field) {
			boolean isValid = true;
			final PhoneValidator phoneValidator = new PhoneValidator();
			if (!phoneValidator.matches(field.getText().toString())) {
				field.setError(getString(R.string.phone_number_is_incorrect));
				isValid = false;
			}
			else {
				field.setError(null);
			}
			return isValid;
		}
	}
	
	public class EmailValidator{

		private final Pattern pattern;
		private Matcher matcher;
		
		public EmailValidator(){
			final String EMAIL_PATTERN = 
				"^[a-z0-9!#$%&'*+/=?^_`{|}~-]+" +
				"(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*" +
				"@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+" +
				"[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$";
			pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
			
		}
		
		public boolean matches(final String email){
			// A new validator is created for each check, so the matcher field only ever holds the
			// latest input.
			matcher = pattern.matcher(email);
			return matcher.matches();
		}
	}
	
	public class PhoneValidator{
		private final Pattern pattern;
		private Matcher matcher;
		
		public PhoneValidator(){
			final String PHONE_PATTERN = 
				"[+0-9]{6,20}$";
			pattern = Pattern.compile(PHONE_PATTERN);
		}
		
		public boolean matches(final String phone){
			matcher = pattern.matcher(phone);
			return matcher.matches();
		}
	}
}

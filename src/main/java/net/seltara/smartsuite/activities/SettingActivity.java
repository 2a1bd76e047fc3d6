/*
 * Builds the settings screen from the preferences XML and wires its rows to other screens. The
 * mode row opens ModeSelectorActivity and the documents_language row opens
 * SettingLanguageActivity. The get_smartpdf row checks whether the SmartPDF viewer's
 * OpenFileActivity can be resolved: if it can, the row is disabled and marked installed; if not, a
 * click records PREFS_SMARTPDF_REQUEST and opens the store listing. onResume refreshes the mode
 * summary and repeats the viewer check, so changes made on those other screens appear on return. A
 * PreferenceException during setup sends the user to LoginActivity.
 */
package net.seltara.smartsuite.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;

/**
 * This {@link android.app.Activity} displays and /or configures the settings of the user
 */
public class SettingActivity extends SherlockPreferenceActivity {

	/**
	 * Kept as a field so that onResume can update its summary after ModeSelectorActivity returns.
	 */
	private Preference modePreference;
	private Preference smartPdfPreference;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in effect when the preference
		// views are created.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);		
		setContentView(R.layout.activity_setting);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.settings);
		actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));
		
		modePreference = findPreference("mode");
		modePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {	
			@Override
			public boolean onPreferenceClick(Preference preference) {					
				Intent intent = new Intent(SettingActivity.this, ModeSelectorActivity.class);
				startActivity(intent);
				// Returning false reports the click as not consumed, so the preference's default
				// click handling still runs after the activity starts.
				return false;
			}
		});

		// A PreferenceException anywhere in this block opens LoginActivity and finishes settings,
		// leaving the SmartPDF row in its XML state.
		try {			
			// Captured by the install click listener below, which writes PREFS_SMARTPDF_REQUEST
			// through it.
			final SharedPreferences prefs = AppPreferences.getPrefs(this);
			Preference preference = findPreference("documents_language");
			// The null check lets the preferences XML omit documents_language without a crash.
			if (preference != null) {
				preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(final Preference clickedPreference) {						
						final Intent intent = new Intent(SettingActivity.this, SettingLanguageActivity.class);
						startActivity(intent);												
						return false;
					}
				});
			}
			
			smartPdfPreference = findPreference("get_smartpdf");					
			
			Intent intent = new Intent();
		    // Targets one explicit component of the viewer app; if it can be resolved, the app is
		    // treated as installed.
		    intent.setComponent(new ComponentName("net.seltara.smartpdfviewer", "net.seltara.smartpdfviewer.OpenFileActivity"));
		    boolean isIntentSafe = isActivityAvailable(intent);
			if (isIntentSafe) {
				smartPdfPreference.setEnabled(false);
				smartPdfPreference.setSummary(R.string.also_installed);
			} else {
				smartPdfPreference.setEnabled(true);
				smartPdfPreference.setSummary(getString(R.string.install_smartpdf));
				smartPdfPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						//save the setting
						prefs.edit().putBoolean("PREFS_SMARTPDF_REQUEST", true).commit();
						
						//open the app page in the marketplace
						try {
					        // The market scheme needs a store app to handle it; when none exists,
					        // ActivityNotFoundException falls back to the web address of the same
					        // listing.
					        startActivity(new Intent(Intent.ACTION_VIEW,
					                Uri.parse("market://details?id=net.seltara.smartpdfviewer")));
					    } catch (ActivityNotFoundException anfe) {
					        startActivity(new Intent(Intent.ACTION_VIEW,
					                Uri.parse("http://play.google.com/store/apps/details?id=net.seltara.smartpdfviewer")));
					    }
						return false;
					}						
				});
			}			
		} 
		catch (PreferenceException e) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	/**
	 * Asks PackageManager for activities matching the intent with MATCH_DEFAULT_ONLY; one or more
	 * matches gives true, and an empty list gives false.
	 */
	private boolean isActivityAvailable(Intent intent) {
	    final PackageManager mgr = getPackageManager();
	    List<ResolveInfo> list =
	        mgr.queryIntentActivities(intent,
	                                  PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}	
		
	@Override
	protected void onResume() {		
		super.onResume();		
		// Re-read on every resume so that a mode chosen in ModeSelectorActivity appears as soon as
		// the user comes back.
		final AppMode mode = AppPreferences.getMode(this);
		if (mode != null) {
			switch (mode) {
			case Cobra:
				modePreference.setSummary(R.string.smart_cobra);
				break;
			case ER:
				modePreference.setSummary(R.string.smart_er);
				break;
			case SDS:
				modePreference.setSummary(R.string.smart_sds);	
				break;
		    case INI:
				modePreference.setSummary(R.string.smart_ini);	
				break; 
		    case V:
				modePreference.setSummary(R.string.smart_v);	
				break;					
			}
		}
		else {
			// A null mode means none has been chosen yet.
			modePreference.setSummary(R.string.not_set);
		}
		
		smartPdfPreference = findPreference("get_smartpdf");
		
		Intent intent = new Intent();
	    intent.setComponent(new ComponentName("net.seltara.smartpdfviewer", "net.seltara.smartpdfviewer.OpenFileActivity"));
	    boolean isIntentSafe = isActivityAvailable(intent);
		// Only the installed state is applied here, for example after installing from the store;
		// otherwise the row keeps the state set in onCreate.
		if (isIntentSafe) {
			smartPdfPreference.setEnabled(false);
			smartPdfPreference.setSummary(R.string.also_installed);
		}			
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// The action bar's up button closes settings and returns to whatever screen lies beneath
		// it.
		case android.R.id.home:						
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Starts SynchronizeActivity and finishes settings, so Back from synchronization does not
	 * return here.
	 */
	public void onSynchronizeClick(final View view) {
		final Intent intent = new Intent(this, SynchronizeActivity.class);
		startActivity(intent);		
		finish();
	}
}

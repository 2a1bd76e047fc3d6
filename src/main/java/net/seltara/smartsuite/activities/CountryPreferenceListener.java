/*
 * Reacts to a new country choice by saving it and rebuilding the two lists that depend on it. The
 * country name is turned into an id through ChemDatabase, and SettingLanguageActivity.loadOptions
 * returns that country's language and MSDS format ids. Each id is turned into a display name, and
 * those names fill the language and msds_format list preferences. The first name in each list
 * becomes the selected and saved default, so every country change resets both the language and the
 * format.
 */
package net.seltara.smartsuite.activities;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import net.seltara.smartsuite.database.ChemDatabase;

class CountryPreferenceListener implements OnPreferenceChangeListener {
	final SettingLanguageActivity activity;
	final ChemDatabase database;
	
	CountryPreferenceListener(SettingLanguageActivity activity, ChemDatabase database) {
		this.activity = activity;
		this.database = database;
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// countryPref stores the country's display name, the same text that getCountryId maps to
		// an id below.
		activity.savePreference("countryPref", newValue.toString());
		preference.setSummary(newValue.toString());

		// Each entry in languageOptions.languages is passed to getLanguageName below.
		final SettingLanguageActivity.LanguageOptions languageOptions = SettingLanguageActivity.loadOptions(activity, database.getCountryId(newValue.toString()));
		
		CharSequence[] languageValues = new CharSequence[languageOptions.languages.size()];			
		for (int i = 0; i < languageOptions.languages.size(); i++) {
			languageValues[i] = database.getLanguageName(languageOptions.languages.get(i));											
		}

		ListPreference listPreference = (ListPreference) activity.findPreference("language");		
		listPreference.setEntries(languageValues);
		// The names serve as both labels and stored values, so languagePref ends up holding a
		// display name rather than an id.
		listPreference.setEntryValues(languageValues);				
		// The first language becomes the default, which requires loadOptions to supply at least
		// one language for the chosen country; the format list below needs the same.
		listPreference.setValue(languageValues[0].toString());			
		listPreference.setSummary(languageValues[0].toString());			

		activity.savePreference("languagePref", languageValues[0].toString());

		CharSequence[] formatValues = new CharSequence[languageOptions.msdsFormats.size()];			
		for (int i = 0; i < languageOptions.msdsFormats.size(); i++) {
			formatValues[i] = database.getMsdsFormatName(languageOptions.msdsFormats.get(i));										
		}		

		listPreference = (ListPreference) activity.findPreference("msds_format");		
		listPreference.setEntries(formatValues);
		listPreference.setEntryValues(formatValues);				
		listPreference.setValue(formatValues[0].toString());			
		listPreference.setSummary(formatValues[0].toString());

		activity.savePreference("msdsFormatPref", formatValues[0].toString());
		
		// Returning true lets the preference framework accept newValue as the country preference's
		// own value.
		return true;
	}								
}

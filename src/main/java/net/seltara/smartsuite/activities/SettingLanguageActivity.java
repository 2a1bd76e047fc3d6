package net.seltara.smartsuite.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.database.ChemDatabase;

/**
 * Documents language: the country, language and MSDS format that documents are requested in,
 * saved as countryPref, languagePref and msdsFormatPref.
 */
public class SettingLanguageActivity extends SherlockPreferenceActivity {

	/**
	 * The language ids (languages) and MSDS format ids (msdsFormats) offered for a country.
	 */
	public class LanguageOptions {
		List<String> languages;
		List<String> msdsFormats;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.language_preferences);

		ChemDatabase database = ChemDatabase.getInstance(this);
		CharSequence[] countries = database.getColumn("COUNTRIES", "NAME").toArray(new CharSequence[0]);
		ListPreference country = (ListPreference) findPreference("country");
		country.setEntries(countries);
		country.setEntryValues(countries);
		CountryPreferenceListener listener = new CountryPreferenceListener(this, database);
		country.setOnPreferenceChangeListener(listener);

		// Filling the lists for the stored country picks their first entries, so the stored
		// language and format are read before and put back after.
		String language = getPreference("languagePref");
		String format = getPreference("msdsFormatPref");
		String countryName = getPreference("countryPref");
		listener.onPreferenceChange(country, countryName != null ? countryName : "Australia");
		country.setValue(countryName);
		bindList("language", "languagePref", language);
		bindList("msds_format", "msdsFormatPref", format);
	}

	private void bindList(String key, final String prefName, String stored) {
		ListPreference list = (ListPreference) findPreference(key);
		if (stored != null) {
			list.setValue(stored);
			list.setSummary(stored);
			savePreference(prefName, stored);
		}
		list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				savePreference(prefName, newValue.toString());
				preference.setSummary(newValue.toString());
				return true;
			}
		});
	}

	private String getPreference(String name) {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(name, null);
	}

	void savePreference(String name, String value) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(name, value).commit();
	}

	/**
	 * The tables do not tie languages or formats to a country, so a known country offers all of
	 * them and an unknown one (id 0) none.
	 */
	static LanguageOptions loadOptions(SettingLanguageActivity activity, int countryId) {
		ChemDatabase database = ChemDatabase.getInstance(activity);
		List<String> languages = new ArrayList<String>();
		List<String> formats = new ArrayList<String>();
		if (countryId != 0) {
			languages = database.getColumn("LANGUAGES", "ID");
			formats = database.getColumn("MSDS_FORMATS", "ID");
		}
		return new SettingLanguageOptions(activity, languages, formats);
	}
}

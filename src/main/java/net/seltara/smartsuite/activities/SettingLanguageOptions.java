package net.seltara.smartsuite.activities;

import java.util.List;

class SettingLanguageOptions extends SettingLanguageActivity.LanguageOptions {
	final SettingLanguageActivity owner;
	final List countryItems;
	final List formatItems;
	
	SettingLanguageOptions(SettingLanguageActivity owner, List countries, List formats) {
		// LanguageOptions is an inner class of SettingLanguageActivity, so its constructor must be
		// called through an enclosing instance.
		owner.super();
		this.owner = owner;
		this.countryItems = countries;
		this.formatItems = formats;
		this.countries = countryItems;
		this.msdsFormats = formatItems;
	}
}

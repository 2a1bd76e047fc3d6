/*
 * Passes the given language and format lists into the inherited languages and msdsFormats fields
 * and also keeps them as its own fields.
 */
package net.seltara.smartsuite.activities;

import java.util.List;

class SettingLanguageOptions extends SettingLanguageActivity.LanguageOptions {
	final SettingLanguageActivity owner;
	final List languageItems;
	final List formatItems;
	
	SettingLanguageOptions(SettingLanguageActivity owner, List languages, List formats) {
		// LanguageOptions is an inner class of SettingLanguageActivity, so its constructor needs
		// the owner as the enclosing instance.
		owner.super();
		this.owner = owner;
		this.languageItems = languages;
		this.formatItems = formats;
		this.languages = languageItems;
		this.msdsFormats = formatItems;
	}
}

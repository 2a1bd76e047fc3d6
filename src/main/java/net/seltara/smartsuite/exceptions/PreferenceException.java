/*
 * Unchecked exception that AppPreferences throws when no username is stored.
 */
package net.seltara.smartsuite.exceptions;

public class PreferenceException extends RuntimeException {
	public PreferenceException(String text) {
		super(text);
	}
}

package net.seltara.smartsuite.exceptions;

public class PreferenceException extends Exception {
	public PreferenceException(String text) {
		super(text);
	}
}

/*
 * Builds an exception message by looking up a string resource through the given Context,
 * optionally followed by extra text appended as given.
 */
package net.seltara.smartsuite.exceptions;

import android.content.Context;

public class LocalizedException extends Exception {
	public LocalizedException(Context context, int messageId, String additional) {
		super(context.getString(messageId) + additional);
	}
    public LocalizedException(Context context, int messageId) {
        super(context.getString(messageId));
    }
}

/*
 * Builds AlertDialogs from string resources with a title, message and cancelable flag.
 * showConfirmDialog offers OK and Cancel and keeps no reference to the dialog, while
 * createConfirmDialog offers only OK and returns the shown dialog so the caller can dismiss it.
 */
package net.seltara.smartsuite.response;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;

import net.seltara.smartsuite.R;

public class DialogHelper {
	private static Builder buildDialog(Context context, CharSequence title, CharSequence message, boolean isCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setCancelable(isCancelable);
	    return builder;
	}
	
	private static Builder buildDialogFromResources(Context context, int title, int message, boolean isCancelable) {
		// A title id of 0 gives an empty title; the message id gets no such check and has to name
		// a real resource.
		return buildDialog(context, (title != 0) ? context.getText(title) : "", context.getText(message), isCancelable);
	}

	public static void showConfirmDialog(Context context, int title, int message, boolean isCancelable, final Runnable onConfirm) {
		Builder builder = buildDialogFromResources(context, title, message, isCancelable);
		// onConfirm runs on the click, and the dialog then dismisses itself as Android does for
		// button presses.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	onConfirm.run();
	        }
		});
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	             // cancel rather than dismiss, so any cancel listener the dialog has is notified.
	             dialog.cancel();
	        }
	    });
	    builder.create().show();
	}
	
	/**
	 * With no negative button, the back key closes this dialog only when isCancelable is true.
	 */
	public static AlertDialog createConfirmDialog(Context context, int title, int message, boolean isCancelable, final Runnable onConfirm) {
		Builder builder = buildDialogFromResources(context, title, message, isCancelable);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	onConfirm.run();
	        }
		});
		AlertDialog dialog = builder.create();
	    dialog.show();
	    return dialog;
	}
}

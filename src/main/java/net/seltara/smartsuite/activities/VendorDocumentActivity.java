/*
 * Fetches a vendor document and opens it in an outside viewer chosen by format. onCreate hands the
 * URL and file name from the intent to VendorDocumentLoaderTask. onResult opens HTML, RTF and text
 * files at once and passes gzipped ones to UnpackTask, which unpacks them in private storage and
 * reports the new path to onText for the same format-based opening. A null file name or path, or a
 * NOT_AVAILABLE format, replaces the screen with the product_not_complete layout. Each viewer
 * intent carries a DocumentProvider URI and a MIME type, and a toast appears when no app can show
 * it.
 */
package net.seltara.smartsuite.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.DocumentProvider;
import net.seltara.smartsuite.R;
import net.seltara.smartsuite.callbacks.ResultListener;
import net.seltara.smartsuite.callbacks.TextListener;
import net.seltara.smartsuite.input.FileEntry;
import net.seltara.smartsuite.rating.FileFormat;
import net.seltara.smartsuite.tasks.VendorDocumentLoaderTask;

/**
 * Activity that loads a vendor document and opens it in an external viewer
 * chosen by its format.
 */
public class VendorDocumentActivity extends Activity implements ResultListener,
		TextListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDocument();
	}

	@Override
	public void onText(String path) {
		if (path != null) {
			File f = new File(path);
			// Paths from UnpackTask have lost the .gz extension, so only the plain formats are
			// handled here.
			FileFormat fmt = FileEntry.detectFormat(path);
			switch (fmt) {
			case HTML:
				openHtmlFile(f);
				break;
			case RTF:
				openRtfFile(f);
				break;
			case TXT:
				openTextFile(f);
				break;
			}
		} else
			setContentView(R.layout.product_not_complete);
	}

	/**
	 * Unpacks a gzipped document from private storage and reports the path of
	 * the unpacked file.
	 */
	public class UnpackTask extends
			AsyncTask<String, Void, String> {

		private final Context context;
		private final TextListener listener;
		private ProgressDialog progressDialog;

		public UnpackTask(Context context, TextListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user waits until notifyLoaded or
			// onCancelled dismisses it.
			progressDialog = ProgressDialog.show(context, null,
					getString(R.string.loading), true, false);
		}

		@Override
		protected String doInBackground(String... urls) {
			return loadFile(urls);
		}

		protected String loadFile(String... urls) {
			// Only the first argument is used; it must be a file name inside this app's private
			// files directory, since openFileInput reads it.
			return extractFile(urls[0]);
		}

		@Override
		protected void onPostExecute(String input) {
			notifyLoaded(input);
		}

		protected void notifyLoaded(String content) {
			super.onPostExecute(content);
			// The listener runs before the dialog is dismissed; any exception from dismissing is
			// ignored.
			listener.onText(content);
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception e) {
				}
			}
		}

		private String extractFile(String zippedFileName) {
			String unzippedFileName = gunzipToFile(zippedFileName);
			// The gzipped file is deleted whether or not unpacking succeeded.
			context.deleteFile(zippedFileName);
			if (unzippedFileName == null)
				return null;
			else
				return context.getFileStreamPath(unzippedFileName)
						.getAbsolutePath();
		}

		private String gunzipToFile(String gzFileName) {
			// The output name drops the last extension, e.g. "msds_spec.html.gz" becomes
			// "msds_spec.html".
			String outFile = gzFileName.substring(0, gzFileName.lastIndexOf('.'));
			if (!context.getFileStreamPath(outFile).exists()) {
				try {
					FileInputStream fis = context.openFileInput(gzFileName);
					GZIPInputStream gistream = new GZIPInputStream(fis);
					FileOutputStream fbos = context.openFileOutput(outFile,
							Context.MODE_PRIVATE);
					int b;
					// Copies one byte per read until the stream reports end of data.
					while ((b = gistream.read()) != -1) {
						fbos.write(b);
					}
					fbos.close();
					gistream.close();
					return outFile;
				} catch (IOException e) {
					// On a read or write failure the error is logged and null is returned, which
					// onText turns into the not-complete layout.
					AppLog.error("VendorDocumentLoaderTask", "Error: " + e);
				}
			} else {
				// Unpacked at an earlier view.
				return outFile;
			}
			return null;
		}
	}

	public void loadDocument() {
		Bundle extras = getIntent().getExtras();
		VendorDocumentLoaderTask vendorLoaderTask = new VendorDocumentLoaderTask(
				this, this);

		if (extras != null) {
			String vendorUrl = extras.getString("VENDOR_URL");
			String vendorUrlFileName = extras.getString("VENDOR_FILE_NAME");

			// Without both extras nothing is loaded and the activity shows no content.
			if (vendorUrl == null || vendorUrlFileName == null)
				return;

			vendorLoaderTask.execute(vendorUrl, vendorUrlFileName);
		}
	}

	public void openTextFile(File f) {
		Uri u = DocumentProvider.uriOf(f);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(u, "text/plain");

		// setFlags replaces all flags, leaving CLEAR_TOP as the only one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_application_available_to_view_txt,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void openHtmlFile(File f) {
		Uri u = DocumentProvider.uriOf(f);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(u, "text/html");

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,
					R.string.no_application_available_to_view_html,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void openRtfFile(File f) {
		Uri u = DocumentProvider.uriOf(f);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(u, "text/rtf");

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,
					R.string.no_application_available_to_view_rtf,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResult(String fileName, String link, FileFormat fmt) {
		// The fmt argument only decides whether anything is opened; the switch uses the format
		// detected from the name.
		if (fileName != null && fmt != FileFormat.NOT_AVAILABLE) {
			File f = new File(fileName);
			FileFormat fileFormat = FileEntry.detectFormat(fileName);
			switch (fileFormat) {
			case HTML:
				openHtmlFile(f);
				break;
			case RTF:
				openRtfFile(f);
				break;
			case TXT:
				openTextFile(f);
				break;
			case HTMLgz:
			case RTFgz:
			case TXTgz:
				// Only the name is passed, so the gzipped file must sit in the private files
				// directory that UnpackTask reads from.
				new UnpackTask(VendorDocumentActivity.this, this)
						.execute(f.getName());
			}
		} else
			setContentView(R.layout.product_not_complete);
		return;

	}
}

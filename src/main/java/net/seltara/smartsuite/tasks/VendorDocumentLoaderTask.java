/*
 * Fetches a vendor file into app-private storage, or reuses a copy already saved there, and
 * reports its absolute path to a ResultListener. execute takes a source URL and a target file
 * name. locateFile checks the cache first, then downloads with the stored login token as a cookie.
 * A non-null path is reported as PDF. A null path, which covers download errors and error replies
 * from the service, is reported as NOT_AVAILABLE with an empty path.
 */
package net.seltara.smartsuite.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.rating.FileFormat;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.FileEntry;
import net.seltara.smartsuite.callbacks.ResultListener;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.NetworkHelper;

import org.apache.http.util.ByteArrayBuffer;

@SuppressWarnings("unchecked")
public class VendorDocumentLoaderTask extends AsyncTask {

	private final Context context;
	private final ResultListener callback;
	private ProgressDialog progressDialog;

	public VendorDocumentLoaderTask(final Context context, final ResultListener callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (NetworkHelper.isNetworkAvailable(context)) {
			progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
		} else {
			Toast.makeText(context, R.string.internet_connection_unavailable, Toast.LENGTH_LONG).show();
			cancel(true);
		}
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		// execute(url, fileName) hands its arguments over as an Object[]
		return loadFile(Arrays.copyOf(params, params.length, String[].class));
	}

	protected void onPostExecute(final Object result) {
		handleResult((String) result);
	}

	protected String loadFile(final String... params) {
		return fetchPath(params[0], params[1]);
	}

	protected void handleResult(final String result) {
		super.onPostExecute(result);

		if (result != null) {
			callback.onResult(result, null, FileFormat.PDF);
		} else {
			// Sends an empty string rather than null as the path when no file is available.
			callback.onResult("", null, FileFormat.NOT_AVAILABLE);
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (final Exception ignored) {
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
			} catch (final Exception ignored) {
			}
		}
	}

	private String fetchPath(final String source, final String targetFile) {

		final File file = locateFile(source, targetFile);

		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * For the compressed formats, the decompressed name is tried first. For example,
	 * "sheet.html.gz" checks "sheet.html", and if that file exists it is returned. Otherwise
	 * control falls through to the default case, which looks for the file under its own name and
	 * downloads it only when missing.
	 */
	private File locateFile(final String source, final String targetFile) {
		File file;

		switch (FileEntry.detectFormat(targetFile)) {
			case HTMLgz:
			case RTFgz:
			case TXTgz:
				file = context.getFileStreamPath(targetFile.substring(0, targetFile.lastIndexOf('.')));
				if (file.exists()) {
					break;
				}
			default:
				file = context.getFileStreamPath(targetFile);
				if (!file.exists()) {
					try {
						final URL url = new URL(source.replace(" ", "%20"));

						AppLog.debug("!", "URL: " + source);

						final URLConnection urlConnection = url.openConnection();
						// The service needs the session token as a Login cookie. A
						// PreferenceException from reading the token yields no file.
						urlConnection.setRequestProperty("Cookie", "Login=" + AppPreferences.getToken(context));

						final InputStream is = urlConnection.getInputStream();
						final BufferedInputStream bis = new BufferedInputStream(is);
						final ByteArrayBuffer baf = new ByteArrayBuffer(50);

						int current;

						final StringBuilder stringBuilder = new StringBuilder();

						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
							// Each byte is also kept as a char so the reply can be searched for
							// the service's text error messages.
							stringBuilder.append((char) current);
						}

						// the service answers with an error message instead of the file
						final String content = stringBuilder.toString();
						if (!content.contains("User is not authenticated") && !content.contains("Could not find file")) {
							final FileOutputStream output = context.openFileOutput(targetFile, Context.MODE_PRIVATE);
							// Written under targetFile, which is the same location
							// getFileStreamPath returned above, so the existing File object now
							// points to the saved download.
							output.write(baf.toByteArray());
							output.close();
						} else {
							file = null;
						}
					} catch (final IOException e) {
						AppLog.error("VendorDocumentLoaderTask", "Error: " + e);
						file = null;
					} catch (final PreferenceException e) {
						file = null;
					}
				}
				break;
		}
		return file;
	}
}

/*
 * Downloads a safety document for one material and reports the saved file's path to a
 * ResultListener, or redirects to the login screen when the session is rejected. execute takes a
 * ReportType name and a material number. onPreExecute checks connectivity and shows a progress
 * dialog. doInBackground builds the download URL from stored language, country and format
 * preferences and saves the response into app-private storage. onPostExecute passes either the
 * path and URL or nulls to the callback. The shared resultType field carries the download outcome
 * from the background thread to handleResult, so it is read only after downloadFile has set it.
 */
package net.seltara.smartsuite.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.rating.FileFormat;
import net.seltara.smartsuite.rating.ReportType;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.ChemicalProfile;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.input.forms.ContactInfo;
import net.seltara.smartsuite.input.forms.DocumentSection;
import net.seltara.smartsuite.input.forms.ItemMetadata;
import net.seltara.smartsuite.input.forms.SettingsOptions;
import net.seltara.smartsuite.callbacks.ResultListener;
import net.seltara.smartsuite.managers.LoginManager.LoginException;
import net.seltara.smartsuite.remote.DocumentClient;
import net.seltara.smartsuite.response.NetworkHelper;

@SuppressWarnings("unchecked")
public class DocumentLoaderTask extends AsyncTask<String, Integer, String[]> {
	private final Context context;
	private final ResultListener callback;
	private final ChemicalProfile taskChemical;
	private final Material material;
	private ProgressDialog progressDialog;
	private FileFormat resultType = FileFormat.PDF;
	private String requestJson;
	/**
	 * Set on the background thread when a LoginException or PreferenceException is thrown;
	 * handleResult then skips the callback and opens LoginActivity.
	 */
	private boolean authFailed = false;

	public DocumentLoaderTask(final Context context, final ResultListener callback, final ChemicalProfile taskChemical, final Material material) {
		this.context = context;
		this.callback = callback;

		this.taskChemical = taskChemical;
		this.material = material;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (!NetworkHelper.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.internet_connection_unavailable, Toast.LENGTH_LONG).show();
			cancel(true);
		}

		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
	}

	@Override
	protected String[] doInBackground(final String... params) {

		try {
			// params[0] must be a ReportType constant name and params[1] the material number used
			// in the file name.
			return prepareDocument(params[0], params[1]);
		} catch (LoginException ignore) {
			authFailed = true;
			return null;
		} catch (PreferenceException ignore) {
			authFailed = true;
			return null;
		}
	}

	@Override
	protected void onPostExecute(final String[] result) {
		handleResult(result);
	}

	/**
	 * Auth failures never reach the callback. Otherwise a non-null result hands over the saved
	 * path, the URL and resultType, and a null result, meaning no URL was found, reports NON_GOLD.
	 */
	protected void handleResult(final String[] result) {
		if (!authFailed) {
			super.onPostExecute(result);

			if (result != null) {
				callback.onResult(result[0], result[1], resultType);
			} else {
				callback.onResult(null, null, FileFormat.NON_GOLD);
			}

			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (final Exception ignored) {
				}
			}
		} else {

			progressDialog.dismiss();
			final Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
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

	/**
	 * Returns null when the key has never been stored.
	 */
	String getPreference(final String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	/**
	 * Returns {filePath, url} for a downloaded file, {null, null} when the server sent an HTML
	 * page or nothing, and null when no document URL exists for the material.
	 */
	private String[] prepareDocument(final String reportTypeString, final String materialNumber) throws LoginException, PreferenceException {
		String[] result = null;

		String url;
		final ChemDatabase chemDatabase = ChemDatabase.getInstance(context);
		final int languageId = chemDatabase.getLanguageId(getPreference("languagePref"));
		final int countryId = chemDatabase.getCountryId(getPreference("countryPref"));
		final String materialId = material.id;

		url = DocumentClient.getFirstDocumentUrl(context, materialId, "", languageId, countryId);

		if (url != null) {
			// Replaces the alphabetic country and language codes in the URL with the numeric
			// database ids. For example, "cn=US" with countryId 12 becomes "cn=12".
			url = url.replaceAll("cn=[A-Za-z]+", "cn=" + countryId).replaceAll("ln=[A-Za-z]+", "ln=" + languageId);
			final int formatID = chemDatabase.getMsdsFormatId(getPreference("msdsFormatPref"));
			url += "&msdsFormat=" + formatID;

			final Uri uri = Uri.parse(url);
			String id = "";
			final String accountID = uri.getQueryParameter("hc");

			if (accountID != null) {
				// Uses the last five characters of the hc parameter. For example, hc=ABC123456
				// gives ss=23456.
				id = accountID.substring(accountID.length() - 5);
			}

			String fileName = null;
			// valueOf throws IllegalArgumentException for a name that is not a ReportType
			// constant.
			final ReportType reportType = ReportType.valueOf(reportTypeString);

			switch (reportType) {
				case emergency:
					url += "&ss=" + id + "&mtt=4&pf=1";
					fileName = buildFileName("emergency", material, "");
					break;
				case hazard:
					// The hazard and rareport cases embed the JSON from buildRequestJson, so
					// setRequestJson must be called before execute for these types.
					url += "&ss=" + id + "&mtt=2&pf=1" + "&report=" + Uri.encode(buildRequestJson());
					fileName = buildFileName("msds", material, materialNumber);
					break;
				case msds:
					url += "&ss=" + id + "&mtt=1&pf=1";
					fileName = buildFileName("msds", material, materialNumber);
					break;
				case minimsds:
					url += "&ss=" + id + "&mtt=2&pf=1";
					fileName = buildFileName("minimsds", material, materialNumber);
					break;
				case rareport:
					url += "&ss=" + id + "&mtt=3&pf=1" + "&report=" + Uri.encode(buildRequestJson());
					fileName = buildFileName("msds", material, materialNumber);
					break;
			}

			// downloadFile records its outcome in resultType, and that field, not the return
			// value, decides the result below.
			downloadFile(url, fileName);

			// A NOT_AVAILABLE outcome after an IOException still returns the path and URL. The
			// callback then receives NOT_AVAILABLE as its type.
			result = resultType != FileFormat.HTML && resultType != FileFormat.EMPTY ? new String[]{context.getFilesDir().getAbsolutePath() + "/" + fileName, url} : new String[]{null, null};
		}

		return result;
	}

	/**
	 * Takes the JSON template supplied through setRequestJson, fills it with the material and
	 * taskChemical fields, and serialises it again for the report parameter.
	 */
	private String buildRequestJson() {
		final Gson gson = new Gson();
		final DocumentSection mainForm = gson.fromJson(requestJson, DocumentSection.class);
		final ItemMetadata metadata = mainForm.getMetadata();
		final SettingsOptions options = mainForm.getOptions();
		final ContactInfo contactInfo = mainForm.getContact();

		//main Section info
		mainForm.setLabel(material.name);
		mainForm.setExpanded(true);
		mainForm.setPosition(0);
		mainForm.setCount(0);
		mainForm.setSource("RiskAssessmentReport");

		// metadata
		final ArrayList<String> items = new ArrayList<String>();
		// Splits rCode on single spaces. For example, "R36 R38" gives ["R36", "R38"]. The same
		// list becomes both the option tags and the metadata items.
		Collections.addAll(items, material.rCode.split(" "));

		// contact info

		contactInfo.setAuthor("");
		contactInfo.setCompany("");
		contactInfo.setAddress("");
		contactInfo.setCity("");
		contactInfo.setState("");
		contactInfo.setZip("");
		contactInfo.setPhone("");
		contactInfo.setEmail(material.id);
		contactInfo.setFax("0");
		contactInfo.setContact("0");

		//Settings options
		options.setLevel(taskChemical.categoryIndex);
		options.setTags(items);
		options.setMaxCount(0);
		options.setMinCount(0);
		options.setCode(taskChemical.userPkg);
		options.setDescription(taskChemical.groupLabel);
		options.setNotes(taskChemical.userDgc);
		options.setReference("None");
		options.setSource("None");
		options.setPayload(null);
		options.setEnabled(true);
		options.setVisible(true);

		//Item metadata
		metadata.setItems(items);

		final String jsonString = gson.toJson(mainForm);
		AppLog.info("DocumentLoaderTask", " Jsoned request data: \n" + jsonString);

		return jsonString;
	}

	/**
	 * Saves the response under downloadedFileName in the app's files directory unless its first
	 * four bytes show an HTML page or an empty body. The outcome goes into resultType.
	 */
	private FileFormat downloadFile(final String url, final String downloadedFileName) {

		try {

			// Spaces are escaped because URL does not encode them itself.
			final URL u = new URL(url.replace(" ", "%20"));
			final long startTime = System.currentTimeMillis();
			AppLog.info("DocumentLoaderTask", "download beginning");
			AppLog.info("DocumentLoaderTask", "download url:" + u);
			AppLog.info("DocumentLoaderTask", "downloaded file Name:" + downloadedFileName);

			final URLConnection connection = u.openConnection();
			final InputStream inputStream = connection.getInputStream();
			final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

			final byte[] byteHeader = new byte[4];
			// The header is read until it holds four bytes or the response ends.
			int headerLength = 0;
			for (int n; headerLength < 4 && (n = bufferedInputStream.read(byteHeader, headerLength, 4 - headerLength)) != -1; )
				headerLength += n;
			long intHeader = 0;
			for (int i = 0; i < byteHeader.length; i++)
				intHeader |= byteHeader[i] << (byteHeader.length - i - 1) * 8;

			// response starts with "<htm"
			if (intHeader == 0x3C68746D) {
				resultType = FileFormat.HTML;
				bufferedInputStream.close();
				return resultType;

				// empty response, no file is returned
			} else if (intHeader == 0) {
				resultType = FileFormat.EMPTY;
				bufferedInputStream.close();
				return resultType;
			}

			// Any other leading bytes are treated as a PDF.
			resultType = FileFormat.PDF;

			// open the output file for writing
			final FileOutputStream out = context.openFileOutput(downloadedFileName, Context.MODE_PRIVATE);

			final byte[] buffer = new byte[1024];
			int bytesRead = headerLength;
			// The header bytes have already been consumed from the stream, so they must be written
			// first to keep the file complete.
			out.write(byteHeader, 0, bytesRead);

			// write the output file
			while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}

			bufferedInputStream.close();
			out.close();

			AppLog.info("DocumentLoaderTask", "download ready in" + (System.currentTimeMillis() - startTime) / 1000 + " sec");
		} catch (final IOException e) {
			AppLog.error("DocumentLoaderTask", "Error: " + e);
			resultType = FileFormat.NOT_AVAILABLE;
		}
		return resultType;
	}

	public void setRequestJson(final String json) {
		requestJson = json;
	}

	/**
	 * For example, "msds", id A17 and number 42 give "msds_A17_42.pdf". Emergency reports pass ""
	 * and give "emergency_A17_.pdf".
	 */
	private String buildFileName(final String prefix, final Material material, final String materialNumber) {
		return String.format("%s_%s_%s.pdf", prefix, material.id, materialNumber);
	}
}

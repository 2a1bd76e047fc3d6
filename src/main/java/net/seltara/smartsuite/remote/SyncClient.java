/*
 * Synchronizes local tables with the server. downloadData fetches a zipped snapshot of one table
 * and writes each zip entry to its own private file, and uploadZip sends a local zip and stores
 * the server's reply as response.zip. checkForUpdates asks whether new data exists for a version,
 * and setSyncStatus reports a version for every section name. All requests go through HttpHelper;
 * most failures become LocalizedException with a localized message, while a PreferenceException in
 * downloadData opens LoginActivity instead.
 */
package net.seltara.smartsuite.remote;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.database.ScreenNames;
import net.seltara.smartsuite.exceptions.LocalizedException;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.response.HttpHelper;
import net.seltara.smartsuite.response.ResponseParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class SyncClient {

	/**
	 * Returns the number of files written, named after the table with a running index such as
	 * table0, table1 and so on.
	 */
	public static int downloadData(Context context, String table, long localVersion) throws LocalizedException {

		ZipInputStream zip = null;
		FileOutputStream fos = null;
		int fileCount = 0;

			// Open http stream
			try {
				HttpResponse result = HttpHelper.executeGet(context,
						"http://api.example/cwws.smartsuite/SynchronizeService.svc/proto/GetData/"
								+ table
								+ (localVersion == 0 ? "" : '/' + String.valueOf(localVersion - 10000L)));
				// The whole response body is read into memory before it is unzipped.
				byte[] stream = EntityUtils.toByteArray(result.getEntity());
				zip = new ZipInputStream(new ByteArrayInputStream(stream));

				// Write each zip entry to its own file
				while (zip.getNextEntry() != null) {
					// fileCount is incremented after the name is formed, so for table "Material"
					// the first entry goes to "Material0", and the final count equals the number
					// of entries; MODE_PRIVATE overwrites any earlier file of the same name.
					fos = context.openFileOutput(table + fileCount++, Context.MODE_PRIVATE);
					int bytesRead;
					byte[] buffer = new byte[1024];
					while ((bytesRead = zip.read(buffer)) != -1) {
						fos.write(buffer, 0, bytesRead);
					}
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// FileNotFoundException is caught before IOException, its superclass, so a file
				// that cannot be opened reports not_found with the table name.
				throw new LocalizedException(context,
                        R.string.not_found,
                        '\'' + table + "':" + e.getMessage());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw new LocalizedException(context,
                        R.string.connection_error,
                        e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new LocalizedException(context,
                        R.string.io_exception,
                        e.getMessage());
			} catch (PreferenceException e) {
				// No exception is thrown here; the login screen is started in a new task, which a
				// non-Activity context requires, and the method still returns the count of files
				// written so far.
				context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} finally {
				// Both streams are closed here as well, which also covers a failure in the middle
				// of an entry; a failure while closing is turned into a LocalizedException.
				try {
					if (zip != null) zip.close();
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new LocalizedException(context,
                            R.string.io_exception,
                            e.getMessage());
				}
			}
			return fileCount;
	}

	/**
	 * Returns true once the reply has been written and false on any exception, including a missing
	 * zip file.
	 */
	public static boolean uploadZip(Context context, String localTableName) {
		final int cacheSize = 0x1000;					// ..4k
		final int bufferSize = 0x1000;					// ..4k
		final int NUM_ATTEMPTS = 3;

		// The upload reads <localTableName>.ZIP from the app's private files directory.
		File zip = context.getFileStreamPath(localTableName + ".ZIP");
		try {
			HttpResponse response = HttpHelper.postStream(
					context,
					"http://api.example/cwws.smartsuite/SynchronizeService.svc/zip/Upload",
					new FileInputStream(zip));

			FileOutputStream fos = context.openFileOutput("response.zip", Context.MODE_PRIVATE);

			for (int i = 0; i < NUM_ATTEMPTS; i++) {
				InputStream ins = response.getEntity().getContent();

				byte[] data = new byte[cacheSize];
				// Data is copied in 4 KB chunks through buffered streams; closing output also
				// closes fos underneath it.
				BufferedInputStream in = new BufferedInputStream(ins, bufferSize);
				BufferedOutputStream  output = new BufferedOutputStream(fos, bufferSize);

				int count;
				try {
					while ((count = in.read(data, 0, cacheSize)) != -1)
						output.write(data, 0, count);
					output.flush();
				} finally {
					try {
						output.close();
					} catch (IOException e) {
						AppLog.error("SynchronizeService", e.getMessage());
					}
					try {
						in.close();
					} catch (IOException e) {
						AppLog.error("SynchronizeService", e.getMessage());
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the flag parsed from the server's reply for the given version; IO and preference
	 * failures become LocalizedException.
	 */
	public static boolean checkForUpdates(Context context, long version) throws LocalizedException {
		// Check if there is any sync data
		String xmlString = null;
		try {
			xmlString = HttpHelper.fetchString(
					context,
					"http://api.example/cwws.smartsuite/SynchronizeService.svc/CheckForUpdates/" + version);
			return ResponseParser.parseResultFlag(context, xmlString);
		} catch(IOException | PreferenceException e) {
			e.printStackTrace();
			throw new LocalizedException(context, R.string.io_exception, e.getMessage());
		}
	}

	public static void setSyncStatus(Context context, long version) throws LocalizedException {
		// Set synchronization status on server
		try {
			// One request is sent per entry of ScreenNames.sectionNames, each ending in
			// /section/version; the first failure stops the loop, so later sections are not
			// reported.
			for(String section: ScreenNames.sectionNames)
				HttpHelper.fetchString(context,
					"http://api.example/cwws.smartsuite/SynchronizeService.svc/SetSynchronizationStatus/"
					+ section + "/" + String.valueOf(version));
		} catch(IOException|PreferenceException e) {
			e.printStackTrace();
			throw new LocalizedException(context, R.string.io_exception, e.getMessage());
		}
	}

}

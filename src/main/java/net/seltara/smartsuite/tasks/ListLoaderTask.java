/*
 * Searches materials by a query string in the background and signals a DoneListener when the list
 * is ready. loadList stores the found list in results before onPostExecute runs, so the listener
 * can read it from getResults. A LoginException or PreferenceException makes the task clear the
 * stored session and open LoginActivity instead of calling the listener.
 */
package net.seltara.smartsuite.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.callbacks.DoneListener;
import net.seltara.smartsuite.managers.LoginManager.LoginException;
import net.seltara.smartsuite.remote.MaterialClient;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.NetworkHelper;

public class ListLoaderTask extends AsyncTask {
	private Context context;
	private DoneListener callback;
	private ProgressDialog progressDialog;

	/**
	 * Written on the background thread and read only after onDone, which AsyncTask calls after
	 * doInBackground finishes.
	 */
	ArrayList<Material> results;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadList((String[]) params);
	}

	protected void onPostExecute(Object result) {
		handleResult((Boolean) result);
	}

	public ListLoaderTask(Context context, DoneListener callback) {
		this.callback = callback;
		this.context = context;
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

	protected void handleResult(Boolean result) {
		// Launches the login screen even when clearing the session throws, because the Intent is
		// sent in the finally block.
		if (!result) {
			progressDialog.dismiss();
			try {
				AppPreferences.clearSession(context);
			} catch (PreferenceException ignore) {

			} finally {
				final Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
		} else {
			super.onPostExecute(result);

			callback.onDone();

			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch (Exception ignored) {
				}
			}
		}
	}

	protected Boolean loadList(String... params) {
		try {
			// params[0] is the search text passed to execute.
			results = MaterialClient.searchMaterials(context, params[0]);
			return true;
		} catch (LoginException ignore) {
			return false;
		} catch (PreferenceException ignore) {
			return false;
		}
	}

	/**
	 * Null until a search has succeeded.
	 */
	public ArrayList<Material> getResults() {
		return results;
	}
}

/*
 * Runs two kinds of background request behind a non-cancelable progress dialog and reports back
 * through callbacks. FilterTask sends the material id and the country, language and folder filters
 * to MaterialClient.getMaterialFilterList, stores them in this object's fields, and then calls
 * CompletionCallback with no data. The getCached methods hand out ResponseParser's static lists.
 * DocumentListTask fetches a FileEntry list from DocumentClient.getDocuments and passes it to
 * ResultCallback. In both tasks a login or preference failure clears the session and starts
 * LoginActivity. openVendorDocuments reads the ids the last FilterTask stored, so it belongs after
 * a filter request.
 */
package net.seltara.smartsuite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.activities.VendorDocumentListActivity;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.CodedItem;
import net.seltara.smartsuite.input.FileEntry;
import net.seltara.smartsuite.input.LabelItem;
import net.seltara.smartsuite.input.NamedItem;
import net.seltara.smartsuite.managers.LoginManager;
import net.seltara.smartsuite.remote.DocumentClient;
import net.seltara.smartsuite.remote.MaterialClient;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.NetworkHelper;
import net.seltara.smartsuite.response.ResponseParser;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

/**
 * Keeps the parameters of the last filter request in fields, so that openVendorDocuments can pass them on to
 * the next screen.
 */
public class VendorDocumentLauncher {

    private final Context context;
    private final String materialName;

    /**
     * These stay null until the first FilterTask.doInBackground writes them. They are written on
     * the task's background thread and read on the caller's thread by openVendorDocuments.
     */
    private String materialId = null;
    private Long materialRowId = null;
    private Long countryId = null;
    private Long languageId = null;
    private Long folderId = null;

    public VendorDocumentLauncher(Context context, String materialName) {
        this.context = context;
        this.materialName = materialName;
    }

    /**
     * Returns the very list object held in ResponseParser's static field, so any change a caller
     * makes to it is seen by every other reader of that field.
     */
    public ArrayList<NamedItem> getCachedCountries() {
        return ResponseParser.countries;
    }


    public ArrayList<LabelItem> getCachedLanguages() {
        return ResponseParser.languages;
    }

    public ArrayList<CodedItem> getCachedVendors() {
        return ResponseParser.vendors;
    }


    /**
     * Each call starts a separate FilterTask. The fields below are written from that task's
     * background thread.
     */
    public void loadFilters(String materialId, Long countryId, Long languageId, Long folderId, CompletionCallback callback)
            throws IOException, ParserConfigurationException, SAXException {
        // Packs the four values into one object because AsyncTask.execute takes a single varargs
        // Params type; doInBackground reads only params[0].
        RequestParams params = new RequestParams();
        params.countryId = countryId;
        params.languageId = languageId;
        params.materialId = materialId;
        params.folderId = folderId;

        new FilterTask(context, callback).execute(params);
    }


    private class RequestParams {
        public String materialId;
        public Long countryId;
        public Long languageId;
        public Long folderId;
    }

    private class FilterTask extends AsyncTask<RequestParams, Void, Void> {
        private final CompletionCallback callback;
        private final Context context;
        private ProgressDialog progressDialog;
        private boolean failed = false;
        private boolean requestFailed = false;

        public FilterTask(Context context, CompletionCallback callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When offline, cancel(true) before the work starts makes AsyncTask call onCancelled
            // in place of doInBackground and onPostExecute. No dialog is shown and the callback
            // never runs.
            if (!NetworkHelper.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.internet_connection_unavailable, Toast.LENGTH_LONG).show();
                cancel(true);
                return;
            }

            // The dialog is indeterminate and not cancelable, so only onPostExecute removes it.
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
        }

        @Override
        protected Void doInBackground(RequestParams... params) {

            // Remember the parameters of the current request
            if(materialId == null || !(materialId.equals(params[0].materialId))) {
                materialId = params[0].materialId;
                materialRowId = Long.valueOf(params[0].materialId);
            }

            // These != tests compare Long references, not values. Either branch still leaves the
            // field equal to the new parameter, including null, so the result matches a plain
            // assignment.
            if(countryId != params[0].countryId)
                countryId = params[0].countryId;

            if(languageId != params[0].languageId)
                languageId = params[0].languageId;

            if(folderId != params[0].folderId)
                folderId = params[0].folderId;

            try {
                // The return value is not used, and the callback receives no data from this call.
                MaterialClient.getMaterialFilterList(context, materialRowId, countryId, languageId, folderId);
            } catch (ClientProtocolException e) {
                // The message shows on the main thread, in onPostExecute.
                requestFailed = true;
            } catch (IOException | ParserConfigurationException | SAXException e) {
                e.printStackTrace();
                requestFailed = true;
            } catch (LoginManager.LoginException | PreferenceException e) {
                // A login or preference failure takes the separate failed path, which ends on the
                // login screen instead of showing a toast.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (failed) {
                // progressDialog is non-null here because onPostExecute runs only for a task not
                // cancelled in onPreExecute, which means show() was reached.
                progressDialog.dismiss();

                try {
                    AppPreferences.clearSession(context);
                } catch (PreferenceException e) {
                    return;
                } finally {
                    // The finally block starts LoginActivity even when clearSession throws
                    // PreferenceException.
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            } else {
                // A failed request leaves the screen as it was, with no stale lists.
                if (requestFailed)
                    Toast.makeText(context, R.string.internet_connection_unavailable, Toast.LENGTH_LONG).show();
                else
                    callback.onComplete();

                // The callback or the toast runs before the dialog is dismissed.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    // don't need to do anything here
                }
            }
        }
    }

    /**
     * languageId and countryId are passed as strings and read back with Integer.parseInt. A
     * value outside int range, such as 3000000000, throws NumberFormatException on the background
     * thread.
     */
    public void loadDocuments(String materialId, String gid, long languageId, long countryId, ResultCallback callback) {
        // The four values travel as Strings to fit the task's String Params type; for example,
        // languageId 2 becomes "2" and is parsed back to 2.
        new DocumentListTask(context, callback).execute(materialId, gid, String.valueOf(languageId), String.valueOf(countryId));
    }

    /**
     * Uses the values stored by the last filter request. Before any request has run, they are null, so
     * FILE_NAME becomes "SmartV_null_" followed by vendorId.
     */
    public void openVendorDocuments(String vendorId) {
        Intent intent = new Intent(context, VendorDocumentListActivity.class);
        // Long ids go through the putExtra overload that takes Serializable, which Java chooses
        // before trying any unboxing. A null id is therefore stored as null instead of throwing.
        intent.putExtra("MATERIAL_ROW_ID", materialRowId);
        intent.putExtra("MATERIAL_ID", materialId);

        intent.putExtra("COUNTRY_CODE", countryId);
        intent.putExtra("LANGUAGE_CODE", languageId);

        intent.putExtra("VENDOR_GROUP", vendorId);
        intent.putExtra("MATERIAL_NAME", materialName);
        // With materialRowId 42 and vendorId "7", FILE_NAME is "SmartV_42_7".
        intent.putExtra("FILE_NAME", "SmartV_" + materialRowId + "_" + vendorId);

        context.startActivity(intent);
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface ResultCallback {
        void onResult(ArrayList<FileEntry> documents);
    }

    /**
     * Unlike FilterTask, this task does not check the network before showing its dialog.
     */
    private class DocumentListTask extends AsyncTask<String, Void, Void> {

        private final Context context;
        private final ResultCallback callback;
        private ArrayList<FileEntry> documents;
        private ProgressDialog progressDialog;

        public DocumentListTask(Context context, ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // params arrive in the order execute passed them: material id, gid, language id,
                // country id.
                documents = DocumentClient.getDocuments(context, params[0], params[1], Integer.parseInt(params[2]), Integer.parseInt(params[3]));
            } catch (LoginManager.LoginException | PreferenceException e) {
                // documents stays null, which sends the user back to the login screen
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Any path that leaves documents null clears the session and opens the login screen.
            // This includes a null return from DocumentClient.
            if (documents == null) {

                // onPreExecute always shows the dialog, so progressDialog is set here.
                progressDialog.dismiss();

                try {
                    AppPreferences.clearSession(context);
                } catch (PreferenceException e) {
                    return;
                } finally {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            } else {
                // The result goes to the callback before the dialog is dismissed; if dismissing
                // throws, the return skips super.onPostExecute.
                callback.onResult(documents);

                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        return;
                    }
                }

                super.onPostExecute(result);
            }
        }
    }
}

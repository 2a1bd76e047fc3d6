/*
 * Lists the documents for one material in one folder, read from ChemDatabase on a background
 * thread and shown through OpTempCursorAdapter. onCreate reads the MATERIAL_ID and FOLDER_ID
 * extras and wires row taps. Each onResume either offers synchronization when the database needs a
 * refresh, or starts loadDocuments. The progress switcher shows child 0 while loading and child 1
 * once the adapter is in place. Tapping a row opens RiscAssessmentActivity in Cobra mode and
 * closes the list in every other mode; the shared documentCursor is closed in onPause and
 * onDestroy.
 */
package net.seltara.smartsuite.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.adapters.OpTempCursorAdapter;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.DialogHelper;

public class MultipleChemicalDocumentsActivity extends BaseMenuListActivity {
    // Instance variables
    private Cursor documentCursor;
    /**
     * Starts as the MATERIAL_ID extra and is overwritten with the tapped row's material id, so a
     * later reload queries the tapped row's values.
     */
    private String materialId;// Used for locating document set in db
    /**
     * Kept as a string because the query and extras use it that way; it is parsed to a long only
     * when passed to the assessment screen.
     */
    private String folderId;
    /**
     * Child 0 is the progress view shown while the query runs; child 1 is shown after the adapter
     * has been set.
     */
    private ViewSwitcher progressSwitcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_chemical_documents_activity);
        // Customize action bar
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.chemicals);
        bar.setIcon(R.drawable.main_chemicals);
        bar.setBackgroundDrawable(getResources().getDrawable(
                android.R.drawable.dark_header));

        progressSwitcher = (ViewSwitcher) findViewById(R.id.progress_switcher);
        // Starts on the progress child so nothing but progress is visible until the first load
        // completes.
        progressSwitcher.setDisplayedChild(0);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A cursor adapter returns its cursor moved to the tapped row, so the column reads
                // below take that row's values.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // These column names must match the columns returned by findTaskChemicalCursor;
                // getColumnIndex gives -1 for a missing column.
                int materialIdIndex = cursor.getColumnIndex("mat_material_id");
                int folderIdIndex = cursor.getColumnIndex("FOLDER_ID");
                int taskIdIndex = cursor.getColumnIndex("_id");
                materialId = cursor.getString(materialIdIndex);
                folderId = cursor.getString(folderIdIndex);
                String taskId = cursor.getString(taskIdIndex);
                // Start assessment activity if in cobra mode
                AppMode mode = AppPreferences.getMode(MultipleChemicalDocumentsActivity.this);
                if (mode != null && mode == AppMode.Cobra) {
                    // Navigate to relevant activity
                    Intent documentIntent = new Intent(MultipleChemicalDocumentsActivity.this, RiscAssessmentActivity.class);
                    documentIntent.putExtra("MATERIAL_ID", materialId);
                    // Long.valueOf parses the strings, so "42" becomes 42L; a non-numeric folder
                    // or task id throws NumberFormatException here.
                    documentIntent.putExtra("FOLDER_ID", Long.valueOf(folderId));
                    documentIntent.putExtra("TASK_ID", Long.valueOf(taskId));
                    startActivity(documentIntent);
                } else {
                    // Close this activity otherwise
                    MultipleChemicalDocumentsActivity.this.finish();
                }
            }
        });
        // Load intents
        Bundle intentExtras = getIntent().getExtras();
        // Without extras both ids stay null and are passed to the query that way.
        if (intentExtras != null) {
            materialId = intentExtras.getString("MATERIAL_ID");
            folderId = intentExtras.getString("FOLDER_ID");
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup and close cursor if it is open
        if (documentCursor != null && !documentCursor.isClosed()) {
            documentCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ChemDatabase db = ChemDatabase.getInstance(this);
            // When the database needs a refresh, nothing is loaded; confirming opens
            // SynchronizeActivity and finishes this list.
            if (db.needsRefresh()) {
                DialogHelper.showConfirmDialog(MultipleChemicalDocumentsActivity.this, 0,
                        R.string.database_empty_synchronize_now, true,
                        new Runnable() {
                            @Override
                            public void run() {
                                Intent synchronize = new Intent(MultipleChemicalDocumentsActivity.this,
                                        SynchronizeActivity.class);
                                startActivity(synchronize);
                                MultipleChemicalDocumentsActivity.this.finish();
                            }
                        });
            } else {
                loadDocuments();
            }
        } catch (PreferenceException x) {
            // A PreferenceException from the database calls above ends this screen and sends the
            // user to login.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void loadDocuments() {
        // The query runs on a new thread so the UI thread is not blocked; every view change is
        // posted back with runOnUiThread.
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    // Show progress and query documents cursor
                    MultipleChemicalDocumentsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The progress child is shown again because onResume can run this
                            // after the list was already displayed.
                            progressSwitcher.setDisplayedChild(0);
                        }
                    });
                    ChemDatabase database = ChemDatabase.getInstance(MultipleChemicalDocumentsActivity.this);
                    // A new cursor replaces the previous one on each load; onPause closed the
                    // previous one.
                    documentCursor = database.findTaskChemicalCursor(materialId, folderId);
                } catch (SQLException x) {
                    // The SQL error is only printed, and the code still goes on to the adapter
                    // step.
                    x.printStackTrace();
                }
                // Skips the UI update when the user left while the query was running, so no
                // adapter is attached to a closing activity.
                if (!isFinishing()) {
                    MultipleChemicalDocumentsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Attach cursor adapter to list
                            OpTempCursorAdapter adapter =
                                    new OpTempCursorAdapter(MultipleChemicalDocumentsActivity.this, documentCursor, true);
                            setListAdapter(adapter);
                            // Posted as a separate UI task, so the switch to the list child runs
                            // after the adapter has been set.
                            MultipleChemicalDocumentsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressSwitcher.setDisplayedChild(1);
                                }
                            });
                        }
                    });
                }
            }
        };
        // Each onResume starts its own thread for the load.
        Thread t = new Thread(r);
        t.start();
    }

    @Override
    protected void onPause() {
        // Closing here pairs with the reload in onResume, which opens a fresh cursor each time.
        if (documentCursor != null) documentCursor.close();
        super.onPause();
    }

}

/*
 * Lists the folders stored for one material, whose id arrives as the MATERIAL_ID intent extra, and
 * opens the next screen for the tapped folder. onCreate reads the extra, fills the list through
 * loadFolders from ChemDatabase, and installs a click listener that picks the target activity from
 * the mode stored in AppPreferences. Every target gets the same material id, plus the folder's
 * startTime as FOLDER_ID. With no stored mode the activity finishes instead of navigating.
 */
package net.seltara.smartsuite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.adapters.TextIconArrayAdapter;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Measurement;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;

/**
 * Activity shows Folders List
 */
public class ChemicalFoldersListActivity extends BaseMenuListActivity {
	/**
	 * Null when the intent has no MATERIAL_ID extra; then loadFolders is never called and the list
	 * gets no adapter.
	 */
	private String materialId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window and its views
		// are created.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chemical_folders_list);
		
		// Prepare Actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.choose_location);
		actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			materialId = extras.getString("MATERIAL_ID");
		}
		
		if (materialId != null) {
			loadFolders();
		}

		// Open the material for the selected folder depending on the app mode
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are Measurement objects, and each one stands for a folder
				// row.
				Measurement folder = (Measurement)parent.getItemAtPosition(position);
				
				AppMode mode = AppPreferences.getMode(ChemicalFoldersListActivity.this);
				// The mode is read on every tap rather than once, so a mode changed elsewhere
				// takes effect the next time a row is tapped.
				if (mode != null) {
					Intent intent = null;
					if (mode == AppMode.Cobra) {
						intent = new Intent(ChemicalFoldersListActivity.this, RiscAssessmentActivity.class);
						intent.putExtra("MATERIAL_ID", materialId);
						// FOLDER_ID is the folder's startTime, or 0 when the list returns no item
						// at this position; the two branches below pass the same value.
						intent.putExtra("FOLDER_ID", folder != null ? folder.startTime : 0L);
					} else if (mode == AppMode.V) {
						intent = new Intent(ChemicalFoldersListActivity.this, SmartVFilterActivity.class);
						intent.putExtra("MATERIAL_ID", materialId);
						intent.putExtra("FOLDER_ID", folder != null ? folder.startTime : 0L);
						
						// Ensure to show the filter on the activity stack.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(ChemicalFoldersListActivity.this, PdfActivity.class);
						intent.putExtra("MATERIAL_ID", materialId);
						intent.putExtra("FOLDER_ID", folder != null ? folder.startTime : 0L);
					}
					ChemicalFoldersListActivity.this.startActivity(intent);
				} else {
					// Without a stored mode there is no screen to open, so this list is closed.
					ChemicalFoldersListActivity.this.finish();
				}
			}
		});
	}
	
	private void loadFolders() {
		ArrayList<Measurement> folders = ChemDatabase.getInstance(this).getFoldersForMaterial(materialId);

		// A null or empty result returns before any adapter is set, so the list shows no rows.
		if (folders == null || folders.size() == 0) {
			return;
		}
		
		// Both the tagged and the untagged folder icons are handed to the adapter, which chooses
		// between them for each row.
		TextIconArrayAdapter adapter = new TextIconArrayAdapter(
			this,
			folders,
			R.layout.simple_list_row,
			R.id.item_title,
			R.drawable.folder_tagged,
			R.drawable.folder_untagged
		);
		setListAdapter(adapter);
	}

}

/*
 * Shows the materials in the database as a searchable list backed by a cursor. loadSearchResults
 * runs ChemDatabase.searchMaterials on a new background thread and swaps the result into a fresh
 * ChemicalCursorAdapter on the UI thread. onResume calls it with null, and the text watcher calls
 * it with the current text on every edit. The cursor field holds the cursor on display and is
 * closed on pause, on destroy, and whenever a newer result replaces it. Tapping a row opens the
 * SmartV filter or the folder list, depending on the stored mode.
 */
package net.seltara.smartsuite.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.adapters.ChemicalCursorAdapter;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.MenuHelper;

/**
 * Activity shows Chemicals List
 */
public class ChemicalsListActivity extends BaseMenuListActivity implements View.OnClickListener {
	private ViewSwitcher searchSwitcher;
	private EditText searchEdit;
	private ViewSwitcher progressSwitcher;
	/**
	 * Assigned only on the UI thread inside loadSearchResults; it may be null before the first
	 * search finishes or after a search that threw.
	 */
	private Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chemicals_list);
		
		// Prepare Actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.chemicals);
		actionBar.setIcon(R.drawable.main_chemicals);
		actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));
		
		searchSwitcher = (ViewSwitcher)findViewById(R.id.search_switcher);
		searchEdit = (EditText)findViewById(R.id.edit_search);
		
		progressSwitcher = (ViewSwitcher)findViewById(R.id.progress_switcher);
		// Child 0 is shown while a search runs and child 1 once results are set.
		progressSwitcher.setDisplayedChild(0);
		
		// Open the selected chemical depending on the app mode
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor row = (Cursor)parent.getItemAtPosition(position);
				// With no row, the column index falls back to 0 and materialId stays null.
				int col = row != null ? row.getColumnIndex("MATERIAL_ID") : 0;
				String materialId = row != null ? row.getString(col) : null;

				// The Material is only used in V mode; the folder list gets just the id and loads
				// its own data.
				Material material = ChemDatabase.getInstance(ChemicalsListActivity.this).getMaterial(materialId);
				AppMode mode = AppPreferences.getMode(ChemicalsListActivity.this);
				if (mode != null) {
					if (mode == AppMode.V) {
						Intent intent = new Intent(ChemicalsListActivity.this, SmartVFilterActivity.class);
						intent.putExtra("MATERIAL", material);
						ChemicalsListActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(ChemicalsListActivity.this, ChemicalFoldersListActivity.class);
						intent.putExtra("MATERIAL_ID", materialId);
						ChemicalsListActivity.this.startActivity(intent);
					}
				} else {
					ChemicalsListActivity.this.finish();
				}
			}
		});

		// Start searching on change
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				try {
					// Each keystroke starts its own thread, so the list shows whichever search
					// finishes last.
					loadSearchResults(text.toString());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		// Cursors are closed here and in onPause because the list adapter does not close them.
		if (cursor != null && !cursor.isClosed()) cursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_with_mode_and_homebutton, menu);
		
		// The menu is kept in the base class's menu field, and MenuHelper then sets the mode items
		// on it.
		super.menu = menu;
		MenuHelper.updateModeMenu(this, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause has closed the shown cursor, so every return to this screen needs a fresh query;
		// null is passed straight to searchMaterials as the search.
		loadSearchResults(null);
	}

	@Override
	protected void onPause() {
		// The adapter still holds this closed cursor until onResume replaces it with a new one.
		if (cursor != null && !cursor.isClosed()) cursor.close();
		super.onPause();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chemicals_button_sync:
			startActivity(new Intent(this, SynchronizeActivity.class));
			break;
		case R.id.chemicals_button_search:
	        // Child 1 of the search switcher holds the search field; it gets focus and the soft
	        // keyboard is requested for it.
	        searchSwitcher.setDisplayedChild(1);
	        searchEdit.requestFocus();
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
			break;
		}
	}

	/**
	 * Queries off the main thread and posts the resulting cursor to the UI thread, where it
	 * replaces the current one.
	 */
	private void loadSearchResults(final String search) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Searching for text. Each search keeps its own cursor until the UI thread shows it.
				Cursor found = null;
				try {
					// Views may only be touched on the UI thread, so the progress indicator is
					// switched through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							progressSwitcher.setDisplayedChild(0);
						}
					});
					found = ChemDatabase.getInstance(ChemicalsListActivity.this).searchMaterials(search);
				} catch (SQLException e) {
					// CLOSE the cursor to prevent memory leak.
					if (cursor != null && !cursor.isClosed()) cursor.close();
					e.printStackTrace();
				}
				
				// Update listView
				final Cursor result = found;
				// If the activity is finishing, the result is not shown and the list is left as it
				// was.
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						public void run() {
							// The shown cursor is closed as this search's replaces it.
							if (cursor != null && !cursor.isClosed()) cursor.close();
							// result is null when searchMaterials threw, and the adapter then
							// receives a null cursor.
							cursor = result;
							ChemicalCursorAdapter adapter = new ChemicalCursorAdapter(
								ChemicalsListActivity.this,
								cursor,
								true
							);
							setListAdapter(adapter);
							progressSwitcher.setDisplayedChild(1);
						}
					});
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	// Back hides the search bar and clears the search text first
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the search bar open, Back hides it instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchSwitcher.getDisplayedChild() == 1) {
			searchSwitcher.setDisplayedChild(0);
			if (searchEdit != null) {
				searchEdit = (EditText)findViewById(R.id.edit_search);
			}
			String searchString = searchEdit != null ? searchEdit.getText().toString() : null;
			if (!TextUtils.isEmpty(searchString)) {
				// Clearing the text fires the TextWatcher, which runs a new search for the empty
				// string.
				searchEdit.setText("");
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Runs one search, given as the searchString intent extra, through ListLoaderTask and lists the
 * matching materials. onCreate shows the progress child and starts the task with this activity as
 * both context and DoneListener. onDone then builds a SearchResultArrayAdapter from the task's
 * results and shows the list. Tapping a row passes the Material object itself to either the SmartV
 * filter or the PDF screen, depending on the stored mode.
 */
package net.seltara.smartsuite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.adapters.SearchResultArrayAdapter;
import net.seltara.smartsuite.callbacks.DoneListener;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.tasks.ListLoaderTask;

/**
 * Activity shows loaded chemicals in a list
 */
public class ChemicalsSearchResultListActivity extends BaseMenuListActivity implements DoneListener {
	/**
	 * Created only when a searchString extra is present; onDone reads the results from it.
	 */
	private ListLoaderTask searchTask;
	private String searchString;
	private ViewSwitcher progressSwitcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chemicals_search_result_list);

		// Prepare Actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.chemicals);
		actionBar.setIcon(R.drawable.main_chemicals);
		actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));
		
		progressSwitcher = (ViewSwitcher)findViewById(R.id.progress_switcher);
		// The progress view stays on child 0 until onDone switches to child 1.
		progressSwitcher.setDisplayedChild(0);

		// Open the selected chemical depending on the app mode
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are Material objects, so the whole object is passed on rather than just an
				// id.
				Material material = (Material)parent.getItemAtPosition(position);
				AppMode mode = AppPreferences.getMode(ChemicalsSearchResultListActivity.this);
				if (mode != null) {
					if (mode == AppMode.V) {
						Intent intent = new Intent(ChemicalsSearchResultListActivity.this, SmartVFilterActivity.class);
						intent.putExtra("MATERIAL", material);
						ChemicalsSearchResultListActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(ChemicalsSearchResultListActivity.this, PdfActivity.class);
						intent.putExtra("MATERIAL", material);
						ChemicalsSearchResultListActivity.this.startActivity(intent);
					}
				} else {
					// Without a stored mode there is no screen to open, so this list is closed.
					ChemicalsSearchResultListActivity.this.finish();
				}
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			searchString = extras.getString("searchString");
		}
		
		// Start search immediately
		if (searchString != null) {
			// The activity serves as both the task's context and its DoneListener, so the task
			// calls onDone on this activity.
			searchTask = new ListLoaderTask(this, this);
			searchTask.execute(new String[] { searchString });
		}
	}

	@Override
	public void onDone() {
		// Update list view
		SearchResultArrayAdapter adapter = new SearchResultArrayAdapter(this, searchTask.getResults());
		getListView().setAdapter(adapter);
		// The list replaces the progress indicator only once results have been set.
		progressSwitcher.setDisplayedChild(1);
	}

}

/*
 * Lets the user pick a country value grouped by regulation standard and saves it as the "country"
 * entry in the default shared preferences. onCreate adds one action-bar tab per RegulationStandard
 * constant and then fills three lists held in a ViewFlipper, whose children are GHS at 0, Local at
 * 1 and REACH at 2. Tapping a row saves the value at the same index of the matching values array
 * and closes the activity. restoreSelection runs after the lists exist and again on every resume:
 * it reads the saved value back, checks its row and brings its tab and flipper page to the front.
 */
package net.seltara.smartsuite.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.util.Arrays;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.rating.RegulationStandard;

public class LanguageSelectorActivity extends BaseMenuActivity implements ActionBar.TabListener {

	/**
	 * Holds the three lists; which one is visible is set only through setDisplayedChild, by tab
	 * selection or restoreSelection.
	 */
	private ViewFlipper flipper;

	private ListView ghsList;
	private ListView localList;
	private ListView reachList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_selector);

		// get reference to viewflipper for tab switching
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		// enable navigation mode with tabs
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);

		// create the tabs for all regulation standards
		for (RegulationStandard rs : RegulationStandard.values()) {
			// Each tab's text is the enum constant's toString, which onTabSelected later turns
			// back into a constant with valueOf.
			ActionBar.Tab t = getSupportActionBar().newTab();
			t.setText(rs.toString());
			t.setTabListener(this);
			getSupportActionBar().addTab(t);
		}

		// Must run after setContentView and the tab setup, because restoreSelection uses both the
		// list fields and the action bar tabs.
		setupLists();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu_with_mode_and_homebutton, menu);
		return true;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// switch content of flipper
		switch (RegulationStandard.valueOf(tab.getText().toString())) {
		// The child index for each constant must match the order of the lists in the layout; a
		// constant with no case leaves the flipper where it is.
		case GHS:
			flipper.setDisplayedChild(0);
			break;
		case Local:
			flipper.setDisplayedChild(1);
			break;
		case REACH:
			flipper.setDisplayedChild(2);
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Nothing happens here
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Nothing happens here
	}

	/**
	 * The titles array fills the rows and the values array is read by position on click, so the
	 * two arrays must stay the same length and in the same order.
	 */
	private void setupGhsList() {
		ghsList = (ListView) findViewById(R.id.ghs_list);

		String[] items = getResources().getStringArray(R.array.languages_list_ghs_titles);
		ghsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));

		ghsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				String ghsValue = getResources().getStringArray(R.array.languages_list_ghs_values)[position];

				AppLog.log("!", ghsValue);

				// put string in shared preferences
				PreferenceManager.getDefaultSharedPreferences(LanguageSelectorActivity.this).edit().putString("country", getResources().getStringArray(R.array.languages_list_ghs_values)[position]).commit();

				// Closing right after saving returns to the calling screen.
				finish();
			}
		});
	}

	private void setupLocalList() {
		localList = (ListView) findViewById(R.id.local_list);

		String[] items = getResources().getStringArray(R.array.languages_list_local_titles);
		localList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));

		localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String localValue = getResources().getStringArray(R.array.languages_list_local_values)[position];

				AppLog.log("!", localValue);

				// put string in shared preferences
				PreferenceManager.getDefaultSharedPreferences(LanguageSelectorActivity.this).edit().putString("country", getResources().getStringArray(R.array.languages_list_local_values)[position]).commit();

				finish();
			}
		});
	}

	private void setupReachList() {
		reachList = (ListView) findViewById(R.id.reach_list);

		String[] items = getResources().getStringArray(R.array.languages_list_reach_titles);
		reachList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));

		reachList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String reachValue = getResources().getStringArray(R.array.languages_list_reach_values)[position];

				AppLog.log("!", reachValue);

				// put string in shared preferences
				PreferenceManager.getDefaultSharedPreferences(LanguageSelectorActivity.this).edit().putString("country", getResources().getStringArray(R.array.languages_list_reach_values)[position]).commit();

				finish();
			}
		});
	}

	/**
	 * The prefix decides which list the value belongs to: "REACH" maps to tab and child 2, "GHS"
	 * to 0, and any other value to the Local list at 1.
	 */
	private void restoreSelection() {
		// get value from shared preferences
		String storedValue = PreferenceManager.getDefaultSharedPreferences(LanguageSelectorActivity.this).getString("country", null);

		if (storedValue != null) {
			// get regulation standard
			if (storedValue.startsWith("REACH")) {
				// get index
				int i = Arrays.asList(getResources().getStringArray(R.array.languages_list_reach_values)).indexOf(storedValue);
				// indexOf returns -1 when the value is not in that array, for example after the
				// resource arrays change, and then the screen is left as it is.
				if (i >= 0) {
					reachList.setSelection(i);
					// Single choice mode is turned on here so that setItemChecked shows the radio
					// mark.
					reachList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					reachList.setItemChecked(i, true);
					// Selecting the tab calls onTabSelected, and setting the flipper child here as
					// well gives the same page directly.
					getSupportActionBar().setSelectedNavigationItem(2);
					flipper.setDisplayedChild(2);
				}
			} else if (storedValue.startsWith("GHS")) {
				int i = Arrays.asList(getResources().getStringArray(R.array.languages_list_ghs_values)).indexOf(storedValue);
				if (i >= 0) {
					ghsList.setSelection(i);
					ghsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					ghsList.setItemChecked(i, true);
					getSupportActionBar().setSelectedNavigationItem(0);
					flipper.setDisplayedChild(0);
				}
			} else {
				int i = Arrays.asList(getResources().getStringArray(R.array.languages_list_local_values)).indexOf(storedValue);
				if (i >= 0) {
					localList.setSelection(i);
					localList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					localList.setItemChecked(i, true);
					getSupportActionBar().setSelectedNavigationItem(1);
					flipper.setDisplayedChild(1);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the checked row always follows the stored
		// preference.
		restoreSelection();
		super.onResume();
	}

	private void setupLists() {
		setupGhsList();
		setupLocalList();
		setupReachList();
		restoreSelection();
	}

}

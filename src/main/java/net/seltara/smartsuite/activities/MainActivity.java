package net.seltara.smartsuite.activities;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.ankri.views.Switch;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.managers.LoginManager;
import net.seltara.smartsuite.managers.SynchronizationManager;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.DialogHelper;
import net.seltara.smartsuite.response.MenuHelper;
import net.seltara.smartsuite.rating.AppMode;

/**
 * The main menu of the app
 * 
 */
public class MainActivity extends SherlockActivity
{

	// gui elements that need to be referenced
	private ViewSwitcher modeSwitcher;
	private EditText searchEdit;
	private ImageButton searchButton;
	private Switch docFilterSwitch;
	private ListView resultList;
	private Menu optionsMenu;

	// helper variable to figure out whether we should react to changes in the doc filter switch
	private boolean ignoreFilterChanges = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);

		modeSwitcher = (ViewSwitcher) findViewById(R.id.main_mode_switcher);

		bar.setTitle(R.string.welcome);
		bar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));

		searchEdit = (EditText) findViewById(R.id.edit_search);

		// set up list view for search results
		resultList = (ListView) findViewById(R.id.main_list_search_result);
		resultList.setEmptyView(findViewById(android.R.id.empty));
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// get material ID from cursor
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				String materialId = c.getString(c.getColumnIndex("MATERIAL_ID"));

				Material m = ChemDatabase.getInstance(MainActivity.this).getMaterial(materialId);

				// With no mode chosen, this screen closes instead of opening a material.
				AppMode md = AppPreferences.getMode(MainActivity.this);
				if (md != null)
				{
					if (md == AppMode.V)
					{

						// open Smart V filter screen
						Intent i = new Intent(MainActivity.this, SmartVFilterActivity.class);
						// The whole Material is passed as an extra, so it must be Serializable or
						// Parcelable. The other branch passes only the id.
						i.putExtra("MATERIAL", m);
						startActivity(i);

					}
					else
					{

						// open chemical folders screen
						Intent i = new Intent(MainActivity.this, ChemicalFoldersListActivity.class);
						i.putExtra("MATERIAL_ID", materialId);
						startActivity(i);
					}
				}
				else
				{
					finish();
				}
			}
		});

		// whenever the search parameters have changed, re-run the query
		searchEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Results are shown inline only while the filter switch is on and the text is
				// non-empty. Clearing the text switches back to the menu page.
				if (docFilterSwitch.isChecked() && s.length() > 0) {
					modeSwitcher.setDisplayedChild(1);

					// prepare adapter
					Cursor cursor = ChemDatabase.getInstance(MainActivity.this).findMaterialsByName(s.toString());
					// The previous results' cursor is closed as these replace them.
					if (resultList.getAdapter() instanceof SimpleCursorAdapter)
						((SimpleCursorAdapter) resultList.getAdapter()).changeCursor(null);
					// Besides NAME, the cursor needs an _id column, which CursorAdapter requires.
					String[] columns = new String[] { "NAME" };
					int[] to = new int[] { R.id.textview_title };
					SimpleCursorAdapter mAdapter;
					mAdapter = new SimpleCursorAdapter(
							MainActivity.this,
							R.layout.search_result_list_row,
							cursor,
							columns,
							to,
							0);

					resultList.setAdapter(mAdapter);

				} else {
					modeSwitcher.setDisplayedChild(0);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Nothing happens here
			}

			public void afterTextChanged(Editable s) {
				// Nothing happens here
			}

		});

		searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String sString = searchEdit.getText().toString();
				// At least 3 characters are needed. "ab" only shows the toast. The text is not
				// trimmed, so spaces count.
				if (sString.length() > 2)
				{
					Intent i = new Intent(MainActivity.this, ChemicalsSearchResultListActivity.class);
					i.putExtra("searchString", sString);
					startActivity(i);
				}
				else
				{
					Toast.makeText(MainActivity.this, getString(R.string.more_characters_error), Toast.LENGTH_LONG).show();
				}
			}
		});

		docFilterSwitch = (Switch) findViewById(R.id.switch_doc_filter);
		docFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// onResume sets this flag while it sets the switch itself, so restoring the state
				// does not write it back to preferences. The button and field styling below still
				// update.
				if (ignoreFilterChanges == false)
				{
					try
					{
						AppPreferences.setOwnFlag(MainActivity.this, isChecked);
					}
					catch (PreferenceException e)
					{
						// we probably already have been logged out: send to login screen
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
						finish();
					}

				}

				// the search button is hidden while the filter switch is on
				if (isChecked)
				{
					searchButton.setVisibility(View.GONE);
					searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_search, 0);
					searchEdit.setBackgroundResource(R.drawable.edit);
				}
				else
				{
					searchButton.setVisibility(View.VISIBLE);
					searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					searchEdit.setBackgroundResource(R.drawable.edit_cut_right);
				}

			}
		});

	}

	public void onChemicalsClick(View v)
	{
		startActivity(new Intent(this, ChemicalsListActivity.class));
	}

	public void onManifestClick(View v) {
		Intent i = new Intent(this, FoldersListActivity.class);
		i.putExtra("folderListMode", 2);
		startActivity(i);
	}

	public void onFoldersClick(View v) {
		Intent i = new Intent(this, FoldersListActivity.class);
		i.putExtra("folderListMode", 1);
		startActivity(i);
	}

	public void onSyncClick(View v)
	{
		startActivity(new Intent(this, SynchronizeActivity.class));
		finish();
	}

	public void onLogoutClick(View v) {

		try
		{
			AppPreferences.clearSession(MainActivity.this);
		}
		catch (PreferenceException e)
		{
			// this shouldn't happen here, but if it does it means we already have been logged out: send to login screen
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}

		// send to login screen again
		Intent i = new Intent(MainActivity.this, LoginActivity.class);
		i.putExtra("autologin", false);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public void onSettingsClick(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.menu_with_mode, menu);

		// Kept so that onResume can refresh the mode items.
		optionsMenu = menu;

		// update available modes
		MenuHelper.updateModeMenu(this, optionsMenu);

		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// if synchronizing in background, send to synchronize activity
		if (isSynchronizationRunning())
		{
			// This activity is not finished, so the rest of onResume still runs.
			startActivity(new Intent(this, SynchronizeActivity.class));

		}

		// update modes menu
		MenuHelper.updateModeMenu(this, optionsMenu);

		// remove the notification
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1998);

		ignoreFilterChanges = true; // use this so OnCheckChangeListener code above doesn't run immediately
		try
		{
			// check if we have an active account
			if (LoginManager.hasActiveAccount(this) && (AppPreferences.getMode(this) != AppMode.Cobra))
			{
				docFilterSwitch.setVisibility(View.VISIBLE);
				docFilterSwitch.setChecked(AppPreferences.getOwnFlag(this));
				searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			else
			{
				// hide the doc filter switch
				docFilterSwitch.setVisibility(View.GONE);
				// While hidden, the switch is forced on, so typing always lists results inline and
				// the search button stays hidden.
				docFilterSwitch.setChecked(true);
			}
			ignoreFilterChanges = false;

			// check if database needs refresh
			if (ChemDatabase.getInstance(this).needsRefresh()) {
				// Confirming starts synchronization and closes this screen.
				DialogHelper.showConfirmDialog(MainActivity.this, 0, R.string.database_out_of_date_synchronize_now, true, new Runnable() {
					public void run() {
						startActivity(new Intent(MainActivity.this, SynchronizeActivity.class));
						finish();
					}
				});
			}

		}
		catch (PreferenceException e)
		{
			// this shouldn't happen here, but if it does it means we already have been logged out: send to login screen
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		//check selected menu item
		switch (item.getItemId())
		{

		case android.R.id.home:
			Intent i = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and removes any screens above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		case R.id.menu_mode:
			// show mode selector popup
			startActivity(new Intent(this, ModeSelectorActivity.class));

			return true;
		default:
			return super.onOptionsItemSelected(item);

		}

	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBX_8888);
	}

	// special handling of back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean result;

		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The first back press only leaves the results page. Not calling super means the key
			// is never tracked, so the activity does not close on key-up.
			if (modeSwitcher.getDisplayedChild() == 1)
			{

				// if searching, clear search parameter and go back to main screen
				if (searchEdit != null)
				{
					// Emptying the text also makes the TextWatcher show page 0.
					searchEdit.setText("");
				}
				else
				{
					((EditText) findViewById(R.id.edit_search)).setText("");
				}
				if (modeSwitcher != null)
				{
					modeSwitcher.setDisplayedChild(0);
				}
				else
				{
					((ViewSwitcher) findViewById(R.id.main_mode_switcher)).setDisplayedChild(0);
				}
				result = false;

			}
			else
			{
				result = super.onKeyDown(keyCode, event); // this invokes the standard behaviour (only should happen when on main screen, that is, the results modeSwitcher page is not shown)
			}
			break;

		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Helper function to check if synchronization service is running in background
	 * 
	 * @return Whether update service is running or not
	 */
	private boolean isSynchronizationRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE lists every running service. A match means the running service's class
		// is SynchronizationManager.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SynchronizationManager.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


}

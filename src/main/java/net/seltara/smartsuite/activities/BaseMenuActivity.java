/*
 * Adds the shared options menu to a Sherlock activity: it inflates the mode menu, keeps the menu
 * so MenuHelper can refresh the mode entry after inflation and on each resume, and turns the mode
 * item into a jump to ModeSelectorActivity and the home item into a return to MainActivity.
 */
package net.seltara.smartsuite.activities;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.response.MenuHelper;

/**
 * An activity base that provides the standard Smartsuite menu options
 * (mode selector and home button)
 *
 */
public class BaseMenuActivity extends SherlockActivity {

	/**
	 * Menu from the latest onCreateOptionsMenu call, kept so onResume can refresh it.
	 */
	private Menu menu;

	@Override
	protected void onResume() {
		super.onResume();
		MenuHelper.updateModeMenu(this, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_with_mode, menu);
		this.menu = menu;
		MenuHelper.updateModeMenu(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_mode: {
			Intent intent = new Intent(this, ModeSelectorActivity.class);
			startActivity(intent);
			return true;
		}
		case R.id.home_button: {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}

		}
		return super.onOptionsItemSelected(item);
	}	
	
}

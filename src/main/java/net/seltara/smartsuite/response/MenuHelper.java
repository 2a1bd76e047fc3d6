/*
 * Sets the mode menu item's icon and title to match the AppMode that AppPreferences stores. A null
 * menu or no stored mode leaves the item unchanged.
 */
package net.seltara.smartsuite.response;

import android.content.Context;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.rating.AppMode;

public class MenuHelper {
	public static void updateModeMenu(Context context, Menu menu) {
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.menu_mode);
			// Returns null when no username is stored, so nothing changes then; other failures
			// from getMode propagate.
			AppMode mode = AppPreferences.getMode(context);
			if (mode != null) {
				switch (mode) {
					case SDS:
						item.setIcon(R.drawable.sds);
						item.setTitle(R.string.smart_sds);
						break;
					case INI:
						item.setIcon(R.drawable.ini);
						item.setTitle(R.string.smart_ini);
						break;
					case Cobra:
						item.setIcon(R.drawable.cobra);
						item.setTitle(R.string.smart_cobra);
						break;
					case ER:
						item.setIcon(R.drawable.er);
						item.setTitle(R.string.smart_er);
						break;
					case V:
						item.setIcon(R.drawable.v);
						item.setTitle(R.string.smart_v);
						break;
					// Every current AppMode constant has its own case; default only matters for
					// constants added later.
					default:
					    break;
				}
			}
		}
	}
}

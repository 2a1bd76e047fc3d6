package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import net.seltara.smartsuite.activities.FoldersListActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Measurement;
import net.seltara.smartsuite.rating.AppMode;

import org.junit.Test;
import org.osmdroid.ResourceProxy;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The folders map with geotags (J12) and location reminders (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** The device is at the given place, as its GPS reports it. */
    private static void at(Application app, double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private static FoldersListActivity folder(Application app, long id) {
        Intent intent = new Intent(app, FoldersListActivity.class).putExtra("folder_id", id);
        return Robolectric.buildActivity(FoldersListActivity.class, intent).setup().get();
    }

    @Test
    public void mapGeotagsAFolderAndClearsIt() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        at(app, 51.5, -0.12);
        FoldersListActivity lab = folder(app, 10);
        ((ToggleButton) lab.findViewById(R.id.folders_button_map)).setChecked(true);
        assertEquals(1, ((ViewSwitcher) lab.findViewById(R.id.folders_state_switcher)).getDisplayedChild());
        // The map draws with the app's own bitmaps.
        assertEquals(24, new ResourceBitmapLoader(app).getBitmap(ResourceProxy.bitmap.person).getWidth());
        assertEquals(View.VISIBLE, lab.findViewById(R.id.folders_button_tag).getVisibility());

        lab.findViewById(R.id.folders_button_tag).performClick();
        assertEquals(lab.getString(R.string.add_current_location),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Device.answerYes();
        Measurement tagged = ChemDatabase.getInstance(app).getFolder(10L);
        assertEquals(51.5, tagged.maxValue, 0.001);
        assertEquals(-0.12, tagged.minValue, 0.001);
        assertTrue(((ToggleButton) lab.findViewById(R.id.folders_button_tag)).isChecked());

        // The panel's reminder toggle and distance bar store the reminder.
        Device.click(lab, "More");
        ((ToggleButton) lab.findViewById(R.id.map_toggle_monitor_location)).setChecked(true);
        SeekBar distance = (SeekBar) lab.findViewById(R.id.map_seekbar_distance);
        shadowOf(distance).getOnSeekBarChangeListener().onProgressChanged(distance, 450, true);
        Measurement reminded = ChemDatabase.getInstance(app).getFolder(10L);
        assertTrue(reminded.enabled);
        assertEquals(450, reminded.score, 0);

        // Back closes the panel, then the map.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        lab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.INVISIBLE, lab.findViewById(R.id.map_panel_layout).getVisibility());
        ((ToggleButton) lab.findViewById(R.id.folders_button_map)).setChecked(true);
        lab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, ((ViewSwitcher) lab.findViewById(R.id.folders_state_switcher)).getDisplayedChild());

        // Tagged folders show on the map of another folder; deleting the geotag clears it.
        ((ToggleButton) lab.findViewById(R.id.folders_button_map)).setChecked(true);
        lab.findViewById(R.id.folders_button_tag).performClick();
        assertEquals(lab.getString(R.string.sure_want_delete_geotag),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Device.answerYes();
        Measurement cleared = ChemDatabase.getInstance(app).getFolder(10L);
        assertEquals(0, cleared.maxValue, 0);
        assertFalse(cleared.enabled);
    }

    @Test
    public void nearRemindedFolderRaisesOneReminder() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        Measurement store = ChemDatabase.getInstance(app).getFolder(20L);
        store.maxValue = -37.8136f;
        store.minValue = 144.9631f;
        store.enabled = true;
        store.score = 300;
        assertTrue(ChemDatabase.getInstance(app).updateFolder(store));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FoldersListActivity list = folder(app, 20);
        list.onRequestPermissionsResult(123321, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        at(app, -37.8150, 144.9640);
        Notification reminder = shadowOf(notifications).getNotification(1);
        assertNotNull(reminder);
        assertEquals("Store room", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The folder list clears it; the same folders near again raise nothing new.
        Robolectric.buildActivity(FoldersListActivity.class).setup();
        assertNull(shadowOf(notifications).getNotification(1));
        at(app, -37.8151, 144.9641);
        assertNull(shadowOf(notifications).getNotification(1));
    }
}

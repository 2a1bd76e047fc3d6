/*
 * Robolectric tests for the map in FoldersListActivity, for folder geotags and for location
 * reminders stored through ChemDatabase. The helper at feeds a GPS fix to the shadow
 * LocationManager, folder opens the list for a folder id, map finds the MapView, and touch sends
 * touch events. Each test reads the stored folder back as a Measurement. In it, maxValue holds the
 * latitude, minValue the longitude, enabled the reminder switch and score the reminder distance,
 * and startTime matches the folder id in the reminded list. Reminders are read from the shadow
 * NotificationManager, and received counts the location receiver's log lines.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import net.seltara.smartsuite.activities.FoldersListActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Measurement;
import net.seltara.smartsuite.rating.AppMode;

import org.junit.Test;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The folders map with geotags (J12) and location reminders (J13).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** The device is at the given place, as its GPS reports it. */
    private static void at(Application app, double latitude, double longitude) {
        // The GPS provider is enabled first so the simulated fix reaches listeners registered for
        // it.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 m makes the fix precise.
        location.setAccuracy(5);
        // Wall time and elapsed realtime are both set to now, so the fix reads as current by
        // either clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Runs anything the fix posted to the main thread before the helper returns.
        ShadowLooper.idleMainLooper();
    }

    private static FoldersListActivity folder(Application app, long id) {
        // folder_id is passed as a long.
        Intent intent = new Intent(app, FoldersListActivity.class).putExtra("folder_id", id);
        return Robolectric.buildActivity(FoldersListActivity.class, intent).setup().get();
    }

    @Test
    public void mapGeotagsAFolderAndClearsIt() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // Fine location is granted before the activity starts so it can use the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This fix, 51.5 and -0.12, is what the tag stores further down.
        at(app, 51.5, -0.12);
        FoldersListActivity lab = folder(app, 10);
        ((ToggleButton) lab.findViewById(R.id.folders_button_map)).setChecked(true);
        // Child 1 of the switcher is the map and child 0 is the folder list.
        assertEquals(1, ((ViewSwitcher) lab.findViewById(R.id.folders_state_switcher)).getDisplayedChild());
        // The map draws with the app's own bitmaps.
        assertEquals(24, new ResourceBitmapLoader(app).getBitmap(ResourceProxy.bitmap.person).getWidth());
        assertEquals(View.VISIBLE, lab.findViewById(R.id.folders_button_tag).getVisibility());

        // With no geotag yet, the tag button asks to add the current location. Answering yes
        // stores 51.5 as maxValue and -0.12 as minValue, and leaves the button checked.
        lab.findViewById(R.id.folders_button_tag).performClick();
        assertEquals(lab.getString(R.string.add_current_location),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Device.answerYes();
        Measurement tagged = ChemDatabase.getInstance(app).getFolder(10L);
        assertEquals(51.5, tagged.maxValue, 0.001);
        assertEquals(-0.12, tagged.minValue, 0.001);
        assertTrue(((ToggleButton) lab.findViewById(R.id.folders_button_tag)).isChecked());

        // The panel's reminder toggle and distance bar store the reminder, the distance as shown.
        Device.click(lab, "More");
        ((ToggleButton) lab.findViewById(R.id.map_toggle_monitor_location)).setChecked(true);
        SeekBar distance = (SeekBar) lab.findViewById(R.id.map_seekbar_distance);
        // The listener is called directly with progress 330. The text shows 380 and 380 is stored
        // as score, so the shown distance is the bar's position plus 50.
        shadowOf(distance).getOnSeekBarChangeListener().onProgressChanged(distance, 330, true);
        assertEquals("380", ((TextView) lab.findViewById(R.id.map_text_distance)).getText().toString());
        // The reminder toggle and the bar write to the database at once, with no separate save
        // step.
        Measurement reminded = ChemDatabase.getInstance(app).getFolder(10L);
        assertTrue(reminded.enabled);
        assertEquals(380, reminded.score, 0);
        // Opened again, the panel shows the stored distance; the reminder switches off.
        FoldersListActivity again = folder(app, 10);
        ((ToggleButton) again.findViewById(R.id.folders_button_map)).setChecked(true);
        Device.click(again, "More");
        // The bar is restored to 330 from the stored 380, the reverse of the offset above.
        assertEquals(330, ((SeekBar) again.findViewById(R.id.map_seekbar_distance)).getProgress());
        assertEquals("380", ((TextView) again.findViewById(R.id.map_text_distance)).getText().toString());
        ((ToggleButton) again.findViewById(R.id.map_toggle_monitor_location)).setChecked(false);
        // Unchecking the toggle clears enabled at once. The toggle is switched back on afterwards
        // so folder 10 is reminded again before the geotag is deleted.
        assertFalse(ChemDatabase.getInstance(app).getFolder(10L).enabled);
        ((ToggleButton) again.findViewById(R.id.map_toggle_monitor_location)).setChecked(true);

        // Back closes the panel, then the map.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back hides the panel and leaves it INVISIBLE rather than GONE.
        lab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.INVISIBLE, lab.findViewById(R.id.map_panel_layout).getVisibility());
        ((ToggleButton) lab.findViewById(R.id.folders_button_map)).setChecked(true);
        // With the map switched on again, a second back returns the switcher to the folder list.
        lab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, ((ViewSwitcher) lab.findViewById(R.id.folders_state_switcher)).getDisplayedChild());

        // Tagged folders show on the map of another folder; deleting the geotag clears it.
        ((ToggleButton) lab.findViewById(R.id.folders_button_map)).setChecked(true);
        // A tagged folder's button now asks to delete the geotag instead of adding one.
        lab.findViewById(R.id.folders_button_tag).performClick();
        assertEquals(lab.getString(R.string.sure_want_delete_geotag),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Device.answerYes();
        // Deleting zeroes the latitude, turns the reminder off and drops folder 10 from the
        // reminded folders.
        Measurement cleared = ChemDatabase.getInstance(app).getFolder(10L);
        assertEquals(0, cleared.maxValue, 0);
        assertFalse(cleared.enabled);
        assertTrue(ChemDatabase.getInstance(app).getRemindedFolders().stream().noneMatch(folder -> folder.startTime == 10));
    }

    @Test
    public void nearRemindedFolderRaisesOneReminder() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // Folder 20 is given a geotag, a reminder and a 300 distance directly through the
        // database. updateFolder returns true when the row was updated.
        Measurement store = ChemDatabase.getInstance(app).getFolder(20L);
        store.maxValue = -37.8136f;
        store.minValue = 144.9631f;
        store.enabled = true;
        store.score = 300;
        assertTrue(ChemDatabase.getInstance(app).updateFolder(store));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FoldersListActivity list = folder(app, 20);
        // Hands the grant back to the activity as a permission dialog's result would.
        list.onRequestPermissionsResult(123321, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // This fix is about 175 m from the folder: 0.0014 degrees of latitude is about 156 m and
        // 0.0009 degrees of longitude at that latitude about 79 m. That is inside the 300
        // distance, so notification 1 is raised with the folder's name.
        at(app, -37.8150, 144.9640);
        Notification reminder = shadowOf(notifications).getNotification(1);
        assertNotNull(reminder);
        assertEquals("Store room", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The folder list clears it; the same folders near again, at the next update, raise
        // nothing new.
        Robolectric.buildActivity(FoldersListActivity.class).setup();
        assertNull(shadowOf(notifications).getNotification(1));
        // The receiver's log count is taken before the next fix so the test can prove that fix
        // arrived.
        long received = received();
        // The shadow clock moves on 16 minutes before the second fix.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
        at(app, -37.8151, 144.9641);
        // The receiver did take the new fix. No notification appearing is therefore the app
        // declining to remind the same folder again, not a dropped update.
        assertTrue(received() > received);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    /** How many location updates the app's receiver has taken. */
    private static long received() {
        // Counts log entries under the LocationBroadcastReceiver tag that begin with "onReceive".
        // The count depends on the receiver logging each update that way.
        return ShadowLog.getLogsForTag("LocationBroadcastReceiver").stream()
                .filter(log -> log.msg.startsWith("onReceive")).count();
    }

    @Test
    public void southernFixCentresTheMapAndTagsTheFolder() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        at(app, -33.92, 18.42);
        FoldersListActivity store = folder(app, 20);
        ((ToggleButton) store.findViewById(R.id.folders_button_map)).setChecked(true);
        // getLatitudeE6 is in millionths of a degree. Dividing by 1e6 gives -33.92, showing the
        // southern sign survives centring.
        assertEquals(-33.92, map(store).getMapCenter().getLatitudeE6() / 1e6, 0.001);
        store.findViewById(R.id.folders_button_tag).performClick();
        Device.answerYes();
        // The tag stores the negative latitude unchanged.
        assertEquals(-33.92, ChemDatabase.getInstance(app).getFolder(20L).maxValue, 0.001);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void tapOnAMarkerShowsItsBalloonAndALongPressOffersThePoint() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // Folder 10 gets a geotag at this point. The map of untagged folder 20 then centres on it.
        Measurement lab = ChemDatabase.getInstance(app).getFolder(10L);
        lab.maxValue = -37.817715f;
        lab.minValue = 144.971130f;
        ChemDatabase.getInstance(app).updateFolder(lab);
        // The map of a folder without a geotag, or a fix, stands at the laboratory's point.
        FoldersListActivity list = folder(app, 20);
        ((ToggleButton) list.findViewById(R.id.folders_button_map)).setChecked(true);
        ShadowLooper.idleMainLooper();
        MapView map = map(list);
        // No balloon exists before a marker is tapped.
        assertNull(map.findViewById(R.id.balloon_inner_layout));
        // The map draws its markers, as on a screen; each stands above its point.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // toMapPixels gives map coordinates with the origin at the view's centre. Adding half the
        // width and height and subtracting the scroll converts them to view coordinates.
        Point point = map.getProjection().toMapPixels(new GeoPoint(lab.maxValue, lab.minValue), null);
        float x = point.x + map.getWidth() / 2f - map.getScrollX();
        // Ten pixels above the point lands on the marker, which stands above its point.
        float y = point.y + map.getHeight() / 2f - map.getScrollY() - 10;
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
        View balloon = map.findViewById(R.id.balloon_inner_layout);
        assertTrue(Device.texts(balloon).contains("Laboratory"));
        assertTrue(balloon.isShown());

        // A press 100 pixels below the marker lands on empty map.
        touch(map, MotionEvent.ACTION_DOWN, x, y + 100);
        // Idling one second between down and up lets the long-press timeout pass, so the map
        // offers the pressed point.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(map, MotionEvent.ACTION_UP, x, y + 100);
        assertEquals(list.getString(R.string.use_selected_location),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Returns the first child of the map layout that is a MapView.
     */
    private static MapView map(FoldersListActivity list) {
        ViewGroup layout = (ViewGroup) list.findViewById(R.id.folders_map_on_layout);
        for (int i = 0; ; i++) {
            if (layout.getChildAt(i) instanceof MapView) {
                return (MapView) layout.getChildAt(i);
            }
        }
    }

    /** A finger's touch on the view, as the window hands it on. */
    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both now, so each event reads as a fresh touch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Runs handlers the touch posted, such as the balloon or the long-press timer.
        ShadowLooper.idleMainLooper();
    }
}

package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.activities.MainActivity;
import net.seltara.smartsuite.activities.SynchronizeActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.database.ScreenNames;
import net.seltara.smartsuite.exceptions.LocalizedException;
import net.seltara.smartsuite.input.ChemicalProfile;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.managers.SynchronizationManager;
import net.seltara.smartsuite.rating.SyncStatus;
import net.seltara.smartsuite.remote.SyncClient;
import net.seltara.smartsuite.response.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Synchronization (J22): the sync screen runs the service against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.start();
        // Every test starts with a stored login. The cancel test removes the USERNAME preference
        // to see the service start the login screen.
        Device.logIn("acme", "jsmith", "Secret-1", false);
    }

    /** Opens the sync screen, which starts and binds the service, and returns its last word. */
    private String synchronize() throws Exception {
        // Only create runs here. The work starts below, after the screen is set up, so the screen
        // is already bound when the service begins.
        ServiceController<SynchronizationManager> service = Robolectric.buildService(SynchronizationManager.class).create();
        // Robolectric connects bindService only to services registered this way, so the screen's
        // bind gets this very instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SynchronizationManager.class), service.get().onBind(null));
        // Clears dialogs from earlier calls so that getLatestAlertDialog below finds this run's
        // dialog; firstSyncImportsEveryTable calls synchronize twice.
        ShadowAlertDialog.reset();
        ActivityController<SynchronizeActivity> screen = Robolectric.buildActivity(SynchronizeActivity.class).setup();
        service.get().onStartCommand(new Intent(app, SynchronizationManager.class), 0, 1);
        String message = Device.nextMessage(null);
        // OK leaves the screen for the main menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click must start MainActivity; Device.screen gives the class name the intent
        // started by the screen targets.
        assertEquals(MainActivity.class.getName(), Device.screen(Device.nextStarted(screen.get())));
        // Ends the screen's lifecycle so that a second call in the same test builds a new screen
        // and binding.
        screen.pause().stop().destroy();
        return message;
    }

    @Test
    public void firstSyncImportsEveryTable() throws Exception {
        assertEquals("Synchronization complete", synchronize());
        ChemDatabase database = ChemDatabase.getInstance(app);
        // Every table named in ScreenNames.sectionNames must hold rows after the first run.
        for (String table : ScreenNames.sectionNames) {
            assertFalse(table, database.isTableEmpty(table));
        }
        Material acetone = database.getMaterial("1001");
        assertEquals("Acetone", acetone.name);
        assertEquals("67-64-1", acetone.cas);
        // A local version above 10000 shows that the server's table versions were recorded.
        assertTrue(AppPreferences.getLocalVersion(app) > 10000);
        assertFalse(database.needsRefresh());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification is looked up by the id the service posts it under, and its
        // text must match the run's message.
        assertEquals("Synchronization complete", shadowOf(notifications).getNotification(1998)
                .extras.getString(Notification.EXTRA_TEXT));
        // and nothing more to do right after
        assertEquals("Synchronization not required", synchronize());
    }

    @Test
    public void changedTaskChemicalIsUploadedAndComesBack() throws Exception {
        synchronize();
        ChemDatabase database = ChemDatabase.getInstance(app);
        long version = AppPreferences.getLocalVersion(app);
        Material acetone = database.getMaterial("1001");
        ChemicalProfile task = database.getTaskChemicalById(acetone, "200001");
        // Changing a task chemical and saving it records the change in TC_HISTORY, which the next
        // sync uploads and then empties.
        task.temperatureText = "31";
        assertTrue(database.saveTaskChemical(task));
        assertFalse(database.isTableEmpty("TC_HISTORY"));

        assertEquals("Synchronization complete", synchronize());
        assertTrue(database.isTableEmpty("TC_HISTORY"));
        // The stand-in took the change as a new version, which the download brought back.
        assertEquals(version + 1, (long) AppPreferences.getLocalVersion(app));
        assertEquals("31", database.getTaskChemicalById(acetone, "200001").temperatureText);
    }

    @Test
    public void importAppliesUpdateAndDeleteRows() throws Exception {
        synchronize();
        ChemDatabase database = ChemDatabase.getInstance(app);
        // The update is matched by MATERIAL_ID. NOT_A_COLUMN checks that a field with no matching
        // column does not stop the import. The &amp; checks that entities are decoded, so the name
        // reads "Deionised water & salt".
        String xml = "<Table><Name>MATERIALS</Name><Version>10077</Version><Insert/>"
                + "<Update><Row><Values><Field><FieldName>MATERIAL_ID</FieldName><Value>1003</Value></Field>"
                + "<Field><FieldName>CW_NO</FieldName><Value>CW1003</Value></Field>"
                + "<Field><FieldName>NAME</FieldName><Value>Deionised water &amp; salt</Value></Field>"
                + "<Field><FieldName>NOT_A_COLUMN</FieldName><Value>x</Value></Field></Values></Row></Update>"
                + "<Delete><Row><Values><Field><FieldName>MATERIAL_ID</FieldName><Value>1007</Value></Field>"
                + "</Values></Row></Delete></Table>";
        // importTable reads the file named by the table followed by the index, here MATERIALS0 for
        // index 0.
        try (OutputStream out = app.openFileOutput("MATERIALS0", Context.MODE_PRIVATE)) {
            out.write(xml.getBytes("UTF-8"));
        }
        // The import returns the Version given in the file, 10077 here.
        assertEquals(10077, database.importTable("MATERIALS", 0));
        assertEquals("Deionised water & salt", database.getMaterial("1003").name);
        // The Delete row removes material 1007 entirely.
        assertNull(database.getMaterial("1007"));
    }

    @Test
    public void failedSyncEndsNotComplete() throws Exception {
        // The stand-in forgets the session, so every attempt fails.
        StandInServer.reset();
        assertEquals(app.getString(R.string.synchronization_not_complete), synchronize());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failed run posts no completion notification.
        assertNull(shadowOf(notifications).getNotification(1998));
    }

    @Test
    public void cancelLeavesTheForegroundAndNoUserSendsToLogin() throws Exception {
        // The service is created and started without a screen or a bind.
        SynchronizationManager service = Robolectric.buildService(SynchronizationManager.class).create().get();
        service.onStartCommand(new Intent(app, SynchronizationManager.class), 0, 1);
        // Cancelling takes effect asynchronously, so the status is polled until it reads Canceled.
        service.stopSynchronization();
        assertEquals(SyncStatus.Canceled, Device.waitFor(() -> service.getStatus() == SyncStatus.Canceled ? SyncStatus.Canceled : null));
        // After cancelling, the service must have left the foreground state it ran in.
        assertTrue(shadowOf(service).isForegroundStopped());

        // With no user, the service starts the login screen as a new task.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("USERNAME").commit();
        SynchronizationManager again = Robolectric.buildService(SynchronizationManager.class).create().get();
        again.onStartCommand(new Intent(app, SynchronizationManager.class), 0, 1);
        // The login start is polled for until the service has issued it.
        Intent login = Device.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), Device.screen(login));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a service
        // rather than from an activity.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void progressAndCancelBeforeTheServiceConnects() throws Exception {
        // With the service unbindable, bindService fails and the screen gets no connection, so it
        // can rely only on status broadcasts.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SynchronizationManager.class));
        SynchronizeActivity screen = Robolectric.buildActivity(SynchronizeActivity.class).setup().get();
        // A status broadcast carrying 50 as progress must be shown by the screen as "50%".
        app.sendOrderedBroadcast(new Intent("com.example.immersioninservice.SynchronizationService.SyncStatusChange")
                .putExtra("progress", 50).putExtra("status", "Downloading changes..."), null);
        TextView progress = (TextView) screen.findViewById(R.id.textview_progress);
        // Polled, because the broadcast reaches the screen's receiver asynchronously.
        assertEquals("50%", Device.waitFor(() -> progress.getText().toString().equals("50%") ? "50%" : null));
        // Cancel works without a service connection and at once shows the please-wait text.
        screen.findViewById(R.id.cancelButton).performClick();
        assertEquals(screen.getString(R.string.cancelling_please_wait),
                ((TextView) screen.findViewById(R.id.text_please_wait)).getText().toString());
    }

    @Test
    public void importWithoutItsFileFailsAndMaterialWithoutRatingLoads() throws Exception {
        synchronize();
        ChemDatabase database = ChemDatabase.getInstance(app);
        try {
            // No file MATERIALS5 exists, so importing index 5 must throw LocalizedException.
            database.importTable("MATERIALS", 5);
            fail();
        } catch (LocalizedException expected) {
        }
        // The failed import must not leave its transaction open on the underlying SQLiteDatabase.
        assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(database, "database")).inTransaction());

        // The delete removes material 1008's hazard rating; the material must still load, with
        // hazardRating null.
        String xml = "<Table><Name>CHEM_HAZRATING</Name><Version>10078</Version><Insert/><Update/><Delete><Row><Values>"
                + "<Field><FieldName>MATERIAL_ID</FieldName><Value>1008</Value></Field></Values></Row></Delete></Table>";
        try (OutputStream out = app.openFileOutput("CHEM_HAZRATING0", Context.MODE_PRIVATE)) {
            out.write(xml.getBytes("UTF-8"));
        }
        database.importTable("CHEM_HAZRATING", 0);
        assertNull(database.getMaterial("1008").hazardRating);
    }

    @Test
    public void deletedTaskChemicalIsExportedAndUploaded() throws Exception {
        synchronize();
        ChemDatabase database = ChemDatabase.getInstance(app);
        ((SQLiteDatabase) ReflectionHelpers.getField(database, "database"))
                .delete("TASK_CHEMICALS", "TASK_CHEMICAL_ID = ?", new String[]{"200003"});
        // The row was deleted directly in SQLite, bypassing ChemDatabase. The export must still
        // list it as a Delete row keyed by 200003 in TASK_CHEMICALS.ZIP, whose first entry holds
        // the XML.
        database.exportTable("TASK_CHEMICALS");
        try (ZipInputStream zip = new ZipInputStream(app.openFileInput("TASK_CHEMICALS.ZIP"))) {
            zip.getNextEntry();
            String export = new String(zip.readAllBytes(), "UTF-8");
            // (?s) lets the dots match across the line breaks of the exported XML.
            assertTrue(export, export.matches("(?s).*<Delete>\\s*<Row>.*<Value>200003</Value>.*</Delete>.*"));
        }
        // The upload's reply is read and kept.
        assertTrue(SyncClient.uploadZip(app, "TASK_CHEMICALS"));
        assertTrue(app.getFileStreamPath("response.zip").length() > 0);
    }

    @Test
    public void upgradeRecreatesTheSchema() throws Exception {
        synchronize();
        ChemDatabase database = ChemDatabase.getInstance(app);
        SQLiteOpenHelper helper = ReflectionHelpers.getField(database, "helper");
        SQLiteDatabase db = ReflectionHelpers.getField(database, "database");
        // Upgrading from 1 to 2 empties the tables synchronization fills, such as MATERIALS and
        // CONTROLS, while COUNTRIES still has rows afterwards.
        helper.onUpgrade(db, 1, 2);
        assertTrue(database.isTableEmpty("MATERIALS"));
        assertTrue(database.isTableEmpty("CONTROLS"));
        assertFalse(database.isTableEmpty("COUNTRIES"));
    }
}

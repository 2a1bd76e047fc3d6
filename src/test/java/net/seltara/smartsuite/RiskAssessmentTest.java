/*
 * Robolectric tests for RiscAssessmentActivity over Cobra-mode data. The helper open builds the
 * screen for a material, folder and task id. riskShown reads which drawable backs the risk button,
 * which is how the rating is observed, from risk_0 to risk_2. The tests turn wheels, change the
 * temperature and pick controls while watching the rating. They also lock the screen to save
 * through ChemDatabase, step between tasks, recreate the activity, and follow the report and share
 * buttons into PdfActivity and a chooser.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.InputStream;

import kankan.wheel.widget.WheelView;

import net.seltara.smartsuite.activities.PdfActivity;
import net.seltara.smartsuite.activities.RiscAssessmentActivity;
import net.seltara.smartsuite.activities.SettingLanguageActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.ChemicalProfile;
import net.seltara.smartsuite.rating.AppMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The risk assessment screen (J15), its reports (J17) and sharing (J19).
 */
@RunWith(RobolectricTestRunner.class)
public class RiskAssessmentTest {

    /**
     * TASK_ID 0 is passed when no stored task is wanted. The screen then builds one from the
     * material.
     */
    private static RiscAssessmentActivity open(Application app, String materialId, long folderId, long taskId) {
        Intent intent = new Intent(app, RiscAssessmentActivity.class).putExtra("MATERIAL_ID", materialId)
                .putExtra("FOLDER_ID", folderId).putExtra("TASK_ID", taskId);
        return Robolectric.buildActivity(RiscAssessmentActivity.class, intent).setup().get();
    }

    private static int riskShown(RiscAssessmentActivity screen) {
        // getCreatedFromResId names the drawable resource the background was loaded from, so the
        // rating is compared as a resource id.
        return shadowOf(screen.findViewById(R.id.risk_button_risk).getBackground()).getCreatedFromResId();
    }

    private static String text(RiscAssessmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ratingFollowsWheelsAndControlsAndLockingSaves() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // Material 1001 in folder 10 with task 200001 opens at 20 °C, with Millilitres as scale
        // item 1, volatility item 2, rating 1, and the lock overlay shown.
        RiscAssessmentActivity screen = open(app, "1001", 10, 200001);
        assertEquals("Acetone", text(screen, R.id.material_title));
        assertEquals("Laboratory", text(screen, R.id.folder_title));
        assertEquals("20 \u00B0C", text(screen, R.id.textview_temperture));
        assertEquals(1, ((WheelView) screen.findViewById(R.id.scale)).getCurrentItem());
        assertEquals("Millilitres", ((WheelView) screen.findViewById(R.id.scale)).getDisplayedValues()[1]);
        assertEquals(2, ((WheelView) screen.findViewById(R.id.volatility)).getCurrentItem());
        assertEquals(R.drawable.risk_1, riskShown(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lock_view).getVisibility());

        ToggleButton lock = (ToggleButton) screen.findViewById(R.id.risk_button_lock);
        lock.setChecked(false);
        // Unlocking hides the lock overlay so the controls can be edited.
        assertEquals(View.GONE, screen.findViewById(R.id.lock_view).getVisibility());
        // Turning the scale wheel to tonnes raises the rating.
        WheelView scale = (WheelView) screen.findViewById(R.id.scale);
        // setValueInternal is called by reflection with notify true so the value-change listener
        // fires as on a real spin. The public setValue would not notify it.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, scale, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 3), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertEquals(R.drawable.risk_2, riskShown(screen));

        // Temperature re-rates through volatility: acetone's is medium at 21 degrees, high at 25.
        WheelView volatility = (WheelView) screen.findViewById(R.id.volatility);
        screen.onTempHigherClick(null);
        // One degree up reaches 21 °C, which moves volatility to item 1 and the rating down to 1.
        assertEquals("21 \u00B0C", text(screen, R.id.textview_temperture));
        assertEquals(1, volatility.getCurrentItem());
        assertEquals(R.drawable.risk_1, riskShown(screen));
        SeekBar temperature = (SeekBar) screen.findViewById(R.id.seekbar_font);
        // Progress 75 stands for 25 °C here, the value the save below stores.
        temperature.setProgress(75);
        // onStopTrackingTouch is invoked by hand because setProgress alone does not call it.
        shadowOf(temperature).getOnSeekBarChangeListener().onStopTrackingTouch(temperature);
        assertEquals(2, volatility.getCurrentItem());
        assertEquals(R.drawable.risk_2, riskShown(screen));

        // A control covering risk 2 lowers it by two; "None" takes it away again.
        screen.findViewById(R.id.risk_button_controls).performClick();
        AlertDialog controls = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists seven entries. Item 3 covers risk 2 and drops the rating to 0, and item
        // 6 is "None", which restores 2.
        assertEquals(7, controls.getListView().getAdapter().getCount());
        shadowOf(controls).clickOnItem(3);
        assertEquals(R.drawable.risk_0, riskShown(screen));
        screen.findViewById(R.id.risk_button_controls).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(6);
        assertEquals(R.drawable.risk_2, riskShown(screen));
        assertFalse(((ToggleButton) screen.findViewById(R.id.risk_button_controls)).isChecked());
        // Choosing "None" unchecks the controls button and opens no further dialog.
        assertSame(picker, ShadowAlertDialog.getLatestAlertDialog());

        lock.setChecked(true);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        // Locking after edits asks to save, and yes stores 25 °C, scale 3 and a TC_HISTORY row.
        assertEquals(screen.getString(R.string.save_risk_assesment), shadowOf(save).getMessage().toString());
        Device.answerYes();
        ChemDatabase database = ChemDatabase.getInstance(app);
        ChemicalProfile saved = database.getTaskChemicalById(database.getMaterial("1001"), "200001");
        assertEquals("25", saved.temperatureText);
        assertEquals("3", saved.scale);
        assertFalse(database.isTableEmpty("TC_HISTORY"));

        // A temperature button alone is a change: locking asks to save it.
        lock.setChecked(false);
        screen.onTempLowerClick(null);
        lock.setChecked(true);
        // A new dialog appears, so the temperature-only edit alone counts as a change.
        assertNotSame(save, ShadowAlertDialog.getLatestAlertDialog());
        Device.answerYes();
        assertEquals("24", database.getTaskChemicalById(database.getMaterial("1001"), "200001").temperatureText);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void bottomRowStaysInTheWindow() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        RiscAssessmentActivity screen = open(app, "1001", 10, 200001);
        ShadowLooper.idleMainLooper();
        View risk = screen.findViewById(R.id.risk_button_risk);
        int[] at = new int[2];
        risk.getLocationInWindow(at);
        assertTrue(risk.getHeight() > 0);
        // The risk button's bottom edge must lie within the window's decor view.
        assertTrue(at[1] + risk.getHeight() <= screen.getWindow().getDecorView().getHeight());
    }

    @Test
    public void nextAndPreviousMoveThroughTheFoldersTasks() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        RiscAssessmentActivity screen = open(app, "1001", 10, 200001);
        // From task 200001 both next and previous lead to task 200002 in the same folder.
        screen.onNextMaterialClick(null);
        assertEquals(200002L, shadowOf(screen).getNextStartedActivity().getLongExtra("TASK_ID", 0));
        screen.onPrevMaterialClick(null);
        assertEquals(200002L, shadowOf(screen).getNextStartedActivity().getLongExtra("TASK_ID", 0));

        // Without a stored task, one is made from the material.
        RiscAssessmentActivity water = open(app, "1003", 20, 0);
        assertEquals(View.GONE, water.findViewById(R.id.not_available_layout).getVisibility());
        assertEquals(R.drawable.risk_0, riskShown(water));
    }

    @Test
    public void unknownHazardGroupIsNotAvailable() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // Material 1008 has a hazard group the screen cannot rate. It shows the not-available
        // layout and hides the lock overlay.
        RiscAssessmentActivity screen = open(app, "1008", 21, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.not_available_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lock_view).getVisibility());
        // so is a material the database does not hold
        RiscAssessmentActivity unknown = open(app, "9999", 21, 0);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.not_available_layout).getVisibility());
    }

    @Test
    public void editsSurviveARotation() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        Intent intent = new Intent(app, RiscAssessmentActivity.class).putExtra("MATERIAL_ID", "1001")
                .putExtra("FOLDER_ID", 10L).putExtra("TASK_ID", 200001L);
        // The controller is kept so recreate() can run the destroy and create cycle with saved
        // instance state.
        ActivityController<RiscAssessmentActivity> controller = Robolectric.buildActivity(RiscAssessmentActivity.class, intent).setup();
        controller.get().onTempHigherClick(null);
        controller.recreate();
        RiscAssessmentActivity screen = controller.get();
        // The unsaved 21 °C survives recreation, and locking below still asks to save, so the
        // pending-change state survives too.
        assertEquals("21 \u00B0C", text(screen, R.id.textview_temperture));
        ToggleButton lock = (ToggleButton) screen.findViewById(R.id.risk_button_lock);
        lock.setChecked(false);
        lock.setChecked(true);
        assertEquals(screen.getString(R.string.save_risk_assesment),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void hazardAndRiskReportsComeBackAsPdf() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // A name with characters that a query string gives meanings to
        ((SQLiteDatabase) ReflectionHelpers.getField(ChemDatabase.getInstance(app), "database"))
                .execSQL("update MATERIALS set NAME = 'Acetone & Co #1' where MATERIAL_ID = 1001");
        ComponentName viewer = new ComponentName("net.seltara.smartpdfviewer", "net.seltara.smartpdfviewer.OpenFileActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        RiscAssessmentActivity screen = open(app, "1001", 10, 200001);
        String[][] reports = {{"minimsds", "Hazard information"}, {"rareport", "Risk assessment report"}};
        for (String[] report : reports) {
            if (report[0].equals("minimsds")) {
                // The hazard button asks for the minimsds report and the risk button for rareport.
                screen.onHazardButtonClick(null);
            } else {
                screen.onRiskButtonClick(null);
            }
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(report[0], intent.getStringExtra("DOC_TYPE"));
            // The report extra carries the name with "Co #1" intact.
            assertTrue(intent.getStringExtra("report").contains("Co #1"));

            PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
            Intent shown = Device.nextStarted(pdf);
            assertEquals(viewer, shown.getComponent());
            try (InputStream in = app.getContentResolver().openInputStream(shown.getData())) {
                String text = new String(in.readAllBytes(), "ISO-8859-1");
                // The returned PDF holds the report's heading, a "Report: {" marker and the full
                // name, so the name survived the request unchanged.
                assertTrue(text.contains(report[1]));
                assertTrue(text.contains("Report: {"));
                assertTrue(text, text.contains("Co #1"));
            }
        }
    }

    @Test
    public void shareSendsNumberNameAndDocumentLink() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // The link is for the documents language, English for Australia.
        Robolectric.buildActivity(SettingLanguageActivity.class).setup();
        RiscAssessmentActivity screen = open(app, "1001", 10, 200001);
        screen.onShareClick(null);
        // The share button starts a chooser that wraps the send intent in EXTRA_INTENT.
        Intent chooser = Device.nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the material number, its name, and a link to the report.
        assertTrue(text, text.startsWith("Number: 1001\nName: Acetone\nRisk assessment link:\nhttp://docs.example/msds/report?hc=SS00000001"));
        // The send intent has no component, so the chooser can offer any app that accepts it.
        assertNull(mail.getComponent());
    }
}

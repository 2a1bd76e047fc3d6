/*
 * Robolectric tests that drive the browsing screens over data put in place by Device.withData,
 * which logs in, picks an app mode and runs a synchronization before the test starts. Each test
 * builds a screen, reads the titles or detail lines of its list rows through rows, taps rows
 * through Device.tap, and checks the class and extras of the intent the screen starts. Search
 * fields are driven by setting their text, and several checks confirm that the cursor behind the
 * old results is closed once new results replace it. Some tests change AppPreferences.setMode
 * while a screen stays open, to show that the screen a tap opens depends on the mode in effect at
 * the tap.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import net.seltara.smartsuite.activities.ChemicalFoldersListActivity;
import net.seltara.smartsuite.activities.ChemicalsListActivity;
import net.seltara.smartsuite.activities.FoldersListActivity;
import net.seltara.smartsuite.activities.MainActivity;
import net.seltara.smartsuite.activities.MultipleChemicalDocumentsActivity;
import net.seltara.smartsuite.activities.ParentTaskSelectorActivity;
import net.seltara.smartsuite.activities.PdfActivity;
import net.seltara.smartsuite.activities.RiscAssessmentActivity;
import net.seltara.smartsuite.activities.SmartVFilterActivity;
import net.seltara.smartsuite.activities.SynchronizeActivity;
import net.seltara.smartsuite.activities.TaskSelectorActivity;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Browsing the synchronized chemicals and folders: J8 (inline search), J9, J10, J11, J14, J16.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** The title lines of a list's rows, once its background load has filled it. */
    private static List<String> rows(ListView list, int titleId) throws Exception {
        // The adapter is set by a background load, so the test waits for it. waitFor gives up
        // after about ten seconds, and if no adapter appears the loop below throws.
        Device.waitFor(() -> list.getAdapter() != null ? true : null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter with no recycled view, so the text
            // read is what the adapter binds for that position, whether or not the row is on
            // screen.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /**
     * In Cobra mode, typing in the main screen's search field switches the page switcher to its
     * second child and lists matches in place. Back then clears the field and returns to the first
     * child.
     */
    @Test
    public void mainScreenListsMatchesInlineAndBackLeavesThem() throws Exception {
        Device.withData(AppMode.Cobra);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edit_search)).setText("me");
        ListView results = (ListView) main.findViewById(R.id.main_list_search_result);
        // The main screen's adapter is cast to the support-library CursorAdapter, while the other
        // screens are cast to android.widget.CursorAdapter.
        Cursor first = ((android.support.v4.widget.CursorAdapter) results.getAdapter()).getCursor();
        ((EditText) main.findViewById(R.id.edit_search)).setText("meth");
        // Each keystroke's results replace the last, whose cursor is closed.
        assertTrue(first.isClosed());
        ViewSwitcher pages = (ViewSwitcher) main.findViewById(R.id.main_mode_switcher);
        // Child 1 is the results page, and child 0, checked after Back, is the page shown before
        // searching.
        assertEquals(1, pages.getDisplayedChild());
        assertEquals(List.of("Methanol"), rows(results, R.id.textview_title));
        Intent next = Device.tap(main, results, 0);
        assertEquals(ChemicalFoldersListActivity.class.getName(), Device.screen(next));
        // In the synchronized data Methanol has material id 1002, and Acetone, opened in the next
        // test, has 1001.
        assertEquals("1002", next.getStringExtra("MATERIAL_ID"));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pages.getDisplayedChild());
        assertEquals("", ((EditText) main.findViewById(R.id.edit_search)).getText().toString());
    }

    /**
     * In SDS mode the chemicals list shows every synchronized chemical in name order with a detail
     * line. Typing narrows the list, clearing the text restores it, and a tap opens a different
     * screen after the mode changes.
     */
    @Test
    public void chemicalsListShowsRatingsNarrowsAndOpensPerMode() throws Exception {
        Application app = Device.withData(AppMode.SDS);
        ChemicalsListActivity activity = Robolectric.buildActivity(ChemicalsListActivity.class).setup().get();
        ListView list = activity.getListView();
        assertEquals(List.of("Acetone", "Ammonia", "Benzene", "Distilled water", "Methanol",
                "Sodium hydroxide pellets (Ätznatron)", "Sulfuric acid", "Unlabelled residue"), rows(list, R.id.textview_title));
        // The detail line joins the CAS number and the hazard rating, here for Acetone.
        assertEquals("CAS: 67-64-1, Hazard: Moderate", rows(list, R.id.textview_detail).get(0));

        Cursor all = ((CursorAdapter) list.getAdapter()).getCursor();
        Device.click(activity, "Search");
        ((EditText) activity.findViewById(R.id.edit_search)).setText("ac");
        // Filtering runs in the background, hence the wait. The text ac finds Acetone and Sulfuric
        // acid, so matching ignores case and is not limited to the start of the name.
        Device.waitFor(() -> list.getAdapter().getCount() == 2 ? true : null);
        assertTrue(all.isClosed());
        assertEquals(List.of("Acetone", "Sulfuric acid"), rows(list, R.id.textview_title));
        ((EditText) activity.findViewById(R.id.edit_search)).setText("xyz");
        // Asserting the wait's result makes a timeout fail the test here. With no match the list
        // is empty rather than keeping the old rows.
        assertTrue(Device.waitFor(() -> list.getAdapter().getCount() == 0 ? true : null));

        ((EditText) activity.findViewById(R.id.edit_search)).setText("");
        // Clearing the text brings back all eight chemicals.
        Device.waitFor(() -> list.getAdapter().getCount() == 8 ? true : null);
        Intent next = Device.tap(activity, list, 0);
        assertEquals(ChemicalFoldersListActivity.class.getName(), Device.screen(next));
        assertEquals("1001", next.getStringExtra("MATERIAL_ID"));

        // The mode changes while the screen stays open. The same tap then opens the V-mode filter
        // screen and passes the whole Material object instead of its id.
        AppPreferences.setMode(app, AppMode.V);
        next = Device.tap(activity, list, 0);
        assertEquals(SmartVFilterActivity.class.getName(), Device.screen(next));
        assertEquals("Acetone", ((Material) next.getSerializableExtra("MATERIAL")).name);
    }

    /**
     * One folder row of a chemical opens a different screen in each of the three modes, and each
     * intent carries folder id 10.
     */
    @Test
    public void chemicalFoldersOpenTheScreenOfEachMode() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        Intent intent = new Intent(app, ChemicalFoldersListActivity.class).putExtra("MATERIAL_ID", "1001");
        ChemicalFoldersListActivity activity = Robolectric.buildActivity(ChemicalFoldersListActivity.class, intent).setup().get();
        ListView list = activity.getListView();
        // Acetone, id 1001, sits in these three folders, listed in name order.
        assertEquals(List.of("Laboratory", "Solvent cabinet", "Store room"), rows(list, R.id.item_title));

        String[][] modes = {{"Cobra", RiscAssessmentActivity.class.getName()}, {"V", SmartVFilterActivity.class.getName()},
                {"INI", PdfActivity.class.getName()}};
        for (String[] mode : modes) {
            AppPreferences.setMode(app, AppMode.valueOf(mode[0]));
            Intent next = Device.tap(activity, list, 0);
            // The mode name is the assertion message, so a failure names the mode being checked.
            assertEquals(mode[0], mode[1], Device.screen(next));
            // FOLDER_ID is read as a long here, while the task-list tests below put it in as the
            // string 10.
            assertEquals(10L, next.getLongExtra("FOLDER_ID", 0));
            // one screen a tap
            assertNull(mode[0], shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * folderListMode 1 and 2 give different folder lists from the same data. Opening a folder
     * lists its sub-folders before its chemicals, and a search inside it narrows those rows.
     */
    @Test
    public void foldersBrowseSubfoldersSearchAndTasks() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        FoldersListActivity root = Robolectric.buildActivity(FoldersListActivity.class,
                new Intent(app, FoldersListActivity.class).putExtra("folderListMode", 1)).setup().get();
        assertEquals(List.of("Laboratory", "Workshop"), rows(root.getListView(), R.id.textview_title));
        // Laboratory's detail counts its one sub-folder, two documents and two chemicals.
        assertEquals("1 folders, 2 documents, 2 chemicals", rows(root.getListView(), R.id.textview_detail).get(0));
        Intent next = Device.tap(root, root.getListView(), 0);
        assertEquals(FoldersListActivity.class.getName(), Device.screen(next));
        // The key here is lowercase folder_id, unlike the FOLDER_ID used by the chemical screens.
        assertEquals(10L, next.getLongExtra("folder_id", 0));

        FoldersListActivity manifest = Robolectric.buildActivity(FoldersListActivity.class,
                new Intent(app, FoldersListActivity.class).putExtra("folderListMode", 2)).setup().get();
        assertEquals(List.of("Loading dock", "Store room"), rows(manifest.getListView(), R.id.textview_title));

        // The laboratory holds a sub-folder, then its chemicals.
        FoldersListActivity lab = Robolectric.buildActivity(FoldersListActivity.class, next).setup().get();
        ListView list = lab.getListView();
        // Position 0 is the sub-folder, and positions 1 and 2 are the chemicals tapped below.
        // Acetone has two task entries in folder 10, as the next test shows, and its tap opens the
        // task list, while Methanol's opens the assessment directly.
        assertEquals(List.of("Solvent cabinet", "Acetone", "Methanol"), rows(list, R.id.textview_title));
        next = Device.tap(lab, list, 1);
        assertEquals(MultipleChemicalDocumentsActivity.class.getName(), Device.screen(next));
        next = Device.tap(lab, list, 2);
        assertEquals(RiscAssessmentActivity.class.getName(), Device.screen(next));
        assertEquals("1002", next.getStringExtra("MATERIAL_ID"));

        ((EditText) lab.findViewById(R.id.edit_search)).setText("meth");
        // The search leaves only the matching chemical and drops the sub-folder row.
        assertEquals(List.of("Methanol"), rows(list, R.id.textview_title));
        Cursor found = ((CursorAdapter) list.getAdapter()).getCursor();
        ((EditText) lab.findViewById(R.id.edit_search)).setText("nothing");
        // As on the other screens, the replaced results' cursor is closed, and a search with no
        // match leaves no rows.
        assertTrue(found.isClosed());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Material 1001 has two task entries in folder 10, told apart by temperature and hazard.
     * Tapping the second entry passes its task id and the folder id on to the assessment.
     */
    @Test
    public void taskChemicalsOfAFolderOpenTheirAssessment() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        Intent intent = new Intent(app, MultipleChemicalDocumentsActivity.class)
                .putExtra("MATERIAL_ID", "1001").putExtra("FOLDER_ID", "10");
        MultipleChemicalDocumentsActivity activity = Robolectric.buildActivity(MultipleChemicalDocumentsActivity.class, intent).setup().get();
        ListView list = activity.getListView();
        assertEquals(List.of("Temp: 20, Hazard: Moderate", "Temp: 40, Hazard: Moderate"), rows(list, R.id.textview_detail));
        Intent next = Device.tap(activity, list, 1);
        assertEquals(RiscAssessmentActivity.class.getName(), Device.screen(next));
        assertEquals(200002L, next.getLongExtra("TASK_ID", 0));
        // The folder id went in as the string 10 and comes out as a long, so the screen converts
        // it.
        assertEquals(10L, next.getLongExtra("FOLDER_ID", 0));
    }

    /**
     * After login but with no synchronization, the task screen asks the user to synchronize.
     * Answering yes opens the synchronize screen and finishes this one.
     */
    @Test
    public void outOfDateTaskListOffersASync() throws Exception {
        Application app = Device.start();
        Device.logIn("acme", "jsmith", "Secret-1", false);
        Intent intent = new Intent(app, MultipleChemicalDocumentsActivity.class)
                .putExtra("MATERIAL_ID", "1001").putExtra("FOLDER_ID", "10");
        MultipleChemicalDocumentsActivity activity = Robolectric.buildActivity(MultipleChemicalDocumentsActivity.class, intent).setup().get();
        // Passing null takes the latest dialog that is not a progress dialog.
        assertEquals(activity.getString(R.string.database_empty_synchronize_now), Device.nextMessage(null));
        Device.answerYes();
        assertEquals(SynchronizeActivity.class.getName(), Device.screen(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
    }

    /**
     * The category picker, opened with a NewTaskId, lists four categories. A real category opens
     * the task list for it, and picking a task sets NewTaskId in the result and finishes.
     */
    @Test
    public void taskPickerReturnsTheChosenTask() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        ParentTaskSelectorActivity categories = Robolectric.buildActivity(ParentTaskSelectorActivity.class,
                new Intent(app, ParentTaskSelectorActivity.class).putExtra("NewTaskId", 4001)).setup().get();
        ListView list = categories.getListView();
        assertEquals(List.of("Not defined", "Cleaning", "Mixing", "User defined"), rows(list, R.id.task_title));
        Intent next = Device.tap(categories, list, 1);
        assertEquals(TaskSelectorActivity.class.getName(), Device.screen(next));
        // Cleaning, at position 1, passes category id 1.
        assertEquals(1, next.getIntExtra("CategoryId", 0));

        TaskSelectorActivity tasks = Robolectric.buildActivity(TaskSelectorActivity.class, next).setup().get();
        assertEquals(List.of("Wiping benches", "Mopping floors"), rows(tasks.getListView(), R.id.task_title));
        // performItemClick is called directly rather than through Device.tap, because picking a
        // task sets a result and finishes instead of starting a screen.
        tasks.getListView().performItemClick(null, 1, tasks.getListView().getAdapter().getItemId(1));
        // The second task, Mopping floors, has id 4002, while the picker was opened with 4001.
        assertEquals(4002, shadowOf(tasks).getResultIntent().getIntExtra("NewTaskId", 0));
        assertTrue(tasks.isFinishing());

        // Not defined, at position 0, answers at once without opening the task list.
        categories.getListView().performItemClick(null, 0, 0);
        // Runs whatever the click posted to the main looper before the result is read.
        ShadowLooper.idleMainLooper();
        // The default of -1 shows that the extra is really set to 0, not just missing.
        assertEquals(0, shadowOf(categories).getResultIntent().getIntExtra("NewTaskId", -1));
        assertNull(shadowOf(categories).getNextStartedActivity());
    }
}

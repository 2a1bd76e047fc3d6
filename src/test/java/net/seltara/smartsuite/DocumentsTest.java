/*
 * Robolectric tests that drive the document screens against data loaded by Device.withData for a
 * chosen AppMode. The flows covered are a search from MainActivity into
 * ChemicalsSearchResultListActivity, PdfActivity handing a document to a PDF viewer through the
 * app's content provider, the country, language and vendor filter leading to vendor document
 * lists, and vendor files opened by their MIME type. Each test builds an activity from an intent
 * carrying extras such as MATERIAL_ID and FOLDER_ID. It then takes the intent that screen starts
 * and uses it to build the next screen, so data moves between screens as it would on a device. The
 * helpers rows and openDocument are shared by all tests, and VIEWER is registered with the package
 * manager only where a test wants the dedicated viewer to be found.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.seltara.smartpdfviewer.SmartDocument;
import net.seltara.smartsuite.activities.ChemicalsSearchResultListActivity;
import net.seltara.smartsuite.activities.MainActivity;
import net.seltara.smartsuite.activities.PdfActivity;
import net.seltara.smartsuite.activities.SmartVFilterActivity;
import net.seltara.smartsuite.activities.VendorDocumentActivity;
import net.seltara.smartsuite.activities.VendorDocumentListActivity;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Documents from the stand-in: online search (J8), SDS / INI / ER documents (J18), the Smart V
 * filter (J20) and vendor documents (J21).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Component of the dedicated viewer. Tests add it to the shadow package manager before
     * PdfActivity runs, so the started intent targets it. Leaving it out is how the fallback
     * prompt is reached.
     */
    private static final ComponentName VIEWER =
            new ComponentName("net.seltara.smartpdfviewer", "net.seltara.smartpdfviewer.OpenFileActivity");

    /**
     * Renders every adapter row and joins the texts Device.texts finds in it with " / ". A
     * two-line row such as a document title over its file name therefore compares as "title /
     * file.pdf".
     */
    private static List<String> rows(ListView list) throws Exception {
        // The adapter may be set only after a background load. The condition returns null rather
        // than false while it is missing, the form Device.waitFor is given throughout these tests.
        Device.waitFor(() -> list.getAdapter() != null ? true : null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes getView inflate a fresh row for each position,
            // so no row reuses another's view.
            rows.add(String.join(" / ", Device.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /**
     * Runs PdfActivity through its full setup with a material id and folder 10. Callers then
     * inspect what it starts or shows.
     */
    private static PdfActivity openDocument(Application app, String materialId) {
        // FOLDER_ID is passed as a long, matching the long extras used for folders elsewhere in
        // these tests.
        Intent intent = new Intent(app, PdfActivity.class).putExtra("MATERIAL_ID", materialId).putExtra("FOLDER_ID", 10L);
        return Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
    }

    @Test
    public void onlineSearchListsTheServersMatches() throws Exception {
        // In SDS mode a tapped search result opens PdfActivity. Switching the mode to V further
        // down sends the same tap to the filter screen instead.
        Application app = Device.withData(AppMode.SDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText search = (EditText) main.findViewById(R.id.edit_search);
        // Two characters are too few: the button shows the more_characters_error toast and starts
        // nothing. The four-character "acid" is accepted.
        search.setText("ac");
        main.findViewById(R.id.searchButton).performClick();
        assertEquals(main.getString(R.string.more_characters_error), ShadowToast.getTextOfLatestToast());
        search.setText("acid");
        main.findViewById(R.id.searchButton).performClick();
        // The intent the search button started is reused to build the result screen, so the
        // searchString extra travels exactly as in the real flow.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("acid", intent.getStringExtra("searchString"));

        ChemicalsSearchResultListActivity results = Robolectric.buildActivity(ChemicalsSearchResultListActivity.class, intent).setup().get();
        ListView list = results.getListView();
        assertEquals(List.of("Sulfuric acid"), rows(list));
        // Device.tap returns the intent that a tap on row 0 starts.
        Intent next = Device.tap(results, list, 0);
        assertEquals(PdfActivity.class.getName(), Device.screen(next));
        // The material arrives as a Serializable extra. Its id 1004 and CAS number show that the
        // row maps to the full record, not just its name.
        Material acid = (Material) next.getSerializableExtra("MATERIAL");
        assertEquals("1004", acid.id);
        assertEquals("7664-93-9", acid.cas);

        // The list was built while the mode was SDS, yet the tap now leads to
        // SmartVFilterActivity. The mode is therefore read when the row is tapped.
        AppPreferences.setMode(app, AppMode.V);
        assertEquals(SmartVFilterActivity.class.getName(), Device.screen(Device.tap(results, list, 0)));

        // Text beyond ASCII reaches the service as it was typed.
        intent = new Intent(app, ChemicalsSearchResultListActivity.class).putExtra("searchString", "ätznatron");
        ListView found = Robolectric.buildActivity(ChemicalsSearchResultListActivity.class, intent).setup().get().getListView();
        assertEquals(List.of("Sodium hydroxide pellets (Ätznatron)"), rows(found));
    }

    @Test
    public void sdsDocumentOpensInTheViewerThroughTheProvider() throws Exception {
        Application app = Device.withData(AppMode.SDS);
        // With VIEWER known to the package manager, PdfActivity starts it directly instead of
        // prompting.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(VIEWER);
        PdfActivity pdf = openDocument(app, "1001");
        Intent viewer = Device.nextStarted(pdf);
        assertEquals(VIEWER, viewer.getComponent());
        assertEquals("SDS", viewer.getStringExtra("MODE"));
        SmartDocument document = (SmartDocument) viewer.getSerializableExtra("DOCUMENT");
        assertEquals("Acetone", document.materialName);
        // The link is used as the assertion message, so a mismatch prints the whole link.
        assertTrue(document.link, document.link.contains("mtt=1"));

        Uri uri = viewer.getData();
        // The file name is built as type_id_language.pdf, here msds, 1001 and english. In ER mode
        // the next test gets emergency_1002_.pdf, whose language part is empty.
        assertEquals("content://net.seltara.smartsuite.provider/msds_1001_english.pdf", uri.toString());
        // Reading through the content resolver shows that the provider serves the file behind the
        // Uri handed to the viewer.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // ISO-8859-1 maps each byte to exactly one char, so the binary PDF survives the
            // conversion and its text markers can be searched.
            String pdfText = new String(in.readAllBytes(), "ISO-8859-1");
            assertTrue(pdfText.startsWith("%PDF"));
            assertTrue(pdfText.contains("Safety data sheet"));
        }
    }

    @Test
    public void withoutTheViewerTheAppAsksThenUsesAnyViewer() throws Exception {
        Application app = Device.withData(AppMode.ER);
        // With checkActivities(true), starting an activity the package manager cannot resolve
        // fails. Because VIEWER is not registered here, the app must notice the missing viewer and
        // ask instead.
        shadowOf(app).checkActivities(true);
        PdfActivity pdf = openDocument(app, "1002");
        // The string resource contains HTML tags. Stripping every <...> tag gives the plain text
        // the dialog shows.
        assertEquals(app.getString(R.string.would_you_download_smartpdf).replaceAll("<[^>]*>", ""),
                Device.nextMessage(null));

        // Told to skip the prompt, the next document goes to any PDF viewer.
        AppPreferences.getPrefs(app).edit().putBoolean("PREFS_SMARTPDF_REQUEST", true).commit();
        // A generic reader is registered with a filter for ACTION_VIEW on application/pdf over the
        // content scheme. CATEGORY_DEFAULT is needed for an implicit activity intent to resolve to
        // it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.reader", "org.example.reader.Read"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.reader", "org.example.reader.Read"),
                new IntentFilter(Intent.ACTION_VIEW) {{
                    addCategory(Intent.CATEGORY_DEFAULT);
                    addDataType("application/pdf");
                    addDataScheme("content");
                }});
        pdf = openDocument(app, "1002");
        Intent view = Device.nextStarted(pdf);
        // The fallback is an implicit intent: it carries an action and a MIME type instead of a
        // component.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The private file goes through the app's provider.
        assertEquals("content://net.seltara.smartsuite.provider/emergency_1002_.pdf", view.getData().toString());
    }

    @Test
    public void unusableAnswersShowTheirLayouts() throws Exception {
        Application app = Device.withData(AppMode.INI);
        // Each pair is a material id and the name of the string resource its layout shows. The
        // name is resolved at run time through getIdentifier.
        String[][] cases = {{"1003", "product_not_complete"}, {"1007", "no_documents"}, {"1006", "non_gold_document"}};
        for (String[] c : cases) {
            PdfActivity pdf = openDocument(app, c[0]);
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so a
            // misspelt case fails at once rather than matching nothing.
            String expected = app.getString(app.getResources().getIdentifier(c[1], "string", app.getPackageName()));
            // The material id is the assertion message, so the failing case is named.
            assertNotNull(c[0], Device.waitFor(() -> Device.texts(pdf.getWindow().getDecorView()).contains(expected) ? true : null));
        }
    }

    @Test
    public void smartVFilterLeadsToTheVendorsDocuments() throws Exception {
        Application app = Device.withData(AppMode.V);
        Intent intent = new Intent(app, SmartVFilterActivity.class).putExtra("MATERIAL_ID", "1001");
        SmartVFilterActivity filter = Robolectric.buildActivity(SmartVFilterActivity.class, intent).setup().get();
        ListView countries = (ListView) filter.findViewById(R.id.country_list);
        // The lists fill in sequence. Countries appear first, languages after a country is picked,
        // and vendors after a language is picked.
        assertEquals(List.of("Australia", "New Zealand"), rows(countries));
        // A null view and id 0 are passed, so the screen's item listener has to work from the
        // position alone.
        countries.performItemClick(null, 0, 0);
        ListView languages = (ListView) filter.findViewById(R.id.language_list);
        assertEquals(List.of("English", "German"), rows(languages));
        languages.performItemClick(null, 0, 0);
        ListView vendors = (ListView) filter.findViewById(R.id.vendor_list);
        assertEquals(List.of("Acme Chemicals"), rows(vendors));
        Intent next = Device.tap(filter, vendors, 0);
        assertEquals(VendorDocumentListActivity.class.getName(), Device.screen(next));
        // The tapped vendor's group reaches the document list as the VENDOR_GROUP extra.
        assertEquals("G21", next.getStringExtra("VENDOR_GROUP"));

        VendorDocumentListActivity list = Robolectric.buildActivity(VendorDocumentListActivity.class, next).setup().get();
        ListView documents = (ListView) list.findViewById(R.id.vendor_document_list);
        assertEquals(List.of("Acetone, Acme Chemicals / acetone_acme.pdf", "Acetone, Acme Chemicals (web) / acetone_acme.html"),
                rows(documents));
        // The row's file type picks the screen. The .pdf row opens PdfActivity, and the .html row
        // opens VendorDocumentActivity with a URL made of the service address plus
        // FileName=acetone_acme.html.
        Intent pdf = Device.tap(list, documents, 0);
        assertEquals(PdfActivity.class.getName(), Device.screen(pdf));
        Intent html = Device.tap(list, documents, 1);
        assertEquals(VendorDocumentActivity.class.getName(), Device.screen(html));
        assertEquals("http://docs.example/DocumentService.svc/GetDocumentContent?FileName=acetone_acme.html",
                html.getStringExtra("VENDOR_URL"));

        // The PDF is fetched with the session and handed to the viewer.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(VIEWER);
        // The intent captured from the pdf row is replayed after VIEWER is registered, so the same
        // launch now ends at the viewer.
        PdfActivity vendorPdf = Robolectric.buildActivity(PdfActivity.class, pdf).setup().get();
        assertEquals(VIEWER, Device.nextStarted(vendorPdf).getComponent());
    }

    @Test
    public void vendorFileTheServiceCannotFindIsNotAvailable() throws Exception {
        Application app = Device.withData(AppMode.V);
        // Supplies directly the extras the filter flow would have set, so the list opens without
        // going through the filter screen.
        Intent intent = new Intent(app, VendorDocumentListActivity.class).putExtra("MATERIAL_ID", "1002")
                .putExtra("VENDOR_GROUP", "G21").putExtra("LANGUAGE_CODE", 1L).putExtra("COUNTRY_CODE", 1L);
        VendorDocumentListActivity list = Robolectric.buildActivity(VendorDocumentListActivity.class, intent).setup().get();
        ListView documents = (ListView) list.findViewById(R.id.vendor_document_list);
        assertEquals(List.of("Methanol, Acme Chemicals / methanol_acme.rtf"), rows(documents));
        Intent open = Device.tap(list, documents, 0);
        VendorDocumentActivity document = Robolectric.buildActivity(VendorDocumentActivity.class, open).setup().get();
        // A file the service cannot find shows the product_not_complete text on this screen.
        // PdfActivity shows document_not_available in the same situation further down.
        String expected = app.getString(R.string.product_not_complete);
        assertNotNull(Device.waitFor(() -> Device.texts(document.getWindow().getDecorView()).contains(expected) ? true : null));
    }

    @Test
    public void vendorFilesOpenInAViewerForTheirTypeGzippedOrNot() throws Exception {
        Application app = Device.withData(AppMode.V);
        // Each pair is a file name and the MIME type expected for it. A .gz name expects the type
        // of the extension underneath, so acetone_kiwi.rtf.gz gives text/rtf.
        String[][] cases = {{"acetone_acme.html", "text/html"}, {"acetone_kiwi.rtf.gz", "text/rtf"}, {"benzene_acme.txt.gz", "text/plain"}};
        for (String[] c : cases) {
            Intent intent = new Intent(app, VendorDocumentActivity.class)
                    .putExtra("VENDOR_URL", "http://docs.example/DocumentService.svc/GetDocumentContent?FileName=" + c[0])
                    .putExtra("VENDOR_FILE_NAME", "SmartV_" + c[0]);
            VendorDocumentActivity activity = Robolectric.buildActivity(VendorDocumentActivity.class, intent).setup().get();
            Intent view = Device.nextStarted(activity);
            // The file name is the assertion message, so the failing case is named.
            assertEquals(c[0], c[1], view.getType());
            try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
                // A non-empty stream shows that the provider serves the fetched file. Its content
                // is not compared.
                assertTrue(c[0], in.readAllBytes().length > 0);
            }
        }
        // A file the service does not have, or an address it answers with an error, shows the
        // not-available layout.
        for (String url : new String[]{"DocumentService.svc/GetDocumentContent?FileName=gone.pdf", "DocumentService.svc/Moved?FileName=x.pdf"}) {
            // The file name extra is the text after the first '=' in the address, giving gone.pdf
            // and x.pdf.
            Intent missing = new Intent(app, PdfActivity.class).putExtra("MATERIAL_ID", "1001")
                    .putExtra("VENDOR_URL", "http://docs.example/" + url)
                    .putExtra("VENDOR_FILE_NAME", "SmartV_" + url.substring(url.indexOf('=') + 1));
            PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, missing).setup().get();
            String expected = app.getString(R.string.document_not_available);
            assertNotNull(url, Device.waitFor(() -> Device.texts(pdf.getWindow().getDecorView()).contains(expected) ? true : null));
        }
    }
}

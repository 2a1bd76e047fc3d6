/*
 * Fetches a document for one material and hands it to a PDF viewer. onCreate takes the material
 * from the MATERIAL extra or loads it by MATERIAL_ID. In mode V it starts VendorDocumentLoaderTask
 * with a vendor URL and file name; in other modes loadDocument starts DocumentLoaderTask with a
 * report type chosen by mode. Both tasks report back through onResult, which opens PDFs and shows
 * a message layout for the other outcomes. openPdf first targets a dedicated viewer app; if that
 * is missing, it either prompts to install it or falls back to any viewer, depending on a stored
 * skip flag.
 */
package net.seltara.smartsuite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;

import net.seltara.smartpdfviewer.SmartDocument;
import net.seltara.smartsuite.DocumentProvider;
import net.seltara.smartsuite.R;
import net.seltara.smartsuite.callbacks.ResultListener;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.ChemicalProfile;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.rating.FileFormat;
import net.seltara.smartsuite.rating.ReportType;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.tasks.DocumentLoaderTask;
import net.seltara.smartsuite.tasks.VendorDocumentLoaderTask;

public class PdfActivity extends Activity implements ResultListener {
    // Instance variables
    private Material material;
    private ChemicalProfile taskChemical;
    /**
     * Read only outside mode V, so in vendor mode it stays 0.
     */
    private long folderId;
    /**
     * Name of a ReportType constant, used only in Cobra mode; Enum.valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException for null.
     */
    private String docType = null;
    private AppMode mode = null;
    /**
     * JSON request body for Cobra reports; when it is null, a Cobra request shows an error toast
     * and finishes instead of loading.
     */
    private String reportJson;
    /**
     * Set each time the install prompt is inflated, and read by both dialog buttons to store the
     * "don't ask again" choice.
     */
    public CheckBox skipCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize instance variables
        Bundle bundle = getIntent().getExtras();
        // May be null when no mode is saved; loadDocument then finishes the activity without
        // loading.
        mode = AppPreferences.getMode(this);
        reportJson = bundle.getString("report");
        // Load material from bundle if possible
        Serializable dataObject = bundle.getSerializable("MATERIAL");
        // instanceof is already false for null, so any non-Material value also falls through to
        // the database lookup.
        if (dataObject != null && dataObject instanceof Material) {
            material = (Material) dataObject;
        } else {
            // Load from db if material is unavailable
            String materialId = bundle.getString("MATERIAL_ID");
            ChemDatabase db = ChemDatabase.getInstance(this);
            material = db.getMaterial(materialId);
        }

        // Vendor documents are fetched by URL and file name alone, so folder, document type and
        // task chemical are not read.
        if (mode == AppMode.V) {
            openVendorPdf();
        } else {
            folderId = bundle.getLong("FOLDER_ID");
            docType = bundle.getString("DOC_TYPE");
            // Task chemical supplied by caller
            Intent intent = getIntent();
            taskChemical = (ChemicalProfile) intent.getSerializableExtra("TASK_CHEMICAL");
            loadDocument();
        }
    }

    private void loadDocument() {
        // Language preference source
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Load document
        if (mode == null || material == null) {
            finish();
            return;
        } else {
            // Two extra keys are accepted; the upper-case one read in onCreate wins, and the
            // lower-case one is used only when it was absent.
            if (taskChemical == null) {
                // Fall back to the lower-case extra key
                taskChemical = (ChemicalProfile) getIntent().getSerializableExtra("task_chemical");
            }
            // Start download task
            DocumentLoaderTask loader = new DocumentLoaderTask(PdfActivity.this, PdfActivity.this, taskChemical, material);
            // SDS and INI pass report type, language and folder id; ER passes a null language.
            // With no stored preference the language argument is "english".
            switch (mode) {
                case SDS:
                    String language = pref.getString("languagePref", "english");
                    loader.execute(ReportType.msds.toString(), language, String.valueOf(folderId));
                    break;
                case INI:
                    language = pref.getString("languagePref", "english");
                    loader.execute(ReportType.minimsds.toString(), language, String.valueOf(folderId));
                    break;
                case ER:
                    loader.execute(ReportType.emergency.toString(), null, String.valueOf(folderId));
                    break;
                case Cobra:
                    // get report types
                    final ReportType type = ReportType.valueOf(docType);
                    // Cobra sends material id and the JSON body as well; minimsds is requested as
                    // the hazard report type, and any other type starts no loader.
                    switch (type) {
                        case minimsds:
                            if (reportJson != null) {
                                loader.setRequestJson(reportJson);
                                language = pref.getString("languagePref", "english");
                                loader.execute(ReportType.hazard.toString(), material.id, language, String.valueOf(folderId));
                            } else {
                                Toast.makeText(this, "Error generating document!", Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            break;
                        case rareport:
                            if (reportJson != null) {
                                loader.setRequestJson(reportJson);
                                language = pref.getString("languagePref", "english");
                                loader.execute(ReportType.rareport.toString(), material.id, language, String.valueOf(folderId));
                            } else {
                                Toast.makeText(this, "Error generating document!", Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    public void openVendorPdf() {
        Bundle bundle = getIntent().getExtras();
        VendorDocumentLoaderTask loader = new VendorDocumentLoaderTask(this, this);
        if (bundle != null) {
            // Open from document file if possible
            String url = bundle.getString("VENDOR_URL");
            String fileName = bundle.getString("VENDOR_FILE_NAME");
            // If either value is missing, no loader runs, so onResult is never called.
            if (url != null && fileName != null)
                loader.execute(url, fileName);
        }
    }

    public void openPdf(File file, String link) {
        Intent openFileIntent = new Intent();
        // An explicit component targets only the dedicated viewer app; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        openFileIntent.setComponent(new ComponentName("net.seltara.smartpdfviewer", "net.seltara.smartpdfviewer.OpenFileActivity"));
        // URI based on smart suite content provider
        openFileIntent.setData(DocumentProvider.uriOf(file));
        openFileIntent.putExtra("MODE", mode.toString());
        SmartDocument document = new SmartDocument();
        // The link is cut at "&report=", so "…?id=5&report=msds" is passed on as "…?id=5"; a link
        // without that marker is passed unchanged.
        if (link != null && link.contains("&report=")) {
            int index = link.indexOf("&report=");
            document.link = link.substring(0, index);
        } else {
            document.link = link;
        }
        document.materialName = material.name;
        document.materialId = material.id;
        openFileIntent.putExtra("DOCUMENT", document);
        try {
            startActivity(openFileIntent);
        } catch (ActivityNotFoundException x) {
            // The install prompt appears until the user ticks the skip box; after that, failures
            // go straight to a generic viewer.
            if (!isSkipPdfPrompt()) {
                promptSmartPdfInstall(file);
            } else {
                openWithViewer(file);
            }
        }

    }

    private void openWithViewer(File file) {
        // Generic viewers receive the provider URI too, since the file is private.
        Uri uri = DocumentProvider.uriOf(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");

        // CLEAR_TOP is set on the generic viewer intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    R.string.no_application_available_to_view_pdf,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void promptSmartPdfInstall(final File file) {
        try {
            // If preferences can't be read, the user is sent to login instead of seeing the
            // prompt.
            final SharedPreferences prefs = AppPreferences.getPrefs(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(PdfActivity.this);
            View view = inflater.inflate(R.layout.checkbox_dialog, null);
            skipCheckBox = (CheckBox) view.findViewById(R.id.skip);

            builder.setView(view).setMessage(Html.fromHtml(getString(R.string.would_you_download_smartpdf)))
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons store the checkbox state, so ticking it
                                    // suppresses future prompts whichever answer is given; "yes"
                                    // tries the Play Store app first, then its web page.
                                    prefs.edit().putBoolean("PREFS_SMARTPDF_REQUEST", skipCheckBox.isChecked()).commit();
                                    try {
                                        // Continue in Google Play store
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.seltara.smartpdfviewer")));
                                    } catch (ActivityNotFoundException x) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.seltara.smartpdfviewer")));
                                    }
                                }

                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("PREFS_SMARTPDF_REQUEST", skipCheckBox.isChecked()).commit();
                    // Open with another PDF viewer
                    openWithViewer(file);
                }

            }).show();
        } catch (PreferenceException x) {
            // Redirect user to login activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Returns false when preferences cannot be read, after starting login and finishing.
     */
    private boolean isSkipPdfPrompt() {
        // True if user has asked not to be prompted about SmartPdf installation; False otherwise
        boolean skip = false;
        try {
            SharedPreferences prefs = AppPreferences.getPrefs(this);
            skip = prefs.getBoolean("PREFS_SMARTPDF_REQUEST", false);
        } catch (PreferenceException x) {
            // Redirect user to login activity
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return skip;
    }

    @Override
    public void onResult(String filename, String link, FileFormat format) {
        // Only PDF opens a viewer; each other listed format replaces the content with a matching
        // message layout.
        switch (format) {
            case PDF:
                openPdf(new File(filename), link);
                break;
            case EMPTY:
                setContentView(R.layout.no_document_found);
                break;
            case HTML:
                setContentView(R.layout.product_not_complete);
                break;
            case NOT_AVAILABLE:
                setContentView(R.layout.document_not_available_activity);
                break;
            case NON_GOLD:
                setContentView(R.layout.non_gold_document);
                break;
        }
    }
}

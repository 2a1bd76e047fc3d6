/*
 * Lists the vendor documents of one material and opens the chosen one. onCreate reads the
 * material, vendor group, language, country and base file name from the intent and, when all are
 * present, asks VendorDocumentLauncher to load the documents with this activity as callback.
 * onResult fills the list through DocumentAdapter or switches to the empty view. A tap builds the
 * download URL and a local file name, then starts PdfActivity for PDF or EMPTY formats and
 * VendorDocumentActivity for the rest.
 */
package net.seltara.smartsuite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.VendorDocumentLauncher;
import net.seltara.smartsuite.input.FileEntry;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.rating.FileFormat;

public class VendorDocumentListActivity extends BaseMenuActivity implements
		net.seltara.smartsuite.VendorDocumentLauncher.ResultCallback {

	private ListView documentListView;

	private Long languageId;
	private Material material;
	private String vendorGroup;
	private Long countryId;
	private String fileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views and action bar created
		// afterwards.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vendor_document_list);

		documentListView = (ListView) findViewById(R.id.vendor_document_list);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.vendor_documents);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				android.R.drawable.dark_header));

		material = new Material();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vendorGroup = extras.getString("VENDOR_GROUP");
			material.id = String.valueOf(extras.getLong("MATERIAL_ROW_ID"));
			// This replaces the value set just above, so material.id ends up as the MATERIAL_ID
			// string, or null if that extra is missing.
			material.id = extras.getString("MATERIAL_ID");
			// Bundle.getLong gives 0 for a missing key, so with extras present these two ids are
			// never null; they stay null only when there are no extras.
			languageId = extras.getLong("LANGUAGE_CODE");
			countryId = extras.getLong("COUNTRY_CODE");
			fileName = extras.getString("FILE_NAME");
			material.name = extras.getString("MATERIAL_NAME");
		}
		// Loading starts only when every key the launcher needs is set.
		if (material.id != null && vendorGroup != null
				&& languageId != null && countryId != null) {
			VendorDocumentLauncher launcher = new VendorDocumentLauncher(this, material.name);
			launcher.loadDocuments(material.id,
					vendorGroup, languageId, countryId, this);
		}
		TextView caption = (TextView) findViewById(R.id.material_title);
		caption.setText(material.name);
	}

	@Override
	public void onResult(ArrayList<FileEntry> files) {
		if (files != null && files.size() > 0) {
			DocumentAdapter adapter = new DocumentAdapter(this, files);
			documentListView.setAdapter((adapter));

			documentListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							final FileEntry document = (FileEntry) parent
									.getItemAtPosition(position);

							String documentUrl;

							// Documents with weWrite set use their own external URL; others are
							// fetched from the document service by file name.
							if (document.weWrite)
								documentUrl = document.externalUrl;
							else
								documentUrl = "http://docs.example/DocumentService.svc/GetDocumentContent?FileName="
										+ document.fileName;

							if (document.getFormat() == FileFormat.PDF
									|| document.getFormat() == FileFormat.EMPTY) {
								Intent intent = new Intent(
										VendorDocumentListActivity.this,
										PdfActivity.class);
								intent.putExtra(
										"VENDOR_URL",
										documentUrl);
								// Only the PDF path receives the Material, which putExtra accepts
								// only as a Parcelable or Serializable.
								intent.putExtra("MATERIAL", material);
								// The local name is the base name plus ".pdf" when the document
								// has no file name, else "_" and its file name; e.g. "msds" and
								// "spec.html.gz" give "msds_spec.html.gz", which
								// VendorDocumentActivity unpacks to "msds_spec.html".
								intent.putExtra(
										"VENDOR_FILE_NAME",
										fileName
												+ (document.fileName == null ? ".pdf"
														: "_"
																+ document.fileName));
								startActivity(intent);
							} else {
								Intent intent = new Intent(
										VendorDocumentListActivity.this,
										VendorDocumentActivity.class);
								intent.putExtra(
										"VENDOR_URL",
										documentUrl);
								intent.putExtra(
										"VENDOR_FILE_NAME",
										fileName
												+ (document.fileName == null ? ".pdf"
														: "_"
																+ document.fileName));
								startActivity(intent);
							}
						}

					});

		} else {
			ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
			// Child 1 is shown for a null or empty list.
			viewSwitcher.setDisplayedChild(1);
		}
	}

	private class DocumentAdapter extends ArrayAdapter<FileEntry> {
		public DocumentAdapter(Context context, List<FileEntry> values) {
			super(context, 0, values);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and reused through convertView; gzipped formats share the
			// icon of their plain form, and unknown ones get a blank file icon.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.vendor_list_item, parent, false);
			}

			FileEntry documentEntry = getItem(position);
			TextView caption = (TextView) convertView.findViewById(R.id.caption);
			TextView formatCaption = (TextView) convertView
					.findViewById(R.id.file_path);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			caption.setText(documentEntry.displayName);
			formatCaption.setText(documentEntry.fileName);

			switch (documentEntry.getFormat()) {
			case HTML:
			case HTMLgz:
				imageView.setImageResource(R.drawable.file_html);
				break;
			case RTF:
			case RTFgz:
				imageView.setImageResource(R.drawable.file_rtf);
				break;
			case TXT:
			case TXTgz:
				imageView.setImageResource(R.drawable.file_txt);
				break;
			case PDF:
				imageView.setImageResource(R.drawable.file_pdf);
				break;
			default:
				imageView.setImageResource(R.drawable.file_blank);
				break;
			}
			return convertView;
		}
	}
}

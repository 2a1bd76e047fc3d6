/*
 * Lets the user narrow a material's documents by country, then language, then vendor, and finally
 * opens the chosen vendor's documents. The material comes from the launching intent, either as a
 * serialized Material or looked up by MATERIAL_ID in ChemDatabase. Together with the folder id, it
 * seeds a VendorDocumentLauncher. Each loadFilters call reports back through a callback that reads
 * the launcher's cached lists, and a click in one list starts the next load. The language load
 * reuses selectedCountry's id, so the country step must have run first.
 */
package net.seltara.smartsuite.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.VendorDocumentLauncher;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.CodedItem;
import net.seltara.smartsuite.input.LabelItem;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.input.NamedItem;

import org.xml.sax.SAXException;

/**
 * Three-step filter: country, then language, then vendor. Each step is ViewFlipper child 0, 1 and
 * 2 with its own highlighted tab, and each selection reloads the filters with narrower arguments.
 */
public class SmartVFilterActivity extends BaseMenuActivity {      

	/**
	 * The populate methods and click listeners all read this object's cached lists, so a click
	 * position indexes whichever list was loaded last.
	 */
	private VendorDocumentLauncher    loader;
	private Material                  material;
	private CodedItem                 selectedVendor;
	private LabelItem                 selectedLanguage;
	private NamedItem                 selectedCountry;
	/**
	 * Stays 0 when the intent has no FOLDER_ID, and is passed unchanged to every loadFilters call.
	 */
	private Long                      folderId = 0L;
	private TextView                  countryLabel;
	private TextView                  languageLabel;
	private TextView                  vendorLabel;
	private ListView                  languageList;
	private ListView                  countryList;
	private ListView                  vendorList;
	private ViewFlipper               viewFlipper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartv_filter);	
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);	
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.smart_v_filter);
		actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));

		countryLabel  = (TextView) findViewById(R.id.textViewCountry);
		languageLabel = (TextView) findViewById(R.id.textViewLanguage);
		vendorLabel   = (TextView) findViewById(R.id.textViewVendor);
		
		// get parameters from last activity
		Bundle bundle = getIntent().getExtras();
				
		// extract the material from the bundle
		Serializable obj = null;
		if (bundle != null) {
			obj = bundle.getSerializable("MATERIAL");
			folderId = bundle.getLong("FOLDER_ID", 0L);
		}
		if (obj != null && obj instanceof Material) {
			material = (Material) obj;
		} else {
			// With no Material extra, the id is looked up in ChemDatabase; a missing bundle passes
			// a null id.
			String materialID = bundle != null ? bundle.getString("MATERIAL_ID") : null;
			material = ChemDatabase.getInstance(this).getMaterial(materialID);
		}

		TextView titleTextView  = (TextView) findViewById(R.id.material_title);
		// Both this line and the launcher need material.name, so one of the two lookup paths must
		// produce a material.
		titleTextView.setText(material.name);

		languageList  = (ListView) findViewById(R.id.language_list);
		languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		vendorList = (ListView) findViewById(R.id.vendor_list);
		vendorList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		countryList = (ListView) findViewById(R.id.country_list);
		countryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
		
		// These placeholders hold until a list click replaces them, so the selection fields do not
		// start out null.
		selectedCountry  = new NamedItem();
		selectedLanguage = new LabelItem();
		selectedVendor   = new CodedItem();    		
		
		loader = new VendorDocumentLauncher(this, material.name);
	}
	
	@Override
	protected void onResume() {		
		// A failed request is only printed; the first tab and child below are still shown.
		try {
			// Every resume restarts at step one: a filter request with no country or language,
			// then the first tab.
			loader.loadFilters(material.id, null, null, folderId, new VendorDocumentLauncher.CompletionCallback() {
				@Override
				public void onComplete() {
					onDataLoaded();
				}
			});
		} catch (IOException | ParserConfigurationException | SAXException e) { e.printStackTrace(); }	
		// These are set as soon as the request is issued, whenever its onComplete runs.
		highlightTab(0);
		viewFlipper.setDisplayedChild(0);
		
		super.onResume();		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.menu_with_mode_and_homebutton, menu);
		// The shared menu's mode item is hidden on this screen.
		menu.findItem(R.id.menu_mode).setVisible(false);
		return true;
	}

	private void onDataLoaded()
	{
		populateCountries();
	}
	
	private void populateCountries()
	{
		// populate the countries listview
		ArrayList<NamedItem> countries = loader.getCachedCountries();
		// An empty result hides the whole flipper and shows filterEmpty instead. A list with
		// countries, as at each resume, shows the flipper again.
		if (countries.size() > 0) {
			viewFlipper.setVisibility(View.VISIBLE);
			findViewById(R.id.filterEmpty).setVisibility(View.GONE);
			ArrayAdapter<NamedItem> langAdapter = new ArrayAdapter<NamedItem>(this, 
																	           android.R.layout.simple_list_item_checked, countries);
			countryList.setAdapter(langAdapter);
			// Row 0 is the default when countryPref is unset or matches no country. The saved
			// country is only scrolled into view; it is not checked and no load starts for it.
			int selectedItem = 0;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String selected = sharedPrefs.getString("countryPref", "");
			for (NamedItem country : countries) {
				if (country.name.equals(selected)) {
					selectedItem = countries.indexOf(country);
				}
			}
			countryList.smoothScrollToPosition(selectedItem);	
			countryList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is read from the launcher's cache by click position, so the cache
					// must still hold the list this adapter shows.
					selectedCountry = loader.getCachedCountries().get(position);
					try {
						// This narrows the filters by country only; language stays null until step
						// two.
						loader.loadFilters(material.id, selectedCountry.id, null, folderId, new VendorDocumentLauncher.CompletionCallback() {
							@Override
							public void onComplete() {
								populateLanguages();	    
								// The view moves to the language step only after the
								// country-narrowed load has completed.
								viewFlipper.setDisplayedChild(1);
								highlightTab(1);
							}
						});
					} catch (SAXException | ParserConfigurationException | IOException e) { e.printStackTrace(); }	
				}
			});		
		}
		else {
			TextView filterEmpty = (TextView) findViewById(R.id.filterEmpty);
			viewFlipper.setVisibility(View.GONE);
			filterEmpty.setVisibility(View.VISIBLE);
		}
	}	
	
	private void populateLanguages()
	{
		// populate the languages listview
		ArrayList<LabelItem> languages = loader.getCachedLanguages();
		if (languages.size() > 0) {
			ArrayAdapter<LabelItem> langAdapter = new ArrayAdapter<LabelItem>(this, 
					android.R.layout.simple_list_item_checked, languages);
			languageList.setAdapter(langAdapter);		
			// scroll to selected item
			int selectedItem = 0;
			// The stored languagePref text is compared with each LabelItem.name; if nothing
			// matches, the list stays at row 0.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String selected = sharedPrefs.getString("languagePref", "");
			for (LabelItem language : languages) {
				if (language.name.equals(selected)) {
					selectedItem = languages.indexOf(language);
				}
			}
			languageList.smoothScrollToPosition(selectedItem);
			languageList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedLanguage = loader.getCachedLanguages().get(position);
					try {
						// The country from step one is combined with the chosen language, so the
						// vendor list is narrowed by both.
						loader.loadFilters(material.id, selectedCountry.id, selectedLanguage.id, folderId, new VendorDocumentLauncher.CompletionCallback() {
							@Override
							public void onComplete() {
								populateVendors();
								viewFlipper.setDisplayedChild(2);
								highlightTab(2);
							}
						});
					} catch (SAXException | ParserConfigurationException | IOException e) { e.printStackTrace(); }	
				}
			});
		}
		else {
			// An empty language list hides the flipper; only a later populateCountries that finds
			// countries shows it again.
			TextView filterEmpty = (TextView) findViewById(R.id.filterEmpty);
			viewFlipper.setVisibility(View.GONE);
			filterEmpty.setVisibility(View.VISIBLE);
		}
	}	

	private void populateVendors()
	{
		// populate the vendors listview
		ArrayList<CodedItem> vendors = loader.getCachedVendors();
		// Unlike the other two steps, vendors are not matched against a saved preference or
		// scrolled.
		if (vendors.size() > 0) {
			ArrayAdapter<CodedItem> vendorAdapter = new ArrayAdapter<CodedItem>(this, 
					android.R.layout.simple_list_item_checked, vendors);
			vendorList.setAdapter(vendorAdapter);		
			vendorList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedVendor = loader.getCachedVendors().get(position);
					// The document is opened by the selected vendor's GID, not its VendorGroupId.
					loader.openVendorDocuments(selectedVendor.gid);
				}
			});
		}  
		else {
			TextView filterEmpty = (TextView) findViewById(R.id.filterEmpty);
			viewFlipper.setVisibility(View.GONE);
			filterEmpty.setVisibility(View.VISIBLE);
		}
	}		

	/**
	 * The colours are opaque ARGB values: the active tab gets the lighter grey 0xffBABABA and the
	 * others get 0xff999999. Any index outside 0 to 2 changes nothing.
	 */
	private void highlightTab(int tabIndex) {
		switch (tabIndex) {
			case 0: {
				countryLabel.setBackgroundColor(0xffBABABA);
				languageLabel.setBackgroundColor(0xff999999);
				vendorLabel.setBackgroundColor(0xff999999);
				break;
			}
			case 1: {
				countryLabel.setBackgroundColor(0xff999999);
				languageLabel.setBackgroundColor(0xffBABABA);
				vendorLabel.setBackgroundColor(0xff999999);
				break;
			}
			case 2: {
				countryLabel.setBackgroundColor(0xff999999);
				languageLabel.setBackgroundColor(0xff999999);
				vendorLabel.setBackgroundColor(0xffBABABA);
				break;
			}
		}			
	}
}

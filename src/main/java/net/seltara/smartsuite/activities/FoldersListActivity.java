/*
 * Shows the items of one folder as a list and, on demand, as an osmdroid map on which the folder
 * can be geotagged with a location. onCreate builds every view through initViews. initViews
 * resolves the folder id from the intent extras or from the database, loads the folder record into
 * the shared folder field, and wires the list, search, tag, map and location controls. That folder
 * object is the shared state: maxValue and minValue hold the geotag latitude and longitude, with
 * zero meaning untagged, while enabled and score hold the monitoring switch and the distance.
 * Listeners change the folder and write it back through updateFolder. The list and search cursors
 * are replaced on each load, closed in onPause, and the list is reloaded in onResume.
 */
package net.seltara.smartsuite.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.ActionBar;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.ResourceBitmapLoader;
import net.seltara.smartsuite.adapters.ItemCursorAdapter;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Measurement;
import net.seltara.smartsuite.map.FoldersOverlay;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

/**
 * The list shown is the activity's own ListView, filled through setListAdapter. onClick handles
 * clicks by view id for the sync, search and more buttons.
 */
public class FoldersListActivity extends BaseMenuListActivity implements View.OnClickListener {

    /**
     * Passed to the MapView and to both map overlays. It is created in onCreate before initViews,
     * which can reach initMap through setMapMode(true).
     */
    private ResourceBitmapLoader resourceProxy;
    private EditText searchInput;
    private MapView mapView;
    private ViewSwitcher searchSwitcher;
    private ViewSwitcher stateSwitcher;
    private Button moreButton;
    private ToggleButton mapToggle;
    private ToggleButton tagToggle;
    /**
     * Null until addMapOverlays runs, which happens on the first switch to map mode.
     */
    private FoldersOverlay folderOverlay;
    /**
     * The current folder's record, loaded once in initViews. Latitude is in maxValue and longitude
     * in minValue, and maxValue 0 is treated as no geotag. score is the distance in metres and
     * enabled is the monitor toggle state. Each listener mutates this one instance and saves it.
     */
    private Measurement folder;
    /**
     * Cursor behind the normal folder list. It is replaced in loadFolderList and closed in
     * onPause.
     */
    private Cursor folderCursor;
    /**
     * Cursor behind the search results. It is replaced on each non-empty query and closed in
     * onPause.
     */
    private Cursor searchCursor;
    /**
     * Folder id taken from the intent. When it is 0 or absent, the id the database returns for the
     * folders or manifest root is used instead. The search query reads it.
     */
    private long folderId;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // and action bar use it.
        setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_list);

        // Built before initViews because the map setup that initViews may trigger passes
        // resourceProxy to the MapView.
        resourceProxy = new ResourceBitmapLoader(getApplicationContext());

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 1 each time the activity comes to the front.
        notificationManager.cancel(1);

        // The provider check is made only once the map exists; its boolean result is not used
        // here.
        if (mapView != null) {
            isLocationEnabled();
        }
        // Reloads the list because onPause closed the cursor behind the current adapter. The key
        // passed is folder.startTime.
        if (folder != null) {
            loadFolderList(folder.startTime);
        }

    }

    /**
     * Clean up items.
     */
    @Override
    protected void onPause() {
        // Both cursors are recreated by onResume or by the next search. The isClosed test avoids
        // closing one twice.
        if (folderCursor != null && !folderCursor.isClosed()) {
            folderCursor.close();
        }
        if (searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
        }

        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through to default and do nothing.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.folders_button_sync:
                startActivity(new Intent(this, SynchronizeActivity.class));
                // Opening synchronisation finishes this activity, so going back from there does
                // not return to this list.
                finish();
                break;

            case R.id.folders_button_search:
                // Child 1 of the search switcher holds the search field. It is focused before the
                // soft keyboard is requested so the keyboard targets it.
                searchSwitcher.setDisplayedChild(1);
                searchInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                break;

            case R.id.folders_button_more:
                // Has an effect only while the map state is displayed; see togglePanel.
                togglePanel();
                break;

            default:
                break;
        }
    }

    private void initViews() {
        // List mode is the default unless the isMapMode extra asks for the map.
        boolean isMapMode = false;
        moreButton = (Button) findViewById(R.id.folders_button_more);
        // Hidden in list mode. setMapMode and setMoreButtonVisible show it later.
        moreButton.setVisibility(View.GONE);
        searchSwitcher = (ViewSwitcher) findViewById(R.id.search_switcher);
        stateSwitcher = (ViewSwitcher) findViewById(R.id.folders_state_switcher);
        searchInput = (EditText) findViewById(R.id.edit_search);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing folder_id extra reads as 0, the same as having no extras at all.
            folderId = extras.getLong("folder_id", 0);
            isMapMode = extras.getBoolean("isMapMode");
        } else {
            folderId = 0;
        }

        // Id 0 means no folder was passed. folderListMode 1, the default, takes getFoldersId, and
        // any other value takes getManifestId. A non-zero id comes from a tapped sub-folder row,
        // so the title switcher shows its second child.
        if (folderId == 0) {
            int folderMode = getIntent().getIntExtra("folderListMode", 1);
            if (1 == folderMode) {
                folderId = ChemDatabase.getInstance(this).getFoldersId();
            } else {
                folderId = ChemDatabase.getInstance(this).getManifestId();
            }
        } else {
            ((ViewSwitcher) findViewById(R.id.folder_title_switcher)).setDisplayedChild(1);
        }

        // Loaded before setupActionBar and before the listeners, because all of them read
        // folder.label, maxValue or other fields.
        folder = ChemDatabase.getInstance(this).getFolder(folderId);
        setupActionBar();

        final ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows with a positive id open another instance of this activity for the row's
                // FOLDER_ID, which then takes the non-zero-id path in initViews. Rows with id 0 or
                // less are materials, opened according to the app mode.
                if (id > 0) {
                    Cursor csr = (Cursor) adapterView.getItemAtPosition(position);
                    // This local folderId shadows the field and holds only the tapped row's id. A
                    // null cursor gives 0, which the new instance treats as no folder passed.
                    long folderId = csr != null ? csr.getLong(csr.getColumnIndex("FOLDER_ID")) : 0;
                    Intent intent = new Intent(FoldersListActivity.this, FoldersListActivity.class);
                    intent.putExtra("folder_id", folderId);
                    startActivity(intent);

                } else {
                    Cursor csr = (Cursor) adapterView.getItemAtPosition(position);
                    String materialId = csr != null ? csr.getString(csr.getColumnIndex("MATERIAL_ID")) : "";
                    Intent intent;

                    // With no mode stored, the activity closes instead of opening anything.
                    AppMode mode = AppPreferences.getMode(FoldersListActivity.this);
                    if (mode != null) {

                        switch (mode) {
                            case V:
                                // Mode V passes the whole material record from the database
                                // together with the folderId field, not folder.startTime.
                                intent = new Intent(FoldersListActivity.this, SmartVFilterActivity.class);
                                intent.putExtra("MATERIAL", ChemDatabase.getInstance(FoldersListActivity.this).getMaterial(materialId));
                                intent.putExtra("FOLDER_ID", folderId);
                                break;

                            case Cobra:
                                // buildMultipleDocumentsIntent gives an intent only for more than
                                // one task. With zero or one task it returns null, and
                                // RiscAssessmentActivity opens directly.
                                intent = buildMultipleDocumentsIntent(materialId, String.valueOf(folder.startTime));

                                if (intent == null) {
                                    intent = new Intent(FoldersListActivity.this, RiscAssessmentActivity.class);
                                    intent.putExtra("MATERIAL_ID", materialId);
                                    intent.putExtra("FOLDER_ID", folder.startTime);
                                }
                                break;

                            default:
                                // Any other mode opens PdfActivity for the material.
                                intent = new Intent(FoldersListActivity.this, PdfActivity.class);
                                intent.putExtra("MATERIAL_ID", materialId);
                                intent.putExtra("FOLDER_ID", folder.startTime);
                                break;
                        }

                        startActivity(intent);

                    } else {
                        finish();
                    }
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty query runs searchFolderItems on the folderId field and swaps in a
                // fresh adapter on each keystroke. Clearing the text returns to the full list
                // through loadFolderList.
                if (s.length() > 0) {
                    // The previous search's cursor is closed as this one replaces it.
                    if (searchCursor != null && !searchCursor.isClosed()) searchCursor.close();
                    searchCursor = ChemDatabase.getInstance(FoldersListActivity.this).searchFolderItems(folderId, s.toString());
                    ItemCursorAdapter listAdapter = new ItemCursorAdapter(FoldersListActivity.this, searchCursor, true);
                    setListAdapter(listAdapter);
                } else {
                    loadFolderList(folder.startTime);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tagToggle = (ToggleButton) findViewById(R.id.folders_button_tag);
        tagToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-zero maxValue means the folder is tagged, so a tap asks to delete the tag.
                // Otherwise the tap tries to add a tag at the current location.
                if (folder.maxValue != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FoldersListActivity.this);
                    builder.setMessage(R.string.sure_want_delete_geotag)
                            .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The toggle flips its own checked state before this listener
                                    // runs, so the state is set explicitly here: unchecked once
                                    // the tag is deleted.
                                    tagToggle.setChecked(false);
                                    clearGeotag();
                                    folderOverlay.loadFolders(null);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling, by No or by back, re-checks the toggle and undoes the
                            // flip the tap caused, because the tag is kept.
                            tagToggle.setChecked(true);
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // When a provider is on, the last known fix from LocationInfo is offered.
                    // Without any fix (timestamp 0) nothing is shown, and with no provider a toast
                    // says the location can't be got.
                    if (isLocationEnabled()) {

                        LocationInfo locationInfo = new LocationInfo(getBaseContext());
                        locationInfo.refresh(FoldersListActivity.this);
                        // No add-location dialog is shown unless a fix is known.
                        if (locationInfo.lastLocationUpdateTimestamp > 0) {
                            showLocationDialog(new GeoPoint(locationInfo.lastLat, locationInfo.lastLong), true);
                        }

                    } else {
                        Toast.makeText(FoldersListActivity.this, R.string.can_t_get_location, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The initial checked state mirrors whether the folder is tagged.
        if (folder != null && folder.maxValue != 0) {
            tagToggle.setChecked(true);
        } else {
            tagToggle.setChecked(false);
        }


        mapToggle = (ToggleButton) findViewById(R.id.folders_button_map);
        // Checking or unchecking switches between list and map through setMapMode. onKeyDown also
        // unchecks it when leaving the map.
        mapToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMapMode(isChecked);
            }
        });

        // Runs after tagToggle and moreButton are assigned, because setMapMode(true) below uses
        // them. The isMapMode extra opens straight into the map without changing mapToggle's
        // state.
        setupLocationControls();

        if (isMapMode) {
            setMapMode(true);
        }
    }

    // with more than one task for the material, lets the user choose one; otherwise returns null
    private Intent buildMultipleDocumentsIntent(String materialId, String folderId) {
        Intent intent = null;
        // The count comes from countTaskChemicals for this material in the folder, keyed by the
        // startTime string the caller passes. For example, 3 tasks show a toast with 3 and return
        // an intent to MultipleChemicalDocumentsActivity, while 1 or 0 tasks leave intent null.
        int countTasks = ChemDatabase.getInstance(this).countTaskChemicals(materialId, folderId);
        if (countTasks > 0) {
            if (countTasks > 1) {
                Toast.makeText(this, countTasks + " " + getString(R.string.tasks_found) + "." , Toast.LENGTH_SHORT).show();
                intent = new Intent(FoldersListActivity.this, MultipleChemicalDocumentsActivity.class);
                intent.putExtra("MATERIAL_ID", materialId);
                intent.putExtra("FOLDER_ID", folderId);
            }
        }
        return intent;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Every standard action bar part is switched off, and only the custom view below is shown.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View v = getLayoutInflater().inflate(R.layout.custom_actionbar_title, null);

        if (v != null) {
            // Tapping the custom title finishes the activity, acting as back navigation.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        actionBar.setCustomView(v);
        actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.dark_header));

        // Title and icon are filled only when the folder has a label. The icon shows tagged or
        // untagged by whether maxValue is non-zero.
        if (folder.label != null && v != null) {
            ((TextView) v.findViewById(R.id.ab_title)).setText(folder.label);
            if (folder.maxValue != 0) {
                ((ImageView) v.findViewById(R.id.ab_icon)).setImageResource(R.drawable.folder_tagged);
            } else {
                ((ImageView) v.findViewById(R.id.ab_icon)).setImageResource(R.drawable.folder_untagged);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 123321 is the request code passed to requestPermissions in setupLocationControls.
            case 123321: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only after fine location is granted. The library gets 1000*60*15 =
                    // 900000 ms and 1000*60*30 = 1800000 ms, true and a prefix string. A denial
                    // leaves the library uninitialised.
                    LocationLibrary.initialiseLibrary(getBaseContext(), 1000L * 60 * 15, 1000 * 60 * 30, true,
                            "SMART_SUITE");

                }
                return;
            }
        }
    }


    private void setupLocationControls() {
        // Uses the runtime permission calls. When a rationale should be shown, only a toast
        // appears and no request is made. Either way the rest of this setup proceeds at once,
        // without waiting for the user's answer.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this,
                        "1",
                        Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(this,
                        "2",
                        Toast.LENGTH_LONG).show();
                // No explanation needed, we can request the permission.

                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        123321);
            }
        }
        ToggleButton toggle = (ToggleButton) findViewById(R.id.map_toggle_monitor_location);
        View layoutDesiredAccuracy = findViewById(R.id.map_layout_desired_accuracy);
        TextView txtDesiredAccuracy = (TextView) findViewById(R.id.map_text_desired_accuracy);
        TextView txtDistanceMeter = (TextView) findViewById(R.id.map_text_distance);
        SeekBar seekbarDistance = (SeekBar) findViewById(R.id.map_seekbar_distance);
        RadioGroup radioTileMode = (RadioGroup) findViewById(R.id.map_tile_mode);

        // The toggle shows folder.enabled, and each change of it is saved.
        toggle.setChecked(folder.enabled);
        toggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on also resets score, the distance, to 200. Switching off keeps the
                // current score.
                folder.enabled = isChecked;
                if (isChecked) {
                    folder.score = 200;
                }
                ChemDatabase.getInstance(FoldersListActivity.this).updateFolder(folder);
            }
        });

        // The accuracy choice changes only the shown text and a toast; nothing is stored in
        // folder.
        final String[] strDesiredAccuracy = new String[]{"Best", "Coarse"};
        // The shown text starts at the best string, whatever was chosen before.
        txtDesiredAccuracy.setText(R.string.best);
        layoutDesiredAccuracy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FoldersListActivity.this);
                builder.setTitle(R.string.select_desired_accuracy);
                // -1 means no item is pre-selected, and selectedItem is then 0 or 1 as an index
                // into strDesiredAccuracy.
                builder.setSingleChoiceItems(strDesiredAccuracy, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                final int selectedItem) {


                                txtDesiredAccuracy.setText(strDesiredAccuracy[selectedItem]);
                                Toast.makeText(FoldersListActivity.this, getString(R.string.set) + strDesiredAccuracy[selectedItem], Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }

                );
                builder.create().show();
            }
        });

        seekbarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags save. The setProgress call in togglePanel reaches here with
                // fromUser false and writes nothing back.
                if (fromUser) {
                    // The distance is progress plus 50 metres, shown and stored alike, so a
                    // progress of 150 displays and saves 200.
                    txtDistanceMeter.setText(String.valueOf(progress + 50));
                    folder.score = progress + 50;
                    ChemDatabase.getInstance(FoldersListActivity.this).updateFolder(folder);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radioTileMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Shows only the checked radio id; the map's tile source is not changed here.
                Toast.makeText(FoldersListActivity.this, getString(R.string.set) + checkedId, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initMap() {
        float lat, lon;

        // The map is built once. Later calls find mapView set and do nothing, so the centre and
        // overlays set here persist across switches.
        if (mapView == null) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.folders_map_on_layout);

            // Fallback centre, used when neither a geotag nor a location fix is available.
            lat = -37.817715f;
            lon = 144.971130f;

            mapView = new MapView(this, 256, resourceProxy);
            mapView.setTileSource(TileSourceFactory.MAPNIK);
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
            // Zoom is 12 by default. It drops to 5 only when a provider is on but no fix exists
            // yet.
            mapView.getController().setZoom(12);


            // A tagged folder centres on its stored latitude (maxValue) and longitude (minValue).
            if (folder.maxValue != 0) {
                lat = folder.maxValue;
                lon = folder.minValue;
            } else {
                if (isLocationEnabled()) {
                    LocationInfo locationInfo = new LocationInfo(getBaseContext());
                    locationInfo.refresh(this);
                    if (locationInfo.lastLocationUpdateTimestamp > 0) {
                        lat = locationInfo.lastLat;
                        lon = locationInfo.lastLong;
                    } else {
                        mapView.getController().setZoom(5);
                    }
                }
            }
            mapView.getController().setCenter(new GeoPoint(lat, lon));

            layout.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            // A centre icon at the bottom left, with 10 px margins, animates the map to the last
            // known fix. Without a fix a tap does nothing.
            ImageView centerIcon = new ImageView(this);
            centerIcon.setImageResource(R.drawable.center);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonLayoutParams.setMargins(10, 10, 10, 10);
            layout.addView(centerIcon, buttonLayoutParams);
            centerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocationInfo locationInfo = new LocationInfo(getBaseContext());
                    locationInfo.refresh(FoldersListActivity.this);
                    if (locationInfo.lastLocationUpdateTimestamp > 0) {
                        mapView.getController().animateTo(new GeoPoint(locationInfo.lastLat, locationInfo.lastLong));

                    }
                }
            });

            // Overlays are added once, after the map view is in the layout.
            addMapOverlays();
        }
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            // Returns true when either the GPS or the network provider is enabled.
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // a failed GPS check skips the network check
            return false;
        }

        try {
            // An exception here leaves networkEnabled false, so the result then rests on GPS
            // alone.
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return (gpsEnabled || networkEnabled);
    }


    private void addMapOverlays() {
        Drawable draw = getResources().getDrawable(R.drawable.marker_default);
        // The folder overlay receives this activity and the current folder, and loads the folder
        // at once.
        folderOverlay = new FoldersOverlay(draw, mapView, resourceProxy, this, folder);
        mapView.getOverlays().add(folderOverlay);
        folderOverlay.loadFolders(folder);

        MyLocationOverlay locationOverlay = new MyLocationOverlay(FoldersListActivity.this, mapView, resourceProxy);
        // The location overlay draws the accuracy circle and starts listening for location as soon
        // as it is added.
        locationOverlay.setDrawAccuracyEnabled(true);
        mapView.getOverlays().add(locationOverlay);
        locationOverlay.enableMyLocation();
    }

    private void loadFolderList(Long folderId) {
        // Callers pass folder.startTime as the folder key, while typed searches pass the folderId
        // field. The previous list's cursor is closed as this one replaces it.
        if (folderCursor != null && !folderCursor.isClosed()) folderCursor.close();
        // An empty search string loads the whole list of the folder.
        folderCursor = ChemDatabase.getInstance(this).searchFolderItems(folderId, "");
        ItemCursorAdapter listAdapter = new ItemCursorAdapter(FoldersListActivity.this, folderCursor, true);
        setListAdapter(listAdapter);
    }

    private void togglePanel() {
        // The panel toggles only while child 1 of the state switcher, the map, is shown.
        if (stateSwitcher.getDisplayedChild() == 1) {
            View panel = findViewById(R.id.map_panel_layout);
            Button button = (Button) findViewById(R.id.folders_button_more);
            if (panel.getVisibility() == View.VISIBLE) {
                // Slides out and becomes INVISIBLE, so it keeps its place in the layout, and the
                // button text goes back to more.
                panel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
                button.setText(R.string.more);
                panel.setVisibility(View.INVISIBLE);

            } else {
                // On opening, the seekbar and label are set from folder.score, the inverse of the
                // +50 in the seekbar listener. A score of 200 sets progress 150 and shows 200.
                panel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
                button.setText(R.string.less);
                panel.setVisibility(View.VISIBLE);
                ((SeekBar) findViewById(R.id.map_seekbar_distance)).setProgress((int) folder.score - 50);
                ((TextView) findViewById(R.id.map_text_distance)).setText(String.valueOf((int) folder.score));
            }
        }
    }


    private void setMapMode(boolean isMapMode) {
        // List mode hides the more and tag buttons and shows child 0. Map mode builds the map
        // first (once only) and then shows child 1.
        if (!isMapMode) {
            moreButton.setVisibility(View.GONE);
            tagToggle.setVisibility(View.GONE);
            stateSwitcher.setDisplayedChild(0);
        } else {
            initMap();
            tagToggle.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            // A tagged folder keeps the more button. An untagged one goes through
            // setMoreButtonVisible(false), which hides the button again, closes an open panel and
            // switches folder.enabled off.
            if (folder.maxValue != 0) {
                setMoreButtonVisible(true);
            } else {
                setMoreButtonVisible(false);
            }
            stateSwitcher.setDisplayedChild(1);
        }
    }

    public void setMoreButtonVisible(boolean visible) {
        if (visible) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
            // Hiding the button also closes an open panel. folder.enabled is changed in memory
            // only; this method writes nothing to the database.
            if (findViewById(R.id.map_panel_layout).getVisibility() == View.VISIBLE) {
                togglePanel();
            }
            folder.enabled = false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window pixel format to RGBX_8888 once the window is attached.
        getWindow().setFormat(PixelFormat.RGBX_8888);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open map panel, then leaves map mode, then closes search. Each of
        // these returns false without calling super.onKeyDown, so the usual back handling does not
        // run for that press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stateSwitcher.getDisplayedChild() != 0) {
                if (findViewById(R.id.map_panel_layout).getVisibility() == View.VISIBLE) {
                    togglePanel();
                } else {
                    mapToggle.setChecked(false);
                    setMapMode(false);
                }
                return false;

            } else if (searchSwitcher.getDisplayedChild() == 1) {

                if (searchSwitcher == null) {
                    searchSwitcher = (ViewSwitcher) findViewById(R.id.search_switcher);
                }
                searchSwitcher.setDisplayedChild(0);

                if (searchInput == null)
                    searchInput = (EditText) findViewById(R.id.edit_search);

                if (!TextUtils.isEmpty(searchInput.getText())) {
                    searchInput.setText("");
                }
                // Clearing the text already reloads the list through the text watcher. The list is
                // reloaded here as well, which also covers a field that was already empty.
                loadFolderList(folder.startTime);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * Show Confirmation dialog
     * */
    public void showLocationDialog(final GeoPoint point, boolean isAdd) {
        // isAdd picks only the message. Both cases save the point the same way.
        String message = isAdd ? getString(R.string.add_current_location) : getString(R.string.use_selected_location);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only yes or no closes the dialog.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // GeoPoint keeps microdegrees, and dividing by 1E6 gives degrees: 51500000
                        // becomes 51.5. The latitude is stored in maxValue and the longitude in
                        // minValue.
                        folder.maxValue = (float) (point.getLatitudeE6() / 1E6);
                        folder.minValue = (float) (point.getLongitudeE6() / 1E6);

                        try {
                            // If geocoding throws, the address is left empty and the coordinates
                            // are still saved.
                            folder.unit = geocodeAddress(point);
                        } catch (IOException e) {
                            e.printStackTrace();
                            folder.unit = "";
                        }
                        // Shows the more button before saving. Then the overlay reloads the
                        // folder, the map is redrawn and the tag toggle is checked.
                        setMoreButtonVisible(true);
                        ChemDatabase.getInstance(FoldersListActivity.this).updateFolder(folder);

                        folderOverlay.loadFolders(folder);
                        mapView.postInvalidate();

                        tagToggle.setChecked(true);
                        Toast.makeText(FoldersListActivity.this, R.string.geotag_is_set, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void clearGeotag() {
        // Zeroing maxValue marks the folder untagged for every check in this class. The database
        // location is removed by startTime, and setMoreButtonVisible(false) closes the panel.
        folder.maxValue = 0;
        folder.minValue = 0;
        folder.enabled = false;
        folder.score = 0;
        ChemDatabase.getInstance(this).clearFolderLocation(folder.startTime);
        setMoreButtonVisible(false);
        mapView.postInvalidate();
    }

    protected String geocodeAddress(GeoPoint point) throws IOException {
        // Geocoder builds the address text in the device locale. getFromLocation may throw
        // IOException, which the dialog's yes handler catches.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation((point.getLatitudeE6() / 1E6), (point.getLongitudeE6() / 1E6), 1);
        // Only the first result is requested. No result, a null answer and a result without a
        // first address line give an empty string.
        return addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null ? addresses.get(0).getAddressLine(0) : "";

    }

}

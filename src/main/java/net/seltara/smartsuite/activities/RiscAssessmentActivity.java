/*
 * Lets the user edit and view a risk assessment for one chemical in one folder, backed by the
 * local database. On start it loads the material, folder and task profile named by the intent
 * extras, or restores them after a configuration change, and refreshViews then copies the task's
 * fields into four wheels, a temperature seek bar and several status buttons. Edits from the
 * wheels, the temperature controls, the control picker and the task selector are written straight
 * into the task object and set the changed flag. They reach the database only through the
 * confirmSave dialog, which appears on locking, on back and on moving to another material.
 * attachReport serialises the current state for PdfActivity, and ShareTask builds share text on a
 * background thread.
 */
package net.seltara.smartsuite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import com.google.gson.Gson;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.adapters.ControlArrayAdapter;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.ChemicalProfile;
import net.seltara.smartsuite.input.Dimensions;
import net.seltara.smartsuite.input.LevelEntry;
import net.seltara.smartsuite.input.Material;
import net.seltara.smartsuite.input.Measurement;
import net.seltara.smartsuite.input.forms.ContactInfo;
import net.seltara.smartsuite.input.forms.DocumentSection;
import net.seltara.smartsuite.input.forms.ItemMetadata;
import net.seltara.smartsuite.input.forms.SettingsOptions;
import net.seltara.smartsuite.managers.LoginManager;
import net.seltara.smartsuite.rating.ChoiceCode;
import net.seltara.smartsuite.rating.ReportType;
import net.seltara.smartsuite.remote.DocumentClient;
import net.seltara.smartsuite.risk.Option;
import net.seltara.smartsuite.risk.RiskTables;

public class RiscAssessmentActivity extends Activity {
	private WheelView volatilityWheel;
	private WheelView scaleWheel;
    private WheelView hoursWheel;
    private WheelView daysWheel;
	private Material material;
	/**
	 * startTime serves as the folder's id for navigation and as the key for looking up the task.
	 * label gives the shown title, and maxValue picks the folder icon.
	 */
	private Measurement folder;
	private ToggleButton controlsButton;
	private SeekBar temperatureSeekBar;
	private TextView temperatureText;
	/**
	 * Reloaded each time the picker opens, with a "None" entry appended, so its indexes match the
	 * dialog's items.
	 */
	private ArrayList<LevelEntry> controls;
	/**
	 * The profile being edited. Null means no assessable task, and refreshViews then shows the
	 * not-available layout instead of the editor.
	 */
	private ChemicalProfile task;
	private Button tasksButton;
	private View lockView;
	private ToggleButton lockButton;
	private Button riskButton;
	/**
	 * The toast shown by the lock overlay, kept so that the next tap cancels it instead of
	 * stacking another one.
	 */
	private Toast toast;
    private Button hazardButton;
	/**
	 * The option arrays are rebuilt by populateWheels on every refresh. Wheel item i shows
	 * options[i], whose key is stored in the task and whose code goes into reports.
	 */
	private Option[] scaleOptions;
	private Option[] volatilityOptions;
	private Option[] daysOptions;
	private Option[] hoursOptions;

	// True if a property of the task chemical has been changed
	private boolean changed = false;

	// True if the view is locked for editing
	private boolean locked = true;
	/**
	 * Set only by the control picker, so it stays null until the user picks a control on this
	 * screen.
	 */
	private LevelEntry selectedControl;
	/**
	 * Raised while the code itself changes a toggle, so that the toggles' change listeners skip
	 * the event.
	 */
	private boolean updating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_risc_assessment);


		findViewById(R.id.lock_view).setVisibility(View.VISIBLE);

		hoursWheel = (WheelView) findViewById(R.id.freq_use_hrs);
		daysWheel = (WheelView) findViewById(R.id.freq_use_days);
		scaleWheel = (WheelView) findViewById(R.id.scale);
		volatilityWheel = (WheelView) findViewById(R.id.volatility);
		// All four wheels share one listener, which tells them apart by view id.
		hoursWheel.addScrollingListener(wheelListener);
		daysWheel.addScrollingListener(wheelListener);
		scaleWheel.addScrollingListener(wheelListener);
		volatilityWheel.addScrollingListener(wheelListener);

        temperatureText = (TextView) findViewById(R.id.textview_temperture);
		controlsButton = (ToggleButton) findViewById(R.id.risk_button_controls);
		// A user tap on the controls toggle sets it back to checked and opens the picker. The
		// picker then sets the real checked state from the chosen control.
		controlsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				if (!updating) {
					updating=true;
					controlsButton.setChecked(true);
					updating=false;
					showControlPicker(task.controlId);
				}
			}
		});
		tasksButton = (Button) findViewById(R.id.risk_button_tasks);
        temperatureSeekBar = (SeekBar) findViewById(R.id.seekbar_font);
        riskButton = (Button) findViewById(R.id.risk_button_risk);
        hazardButton = (Button) findViewById(R.id.risk_button_hazard);
        // Seek bar progress is the temperature plus 50, so progress 0 is -50 °C and progress 70 is
        // 20 °C.
        temperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The task is only written when the drag ends. The volatility is then derived
                // again, because it can depend on the new temperature.
                task.temperatureText = String.valueOf(seekBar.getProgress() - 50);
                syncTemperature();
                syncVolatility();
                changed = true;
            }

            public void onStartTrackingTouch(SeekBar seekBar) { }

            // During a drag only the label follows the thumb.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTemperature(progress - 50);
            }
		});
        temperatureSeekBar.onFinishTemporaryDetach();
        lockView = findViewById(R.id.lock_view);
		// While visible, the overlay consumes every touch. Each press alternates between showing
		// the unlock hint and cancelling it.
		lockView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (toast != null) {
						toast.cancel();
						toast = null;
					} else {
						toast = Toast.makeText(RiscAssessmentActivity.this, R.string.please_unlock_the_chemical, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				return true;
			}
		});
		lockButton = (ToggleButton) findViewById(R.id.risk_button_lock);
		// Checked means locked. Programmatic changes made under updating do not reach setLocked.
		lockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!updating) {
					setLocked(isChecked);
				}
			}
		});

		String materialId = null;
		long folderId = 0;
		String taskId = null;

		// A missing TASK_ID reads as 0 and becomes "0", which loadTask treats the same as having
		// no task id.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			materialId = extras.getString("MATERIAL_ID");
			folderId = extras.getLong("FOLDER_ID");
			taskId = String.valueOf(extras.getLong("TASK_ID"));
		}

		boolean pending = false;
		// Without a material id and a non-zero folder id nothing is loaded, task stays null, and
		// the screen shows as unavailable.
		if (materialId != null && folderId != 0) {
			// Restores the state held across a configuration change. The array order must be
			// material, folder, task, pending edits, as onRetainNonConfigurationInstance keeps it.
			Object savedState = getLastNonConfigurationInstance();
			if (savedState != null) {
				Object[] states = (Object[])savedState;
				material = (Material)states[0];
				folder = (Measurement)states[1];
				task = (ChemicalProfile)states[2];
				pending = (Boolean)states[3];
			} else {
				// The order matters: loadTask reads both material and folder.
				loadMaterial(materialId);
				loadFolder(folderId);
				loadTask(taskId);
			}
		}

		// The screen always starts locked. Edits are pending only when they were kept across a
		// configuration change.
		locked = true;
		changed = pending;
		refreshViews();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The array order has to match the unpacking in onCreate.
		return new Object[]{material, folder, task, changed};
	}

	/**
	 * Finds the control combobox item index which holds the specified control id.
	 * @param controlId the control id to look for
	 * @return The index matching the specified control id
	 */
	private int findControlIndex(int controlId) {
		// Returns -1 when no entry has the id, including on an empty list.
		int result = -1;
		// For example, with controls [5, 7, -1] and id 7 the result is 1.
		for (int i = 0; i < controls.size(); i++) {
			LevelEntry control = controls.get(i);
			if (control.id == controlId) {
				result = i;
				break;
			}
		}
		return result;
	}


	/**
	 * Fetches the folder from the shared database instance. The long id from the intent is boxed
	 * here.
	 */
	private void loadFolder(Long folderId) {
		ChemDatabase database = ChemDatabase.getInstance(this);
		folder = database.getFolder(folderId);
	}


	private void loadMaterial(String materialId) {
		ChemDatabase database = ChemDatabase.getInstance(this);
		material = database.getMaterial(materialId);
	}

	/**
	 * Populate wheel adapters
	 */
	private void populateWheels() {
		// Solid groups use the dustiness and solid-scale tables. Other groups use the volatility
		// and liquid-scale tables, and the wheel label changes to match.
		boolean solid = task.isGroupS();

		if (solid) {
			volatilityOptions = RiskTables.getDustinessOptions();
		} else {
			volatilityOptions = RiskTables.getVolatilityOptions();
		}

		if (solid) {
			scaleOptions = RiskTables.getScaleSolidOptions();
		} else {
			scaleOptions = RiskTables.getScaleLiquidOptions();
		}
		daysOptions = RiskTables.getFreqOfUseDaysOptions();
		hoursOptions = RiskTables.getFreqOfUseHoursOptions();
		// Setting an adapter replaces the wheel's items, so the current item has to be set again
		// afterwards, as applyWheelValues does.
		hoursWheel.setViewAdapter(new ArrayWheelAdapter<Option>(this, hoursOptions));
		daysWheel.setViewAdapter(new ArrayWheelAdapter<Option>(this, daysOptions));
		scaleWheel.setViewAdapter(new ArrayWheelAdapter<Option>(this, scaleOptions));
		volatilityWheel.setViewAdapter(new ArrayWheelAdapter<Option>(this, volatilityOptions));

		((TextView)findViewById(R.id.volatility_label)).setText(solid ? "DUSTINESS" : "VOLATILITY");
	}


	/**
	 * A real task id loads that exact profile. Otherwise a profile is looked up only if none is
	 * held or the held one belongs to another material. It is found by material and folder start
	 * time, or else built new. A new profile whose category is null, Y or U is dropped, which
	 * leaves the screen unavailable.
	 */
	private void loadTask(String taskId) {
		if (taskId != null && !taskId.equals("0")) {
			task = ChemDatabase.getInstance(this).getTaskChemicalById(material, taskId);
		} else {
			if (material != null && (task == null || !material.id.equals(task.materialId))) {
				task = ChemDatabase.getInstance(this).getTaskChemical(material, String.valueOf(folder.startTime));
				if (task == null) {
					task = new ChemicalProfile(this, material, String.valueOf(folder.startTime));
					if (task.category == null || task.category == ChoiceCode.Y || task.category == ChoiceCode.U) {
						// This chemical will not be assignable
						task = null;
					}
				}
			}
		}
	}



	/**
	 * doInBackground builds the text, including the database and remote lookups, off the main
	 * thread. onPostExecute then opens the chooser on the main thread.
	 */
	public class ShareTask extends AsyncTask<Void, Void, Void>
	{
		String text;

		protected Void prepareText(Void... params) {
			text = buildShareText();
			return null;
		}

		protected void shareText(Void result) {
			super.onPostExecute(result);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to email-capable apps.
			sendIntent.setType("message/rfc822");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(sendIntent, getString(R.string.select_app_for_sending)));
		}

		@Override
		protected Void doInBackground(Void... params) {
			return prepareText(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			shareText(result);
		}
	}

	/**
	 * The language preference, "english" by default, is mapped to a database language id for the
	 * document link. On a login or preference error the login screen is started and this activity
	 * finishes. The URL stays "", but the text is still returned.
	 */
	private String buildShareText() {
		String url = "";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RiscAssessmentActivity.this);
		String language = preferences.getString("language", "english");
		ChemDatabase database = ChemDatabase.getInstance(this);

		try {
			url = DocumentClient.getFirstDocumentUrl(this, material.id, "", database.getLanguageId(language), 0);
		}
		catch (LoginManager.LoginException e) {
			// on error, go to the login screen
			startActivity(new Intent(RiscAssessmentActivity.this, LoginActivity.class));
			finish();
		} catch (PreferenceException e) {
			startActivity(new Intent(RiscAssessmentActivity.this, LoginActivity.class));
			finish();
		}
		// The text has three labelled lines holding the material id, the name, and a link heading,
		// followed by the URL on its own line.
		return String.format(getString(R.string.ra_message_body_number) + " %s\n"
		+ getString(R.string.ra_message_body_name) + " %s\n"
		+ getString(R.string.ra_message_body_ra_link) + "\n"
		+ "%s"
		, material.id, material.name, url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a positive NewTaskId is kept in task.newTaskId; anything else clears the link.
		if (resultCode == RESULT_OK && data != null) {
			Bundle b = data.getExtras();
			if (b != null) {
				int newTaskId = b.getInt("NewTaskId");
				if (newTaskId > 0) {
					task.newTaskId = String.valueOf(newTaskId);
				} else {
					task.newTaskId = null;
				}
				changed = true;
				refreshViews();
			}
		}
	}

	// Use a 32-bit pixel format for the window
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBX_8888);
	}

	/* click handlers */

	public void onHomeClick(View view) {
		// CLEAR_TOP brings back an existing main screen and removes the activities above it, this
		// one included.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onHazardButtonClick(View view) {
		// attachReport returns null when there is no risk rating to report.
		Intent intent = attachReport(new Intent(this, PdfActivity.class));
		if (intent != null) {
			intent.putExtra("task_chemical", task);
			intent.putExtra("MATERIAL_ID", material.id);
			intent.putExtra("DOC_TYPE", ReportType.minimsds.toString());
			startActivity(intent);
		} else {
			Toast.makeText(this, getString(R.string.document_generating_error), Toast.LENGTH_SHORT).show();
		}
	}

	private Intent attachReport(Intent intent) {
		// Fills the metadata from the task and from the current wheel items, using each option's
		// code rather than its key. The temperature is the seek bar progress minus 50.
		ItemMetadata metadata = new ItemMetadata();
		metadata.setName(String.valueOf(task.categoryIndex));
		metadata.setPath(scaleOptions[scaleWheel.getCurrentItem()].code);
		metadata.setMimeType(folder.label);
		metadata.setName(task.groupLabel);
		metadata.setHash(material.name);
		metadata.setOwner(null);
		metadata.setHidden(task.domestic.equals("t"));
		metadata.setReadOnly(false);
		metadata.setVersion(temperatureSeekBar.getProgress() - 50);
		metadata.setLabel(daysOptions[daysWheel.getCurrentItem()].code);
		metadata.setLabel(hoursOptions[hoursWheel.getCurrentItem()].code);
		metadata.setIds(null);
		metadata.setUrl(volatilityOptions[volatilityWheel.getCurrentItem()].code);

		// Recomputes riskRating from the task's current fields before it is read.
		task.checkRequiredControl(this);
		// A "?" risk rating produces no report. This returns null, and callers show the
		// generation error toast.
		if (task.riskRating.equals("?")) {
			// no rating to display
			intent = null;
		} else {
			// Any rating other than "?" must be numeric here.
			int level = Integer.parseInt(task.riskRating);
			if (selectedControl == null) {
				metadata.setColor(ChemDatabase.getInstance(this).getControlByRisk(level).getName());
				metadata.setHeight(0);
			} else {
				// When the chosen control's risk level reaches the risk rating, the reported
				// level drops by two and is floored at 0. For example, 3 becomes 1 and 1 becomes
				// 0. Without a chosen control, the database control for the raw level is used and
				// the height is 0.
				if (selectedControl.getRiskLevel() >= level) {
					level = level - 2;
					if (level < 0) {
						level = 0;
					}
					metadata.setColor(selectedControl.getName());
					metadata.setHeight(selectedControl.riskLevel);
				}
			}
			// If the chosen control's risk level is below the rating, neither colour nor height is
			// set, and the width keeps the raw level.
			metadata.setWidth(level);

			// The section bundles the task's cwNo label, the metadata, default settings and a
			// contact filled from the material id. Gson turns it into JSON for the "report" extra.
			ContactInfo contact = new ContactInfo();
			contact.setTitle(material.id);
			contact.setEmail(material.id);
			SettingsOptions options = new SettingsOptions();

			DocumentSection info = new DocumentSection();
			info.setLabel(task.cwNo);
			info.setMetadata(metadata);
			info.setOptions(options);
			info.setContact(contact);

			intent.putExtra("report", new Gson().toJson(info));
		}
		return intent;
	}

	public void onHelpClick(View view) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("HELP_DOCUMENT", "Signup");
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (changed) {
				lockButton.setChecked(true); // forces lock state, which in turn will prompt for save
				res = false; //just return
			} else {
				res = super.onKeyDown(keyCode, event);
			}
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	public void onNextMaterialClick(View view) {
		// Yes saves and then moves. No moves without saving, and the edits are lost, since they
		// live only in the task object.
		if (changed) {
			confirmSave(new Runnable() { public void run() { saveTask(); goToNextMaterial(); } }, new Runnable() { public void run() { goToNextMaterial(); } });
		} else {
			goToNextMaterial();
		}
	}

	private void goToNextMaterial() {
		ChemDatabase database = ChemDatabase.getInstance(this);
		// Asks the database for the task that follows the current one within this material and
		// folder. A null result means there is none, and nothing happens.
		String nextTaskId = database.getNextTaskChemicalId(material.id, folder.startTime, task.taskChemicalId);
		if (nextTaskId != null) {
			Intent intent = new Intent(RiscAssessmentActivity.this, RiscAssessmentActivity.class);
			// With CLEAR_TOP and the same class, the screen is replaced by a fresh instance rather
			// than stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("MATERIAL_ID", material.id);
			intent.putExtra("FOLDER_ID", folder.startTime);
			// The id returned by the database must be numeric for Long.valueOf.
			intent.putExtra("TASK_ID", Long.valueOf(nextTaskId));
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
		}		
	}

	public void onPrevMaterialClick(View view) {
		if (changed) {
			confirmSave(new Runnable() { public void run() { saveTask(); goToPreviousMaterial(); } },  new Runnable() { public void run() { goToPreviousMaterial(); } });
		} else {
			goToPreviousMaterial();
		}
	}

	private void goToPreviousMaterial() {
		ChemDatabase database = ChemDatabase.getInstance(this);
		// Mirrors goToNextMaterial, asking for the preceding task and sliding in from the other
		// side.
		String prevId = database.getPreviousTaskChemicalId(material.id, folder.startTime, task.taskChemicalId);
		if (prevId != null) {
			Intent intent = new Intent(RiscAssessmentActivity.this, RiscAssessmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("MATERIAL_ID", material.id);
			intent.putExtra("FOLDER_ID", folder.startTime);
			intent.putExtra("TASK_ID", Long.valueOf(prevId));
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
		}
	}

	public void onRiskButtonClick(View view) {
		// While the volatility is empty, a click only tries to derive it from the boiling point,
		// and no report opens.
		if (TextUtils.isEmpty(task.volatility)) {
			syncVolatility();
		} else {
			Intent intent = attachReport(new Intent(this, PdfActivity.class));
			if (intent != null) {
				// The same task object is attached under two keys, "task_chemical" and
				// "TASK_CHEMICAL".
				intent.putExtra("task_chemical", task);
				intent.putExtra("MATERIAL_ID", material.id);
				intent.putExtra("TASK_CHEMICAL", task);
				intent.putExtra("DOC_TYPE", ReportType.rareport.toString());
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.document_generating_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onSettingButtonClick(View view) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	public void onShareClick(View view) {
		ShareTask shareTask = new ShareTask();
		shareTask.execute();
	}

	public void onTaskButtonClick(View view) {
		Intent i = new Intent(this, ParentTaskSelectorActivity.class);
		// task.newTaskId must hold a numeric id here, or parseInt throws.
		if (task.newTaskId != null && !TextUtils.isEmpty(task.newTaskId)) {
			i.putExtra("NewTaskId",
					Integer.parseInt(task.newTaskId));
		}
		startActivityForResult(i, 1);
	}

	public void onTempHigherClick(View view) {
		// The temperature is kept within -50 to 450 °C, so at 450 this does nothing.
		// temperatureText must parse as an integer, or Integer.valueOf throws.
		if (Integer.valueOf(task.temperatureText) < 450) {
			task.temperatureText = String.valueOf(Integer.valueOf(task.temperatureText) + 1);
			syncTemperature();
			syncVolatility();
			changed = true;
		}
	}

	public void onTempLowerClick(View view) {
		// The lower bound is -50, which matches seek bar progress 0.
		if (Integer.valueOf(task.temperatureText) > -50) {
			task.temperatureText = String.valueOf(Integer.valueOf(task.temperatureText) - 1);
			syncTemperature();
			syncVolatility();
			changed = true;
		}
	}

	/* painting and syncing method calls */

	private void saveTask() {
		ChemDatabase database = ChemDatabase.getInstance(this);
		String message = null;
		// On success, changed is cleared and two toasts are shown. On failure changed stays set,
		// so the save prompt comes back next time.
		if (database.saveTaskChemical(task)) {
			message = String.format(getString(R.string.risk_assessment_saved), material.name);
			changed = false;
			Toast.makeText(this, "Please note, changes saved locally", Toast.LENGTH_LONG).show();	    	
		} else {
			message = String.format(getString(R.string.risk_assessment_not_saved), material.name);
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();		
	}

	// Lets the user pick a control from a single-choice dialog
	private void showControlPicker(String initial) {
		int initialIndex = -1;
		// The initial value is task.controlId, a string that may be empty.
		controls = ChemDatabase.getInstance(this).getControls();
		// The reloaded list always ends with a "None" entry with id -1. Choosing it clears the
		// control id to an empty string.
		controls.add(new LevelEntry(-1, "None", -1));
		try {
			// An empty or non-numeric code, or an id not in the list, leaves the index at -1, so
			// the dialog opens with no item checked.
			initialIndex = findControlIndex(Integer.valueOf(initial));
		} catch (NumberFormatException e) {}

		ControlArrayAdapter adapter = new ControlArrayAdapter(this, controls);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setSingleChoiceItems(adapter, initialIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int index)
			{
				// Remembered for attachReport, which compares its risk level with the risk rating.
				selectedControl = controls.get(index);
				// Set under the flag, so the toggle's listener does not take it for a tap.
				updating = true;
				if (selectedControl.id == -1) {
					task.controlId = "";
					controlsButton.setChecked(false);
				} else {
					task.controlId = String.valueOf(selectedControl.id);
					controlsButton.setChecked(true);
				}
				updating = false;
				// The rating is recomputed because the control can change it.
				showRiskRating();
				changed = true;
				refreshViews();
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	private void refreshViews() {
		// updateLockState runs before showTaskButtonState, which reads the tasks button's enabled
		// state set by updateLockState. The wheels are filled before the rating is shown.
		if (task != null) {
			showMaterialTitle();
			showFolderInfo();
			updateLockState();
			showMaterialIcon();
			applyWheelValues();
			showHazardButton();
			showRiskRating(); 
			showTaskButtonState();
			updateControlsButton();
			syncTemperature();
		} else {
			showUnavailable();
		}
	}

	private void showMaterialTitle() {
		((TextView)findViewById(R.id.material_title)).setText(material.name);		
	}

	private void updateControlsButton() {
		// Checked mirrors task.hasControl(). It is set under updating, so the picker does not
		// open.
		if (task != null) {
			updating=true;
			controlsButton.setChecked(task.hasControl());
			updating=false;
		} else {
			updating=true;
			controlsButton.setChecked(false);
			updating=false;
		}
	}

	private void showFolderInfo() {
		TextView folderTitle = ((TextView)findViewById(R.id.folder_title));
		ImageView folderIcon = (ImageView)findViewById(R.id.folder_icon);
		folderTitle.setText(folder.label);
		// A maxValue of 0 shows the untagged folder icon, and any other value shows the tagged
		// one.
		if (folder.maxValue == 0) {
			folderIcon.setImageResource(R.drawable.folder_untagged);
		} else {
			folderIcon.setImageResource(R.drawable.folder_tagged);
		}
	}

	private void showHazardButton() {
		// N maps to image 0 and A through E map to images 1 through 5. Y and U show the no-hazard
		// image, and other values leave the background unchanged.
		switch (task.category) {
			case Y:
                hazardButton.setBackgroundResource(R.drawable.hazard_none);
	            break;
	        case U:
                hazardButton.setBackgroundResource(R.drawable.hazard_none);
	            break;
	        case N:
                hazardButton.setBackgroundResource(R.drawable.hazard_0);
	            break;
	        case A:
                hazardButton.setBackgroundResource(R.drawable.hazard_1);
	            break;
	        case B:
                hazardButton.setBackgroundResource(R.drawable.hazard_2);
	            break;
	        case C:
                hazardButton.setBackgroundResource(R.drawable.hazard_3);
	            break;
	        case D:
                hazardButton.setBackgroundResource(R.drawable.hazard_4);
	            break;
	        case E:
                hazardButton.setBackgroundResource(R.drawable.hazard_5);
	            break;
	        
		}
	}

	private void showMaterialIcon() {
        // E uses the "4 or more" image. A null or unlisted rating shows the no-data image.
        int rating = 0;
		if (material.hazardRating != null) {
			switch (material.hazardRating) {
				case Y:
					rating = R.drawable.hazard_rating_no_data;
					break;
				case U:
					rating = R.drawable.hazard_rating_no_data;
					break;
				case N:
					rating = R.drawable.hazard_rating0;
					break;
				case A:
					rating = R.drawable.hazard_rating1;
					break;
				case B:
					rating = R.drawable.hazard_rating2;
					break;
				case C:
					rating = R.drawable.hazard_rating3;
					break;
				case D:
					rating = R.drawable.hazard_rating4;
					break;
				case E:
					rating = R.drawable.hazard_rating4_more;
					break;
				default:
					rating = R.drawable.hazard_rating_no_data;
					break;
			}
		} else {
			rating = R.drawable.hazard_rating_no_data;
		}
		((ImageView)findViewById(R.id.material_icon)).setImageResource(rating);
	}
	
	public void setLocked(boolean locked) {
		// Locking with pending edits shows a save prompt. Yes saves. No discards the edits by
		// clearing the task and reloading it from the database by material and folder. The dialog
		// does not block, so the views refresh now and again after the answer.
		this.locked = locked;
		if (changed && locked) {
			confirmSave(new Runnable() { public void run() { saveTask(); refreshViews(); } }, new Runnable() { public void run() { task = null; loadTask(null); changed = false; refreshViews(); } });
		}
		refreshViews();
	}

	private void confirmSave(final Runnable yes, final Runnable no) {
		// The dialog can't be cancelled, so it closes only through a button, and exactly one of
		// the two runnables runs.
		new AlertDialog.Builder(this)
	    .setMessage(R.string.save_risk_assesment)
	    .setCancelable(false)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	yes.run();
	        }
	    })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	no.run();
	            dialog.cancel();
	        }
	    })
	    .create()
	    .show();
	}

	private void updateLockState() {
		// When locked, the overlay covers the editor and both buttons are disabled and dimmed with
		// translucent grey. When unlocked they use the normal 0xFF8692A3 colour.
		if (locked) {
			lockView.setVisibility(View.VISIBLE);
			controlsButton.setEnabled(false);
			controlsButton.setTextColor(0x77CCCCCC);
			tasksButton.setEnabled(false);
			tasksButton.setTextColor(0x77CCCCCC);
		} else {
			lockView.setVisibility(View.GONE);
			controlsButton.setEnabled(true);
			controlsButton.setTextColor(0xFF8692A3);
			tasksButton.setEnabled(true);
			// The tasks button turns white when a task is linked through newTaskId.
			if (!TextUtils.isEmpty(task.newTaskId)) {
				tasksButton.setTextColor(Color.WHITE);
			} else {
				tasksButton.setTextColor(0xFF8692A3);
			}
		}
		updating=true;
		// Set under updating, so that restoring the toggle does not call setLocked again.
		lockButton.setChecked(locked);
		updating=false;
	}

	private void showUnavailable() {
		// Hiding the lock overlay lets the not-available layout be seen and touched.
		if (task == null) {
			findViewById(R.id.not_available_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.lock_view).setVisibility(View.GONE);
		} else {
			findViewById(R.id.not_available_layout).setVisibility(View.GONE);
		}
	}

    /**
     * Each wheel shows the task field it is named after: volatility, scale, daysOfUse (days) and
     * hoursOfUse (hours). Values that do not parse fall back to key 0.
     */
    private void applyWheelValues() {
		// The wheels are filled again first, because the solid or liquid tables can change between
		// refreshes.
		populateWheels();
		int volatility = 0;
		try {
			volatility = Integer.valueOf(task.volatility);
		} catch (NumberFormatException e) {}
		int scale = 0;
		try {
			scale = Integer.valueOf(task.scale);
		} catch (NumberFormatException e) {}
		int days = 0;
		try {
			days = Integer.valueOf(task.daysOfUse);
		} catch (NumberFormatException e) {}
		int hours = 0;
		try {
			hours = Integer.valueOf(task.hoursOfUse);
		} catch (NumberFormatException e) {}

		// indexOfKey turns the stored key into the wheel's item index. The wheels are set without
		// animation.
		int index = RiskTables.indexOfKey(volatilityOptions, volatility);
		volatilityWheel.setCurrentItem(index, false);
		
		index = RiskTables.indexOfKey(scaleOptions, scale);
		scaleWheel.setCurrentItem(index, false);

		index = RiskTables.indexOfKey(daysOptions, days);
		daysWheel.setCurrentItem(index, false);

		index = RiskTables.indexOfKey(hoursOptions, hours);
		hoursWheel.setCurrentItem(index, false);

	}

	private void showRiskRating() {		
		// Ratings "?" and "0" to "5" pick their images. Any other value leaves the previous
		// background in place.
		task.checkRequiredControl(this);
		if (task.riskRating.equals("?")) {
			riskButton.setBackgroundResource(R.drawable.risk_none);
        } else if (task.riskRating.equals("0")) {
            riskButton.setBackgroundResource(R.drawable.risk_0);
	    } else if (task.riskRating.equals("1")) {
	        riskButton.setBackgroundResource(R.drawable.risk_1);
	    } else if (task.riskRating.equals("2")) {
	        riskButton.setBackgroundResource(R.drawable.risk_2);
	    } else if (task.riskRating.equals("3")) {
	        riskButton.setBackgroundResource(R.drawable.risk_3);
	    } else if (task.riskRating.equals("4")) {
	        riskButton.setBackgroundResource(R.drawable.risk_4);
	    } else if (task.riskRating.equals("5")) {
	        riskButton.setBackgroundResource(R.drawable.risk_5);
	    }
	}

	private void showTaskButtonState() {
		// With no linked task this does nothing, and the colour set by updateLockState stays.
		if (!TextUtils.isEmpty(task.newTaskId)) {
			Dimensions newTask = null;
			try {
				int current = Integer.parseInt(task.newTaskId);
				newTask = ChemDatabase.getInstance(this).getNewTask(current);
			} catch (NumberFormatException e) { }
			// White only when the linked task parses, exists and has a positive category id. A
			// disabled button always stays dimmed.
			if (tasksButton.isEnabled()) {
				if (newTask != null && newTask.categoryId > 0) {
					((Button)findViewById(R.id.risk_button_tasks)).setTextColor(Color.WHITE);				
				} else {
					((Button)findViewById(R.id.risk_button_tasks)).setTextColor(0xFF8692A3);			
				}
			} else {
				tasksButton.setTextColor(0x77CCCCCC);
			}
		}
	}

	private void syncTemperature() {
		if (!TextUtils.isEmpty(task.temperatureText)) {
			try {
				// For example, "20" sets progress 70. Setting the progress also calls
				// onProgressChanged, and text that does not parse leaves both the bar and the
				// label unchanged.
				temperatureSeekBar.setProgress(Integer.parseInt(task.temperatureText) + 50);
				showTemperature(Integer.parseInt(task.temperatureText));
			} catch (NumberFormatException e) { }
		}
	}

	private void showTemperature(int temperature)
    {
        temperatureText.setText(String.valueOf(temperature) + " \u00B0C");
    }

	private void syncVolatility() {
		// Only when loadBoilingPoint returns true is the volatility read again and the wheel
		// scrolled to it with animation. An unparsable value falls back to key 0.
		if (task.loadBoilingPoint(this)) {
			int volatility = 0;
			try {
				volatility = Integer.valueOf(task.volatility);
			} catch (NumberFormatException e) {}
			int index = RiskTables.indexOfKey(volatilityOptions, volatility);
			volatilityWheel.setCurrentItem(index, true);
		}
	}
	

    OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int index = wheel.getCurrentItem();
			changed = true;
			switch(wheel.getId()) {
				case R.id.freq_use_hrs:
					task.hoursOfUse = String.valueOf(hoursOptions[index].key);
					break;
				case R.id.freq_use_days:
					task.daysOfUse = String.valueOf(daysOptions[index].key);
					break;
				case R.id.scale:
					task.scale = String.valueOf(scaleOptions[index].key);
					break;
				case R.id.volatility:
					task.volatility = String.valueOf(volatilityOptions[index].key);
					break;
			}
			refreshViews();
		}		
	};
}

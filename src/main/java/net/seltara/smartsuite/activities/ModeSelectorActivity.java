/*
 * Lets the user choose one of five app modes from radio buttons and saves the choice through
 * AppPreferences. onCreate sends all five buttons' clicks to this activity's onClick, and it
 * enables only the modes that the stored HazardFlags allow; if those flags cannot be read, the
 * user is sent to login. onResume checks the button for the saved mode and records whether any
 * mode was saved, which decides whether a first choice also opens MainActivity. onClick stores the
 * picked mode, and the activity finishes after every click.
 */
package net.seltara.smartsuite.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.HazardFlags;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.MenuHelper;

public class ModeSelectorActivity extends BaseMenuActivity implements
        View.OnClickListener {

    /**
     * True only when onResume found no saved mode, so the first choice must also start
     * MainActivity; when a mode already exists, onClick just saves and finishes back to the
     * caller.
     */
    private boolean launchMainOnSelect = false;
    /**
     * Loaded from preferences in onResume and replaced in onClick when a known button is tapped;
     * it is null only while no mode has been saved and no button has matched.
     */
    private AppMode selectedMode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the action bar returned by
        // getSupportActionBar is built with this style.
        setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mode_selector);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.mode_select);
        bar.setBackgroundDrawable(getResources().getDrawable(
                android.R.drawable.dark_header));

        // Initialize and set event listeners for buttons
        RadioButton sdsRadioButton = (RadioButton) findViewById(R.id.radio_button_sds);
        RadioButton iniRadioButton = (RadioButton) findViewById(R.id.radio_button_ini);
        RadioButton cobraRadioButton = (RadioButton) findViewById(R.id.radio_button_cobra);
        RadioButton erRadioButton = (RadioButton) findViewById(R.id.radio_button_er);
        RadioButton vRadioButton = (RadioButton) findViewById(R.id.radio_button_v);
        sdsRadioButton.setOnClickListener(this);
        iniRadioButton.setOnClickListener(this);
        cobraRadioButton.setOnClickListener(this);
        erRadioButton.setOnClickListener(this);
        vRadioButton.setOnClickListener(this);

        // A PreferenceException here means no usable session, so the user goes to login and this
        // selector closes before any mode can be picked.
        try {
            // Enable or disable mode options based on stored flags
            HazardFlags flags = AppPreferences.getAdditionalToken(this);
            // Each button is usable only if the flags grant its mode; for example, if the flags
            // lack ER, that button is disabled, so onClick can never store ER.
            updateRadioButton(cobraRadioButton, flags.hasFlagFor(AppMode.Cobra));
            updateRadioButton(erRadioButton, flags.hasFlagFor(AppMode.ER));
            updateRadioButton(iniRadioButton, flags.hasFlagFor(AppMode.INI));
            updateRadioButton(sdsRadioButton, flags.hasFlagFor(AppMode.SDS));
            updateRadioButton(vRadioButton, flags.hasFlagFor(AppMode.V));
        } catch (PreferenceException x) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_with_mode_and_homebutton, menu);
        // Setup menu items
        MenuHelper.updateModeMenu(this, menu);

        // Hide HOME button if mode has not been selected
        if (AppPreferences.getMode(this) == null) {
            // With no saved mode there is no chosen home screen yet, so the home item is hidden
            // until a mode has been stored.
            menu.findItem(R.id.home_button).setVisible(false);
        }
        return true;
    }

    /**
     * Disabled buttons get a lighter text color than enabled ones so they look greyed out, as well
     * as not responding to taps.
     */
    private void updateRadioButton(RadioButton button, Boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setTextColor(0xFF222222);
        } else {
            button.setTextColor(0xFFCCCCCC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Select radio button based on saved preferences
        selectedMode = AppPreferences.getMode(this);
        // onResume runs after onCreate and again whenever the user returns, so the checked button
        // always follows the currently saved mode.
        if (selectedMode != null) {
            switch (selectedMode) {
                case Cobra:
                    ((RadioButton) findViewById(R.id.radio_button_cobra)).setChecked(true);
                    break;
                case ER:
                    ((RadioButton) findViewById(R.id.radio_button_er)).setChecked(true);
                    break;
                case SDS:
                    ((RadioButton) findViewById(R.id.radio_button_sds)).setChecked(true);
                    break;
                case INI:
                    ((RadioButton) findViewById(R.id.radio_button_ini)).setChecked(true);
                    break;
                case V:
                    ((RadioButton) findViewById(R.id.radio_button_v)).setChecked(true);
                    break;
            }
            launchMainOnSelect = false;
        } else {
            launchMainOnSelect = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped button id to a mode; an id that matches no case leaves selectedMode as
        // onResume set it.
        switch (v.getId()) {
            case R.id.radio_button_ini:
                selectedMode = AppMode.INI;break;
            case R.id.radio_button_v:
               selectedMode = AppMode.V;break;
            case R.id.radio_button_er:
               selectedMode = AppMode.ER;break;
            case R.id.radio_button_sds:
                selectedMode = AppMode.SDS;break;
            case R.id.radio_button_cobra:
                selectedMode = AppMode.Cobra;break;
        }
        try {
            // selectedMode is still null only when nothing was saved and the click matched no
            // button; that case clears the session and returns to login.
            if (selectedMode != null) {
                AppPreferences.setMode(this, selectedMode);
                if (launchMainOnSelect) {
                    // Start main activity
                    Intent intent = new Intent(ModeSelectorActivity.this,
                            MainActivity.class);
                    // CLEAR_TOP removes any activities stacked above an existing MainActivity, so
                    // the user lands on a single main screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                // clear session and redirect to login page
                AppPreferences.clearSession(this);
                Intent intent = new Intent(ModeSelectorActivity.this,
                        LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // Finally finish current activity and close down
        } catch (PreferenceException x) {
            // Redirect to login
            startActivity(new Intent(this, LoginActivity.class));
        } finally {
            // Because of finally, the selector closes on every path, including after a
            // PreferenceException, so one click always ends it.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Requests a 32-bit RGBX surface for this window once it is attached.
        window.setFormat(PixelFormat.RGBX_8888);
    }

}

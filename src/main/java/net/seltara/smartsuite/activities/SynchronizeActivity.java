/*
 * Shows the progress of a synchronization run by SynchronizationManager and reports its outcome.
 * onResume starts and binds the service and registers an ordered-broadcast receiver. Each
 * broadcast carries a percentage and a status text that update the bar, and at 100% or on
 * cancellation the receiver unbinds, stops the service and shows a result dialog. A bound service
 * reporting NotRequred is ended the same way as soon as it connects. The cancel button asks the
 * service to stop, and the activity finishes itself whenever it is paused.
 */
package net.seltara.smartsuite.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.managers.SynchronizationManager;
import net.seltara.smartsuite.rating.SyncStatus;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.DialogHelper;

public class SynchronizeActivity extends Activity {

	private ProgressBar progressBar;
	private TextView progressText;
	private TextView descriptionText;

	/**
	 * Set in onServiceConnected and cleared on disconnect; null until the binding completes.
	 */
	private SynchronizationManager synchronizationManager;
	/**
	 * True only while a bindService call has succeeded and no unbind has followed, so each unbind
	 * matches one bind.
	 */
	private boolean serviceBound = false;
	private AlertDialog resultDialog;

	/**
	 * Written by the receiver before it calls updateProgress, which reads it for the description
	 * line.
	 */
	private String statusMessage;

	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getExtras().getInt("progress");
			statusMessage = intent.getExtras().getString("status");

			updateProgress(progress);
			// The receiver is registered with priority 2, so for an ordered broadcast this stops
			// receivers of lower priority from getting it.
			abortBroadcast();
			// Before the service has connected, only the end of the sync is shown.
			if (progress != 100
					&& (synchronizationManager == null || !synchronizationManager.getStatus().equals(
							SyncStatus.Canceled)))
				return; // not complete yet

			// Unbinding before stopSelf matters, because a started service stays alive while a
			// client is still bound to it.
			if (serviceBound) {
				unbindService(serviceConnection);
				serviceBound = false;
			}
			synchronizationManager.stopSelf();
			showResult(synchronizationManager.getStatus());
		}
	};

	private void showResult(SyncStatus status) {
		((ProgressBar) findViewById(R.id.progress_bar_circle))
				.setVisibility(View.INVISIBLE);
		// Complete and any unlisted status give the complete message; for example, Canceled gives
		// the not-complete text.
		int message = R.string.synchronization_complete;
		switch (status) {
		case Canceled:
			message = R.string.synchronization_not_complete;
			break;
		case Complete:
			message = R.string.synchronization_complete;
			break;
		case NotRequred:
			message = R.string.synchronization_not_required;
			break;
		default:
			message = R.string.synchronization_complete;
			break;

		}

		// The Runnable, when run, returns to MainActivity with CLEAR_TOP and finishes this screen.
		resultDialog = DialogHelper.createConfirmDialog(this, 0, message, true,
				new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(SynchronizeActivity.this,
								MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast needs the binder to be SynchronizationManager's LocalBinder, as for a
			// service in this process.
			synchronizationManager = ((SynchronizationManager.LocalBinder) service).getService();
			updateProgress(synchronizationManager.getProgress());
			if (synchronizationManager.getStatus().equals(
					SyncStatus.NotRequred)) {
				showResult(synchronizationManager.getStatus());
				if (serviceBound) {
					unbindService(serviceConnection);
					serviceBound = false;
				}
				synchronizationManager.stopSelf();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronizationManager = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.textview_progress);
		descriptionText = (TextView) findViewById(R.id.progress_description);

		Button cancelButton = (Button) findViewById(R.id.cancelButton);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before the service connects there is nothing to stop, but the label still
				// changes; the screen closes once a Canceled status arrives with a broadcast.
				if (synchronizationManager != null)
					synchronizationManager.stopSynchronization();
				((TextView) findViewById(R.id.text_please_wait))
						.setText(R.string.cancelling_please_wait);
			}
		});

		ImageView logoView = (ImageView) findViewById(R.id.image_logo);
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			logoView.setImageResource(R.drawable.signup_logo);
		} else {
			logoView.setImageResource(R.drawable.sync_logo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				"com.example.immersioninservice.SynchronizationService.SyncStatusChange");
		filter.setPriority(2);
		registerReceiver(this.progressReceiver, filter);

		Intent intent = new Intent(this, SynchronizationManager.class);
		// Starting the service as well as binding it keeps it running after this activity unbinds,
		// until the service is stopped.
		startService(intent);
		serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);

		if (!AppPreferences.isFreeUser(this)) {
			View ribbon = findViewById(R.id.image_ribbon);
			ribbon.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onPause() {
		unregisterReceiver(progressReceiver);

		super.onPause();

		if (resultDialog != null)
			resultDialog.dismiss();

		// Leaving the screen ends it, so a later visit creates a fresh instance that registers and
		// binds again.
		finish();
	}

	@Override
	protected void onDestroy() {
		if (serviceBound)
			unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home screen is brought up, and the key still goes to super, so default back handling
		// runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		ImageView logoView = (ImageView) findViewById(R.id.image_logo);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			logoView.setImageResource(R.drawable.signup_logo);
		} else {
			logoView.setImageResource(R.drawable.sync_logo);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBX_8888);
	}

	protected void updateProgress(int value) {
		descriptionText.setText(statusMessage);
		// For example, 40 shows as "40%" with the bar at 40.
		progressText.setText(String.valueOf(value) + "%");
		progressBar.setProgress(value);
	}
}

package net.seltara.smartsuite.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import net.seltara.smartsuite.R;

/**
 * Shows the help text of the screen named by the HELP_DOCUMENT extra (Login or Signup).
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		String document = getIntent().getStringExtra("HELP_DOCUMENT");
		text.setText("Signup".equals(document) ? R.string.help_signup : R.string.help_login);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}

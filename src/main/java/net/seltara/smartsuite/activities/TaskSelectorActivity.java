/*
 * Lets the user pick one task from a category and returns it to the caller. The intent extras give
 * the category, the currently chosen task and the title; the list comes from ChemDatabase, and
 * tapping a row sends its NEW_TASK_ID back with RESULT_OK and closes the screen.
 */
package net.seltara.smartsuite.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.adapters.NewTaskCursorAdapter;
import net.seltara.smartsuite.database.ChemDatabase;

public class TaskSelectorActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_selector);

		Bundle extras = getIntent().getExtras();
		// Without extras the fields keep their defaults: category 0, task 0 and a null caption.
		if (extras != null) {

			newTaskId = extras.getInt("NewTaskId");
			categoryId = extras.getInt("CategoryId");
			caption = extras.getString("caption");
		}

		((TextView) findViewById(R.id.title)).setText(caption);
		ChemDatabase database = ChemDatabase.getInstance(this);
		// The current newTaskId is handed to the adapter along with the two target images.
		NewTaskCursorAdapter adapter = new NewTaskCursorAdapter(this,
				database.getNewTasksByCategory(String.valueOf(categoryId)), 0,
				R.layout.task_row, R.id.task_title, R.drawable.target_on,
				R.drawable.target_off, newTaskId);

		getListView().setAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// For a cursor adapter the clicked item is the cursor moved to that row.
				final Cursor taskCursor = (Cursor) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("NewTaskId", taskCursor.getInt(taskCursor
						.getColumnIndex("NEW_TASK_ID")));
				setResult(RESULT_OK, intent);
				finish();

			}
		});

	}

	private int categoryId = 0;
	private int newTaskId = 0;
	private String caption;
}

/*
 * Lets the user pick a task in two steps: first a category from ChemDatabase, marking the category
 * of the task passed in as NewTaskId, then a task within it through TaskSelectorActivity. An OK
 * result from that screen is passed straight back to this activity's caller. The row whose id is 0
 * returns NewTaskId 0 at once.
 */
package net.seltara.smartsuite.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.adapters.FlagArrayAdapter;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Token;

public class ParentTaskSelectorActivity extends ListActivity {

	// Variables
	private int selectedCategoryId = 0;
	/**
	 * Task id from the caller; it stays 0 without extras and is forwarded unchanged to the
	 * second-step selector.
	 */
	private int newTaskId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_selector);
		// Load extras
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			newTaskId = bundle.getInt("NewTaskId");
			// The current task's category is given to FlagArrayAdapter with the two target
			// drawables so that category's row can be marked.
			selectedCategoryId = ChemDatabase.getInstance(this).getNewTaskCategoryId(newTaskId);
		}

		// Setup layout widgets
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.tasks_title);
		// Initialize list items
		ArrayList<Token> taskCategories = ChemDatabase.getInstance(this).getTaskCategories();
		FlagArrayAdapter adapter = new FlagArrayAdapter(this, taskCategories, R.layout.task_row, R.id.task_title,
				R.drawable.target_on, R.drawable.target_off, selectedCategoryId);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Token token = (Token) parent.getItemAtPosition(position);
				// The row with id 0 clears the selection and returns NewTaskId 0.
				if (token.id == 0) {
					// Deselect and finish task selector activity
					Intent data = new Intent();
					data.putExtra("NewTaskId", 0);
					ParentTaskSelectorActivity.this.setResult(RESULT_OK, data);
					ParentTaskSelectorActivity.this.finish();
				} else {
					// Load task selector for the selected category
					Intent taskSelectorIntent = new Intent(ParentTaskSelectorActivity.this, TaskSelectorActivity.class);
					taskSelectorIntent.putExtra("caption", token.name);
					taskSelectorIntent.putExtra("CategoryId", token.id);
					taskSelectorIntent.putExtra("NewTaskId", newTaskId);
					// Opened for a result so the chosen task can travel back through
					// onActivityResult.
					ParentTaskSelectorActivity.this.startActivityForResult(taskSelectorIntent, 1);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is forwarded; a cancel leaves the category list open so another
		// category can be tried.
		if (resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}

}

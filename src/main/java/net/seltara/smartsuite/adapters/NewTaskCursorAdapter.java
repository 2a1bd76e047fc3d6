/*
 * Binds task rows from a cursor into a layout chosen by the caller. Each row's NEW_TASK_NAME goes
 * into the given title view, and the one task whose NEW_TASK_ID equals selectedTaskId gets a
 * different left icon.
 */
package net.seltara.smartsuite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NewTaskCursorAdapter extends CursorAdapter {
    private final int selectedTaskId;
    private final int layoutId;
    private final int titleViewId;
    private final int selectedIcon;
    private final int defaultIcon;

    public NewTaskCursorAdapter(Context context, Cursor cursor, int flags, int layoutId,
                                int titleViewId, int selectedIcon, int defaultIcon,
                                int selectedTaskId) {
        // This is the support-library CursorAdapter, so flags set the observer behaviour instead
        // of an autoRequery boolean.
        super(context, cursor, flags);

        this.selectedTaskId = selectedTaskId;
        this.layoutId = layoutId;
        this.selectedIcon = selectedIcon;
        this.defaultIcon = defaultIcon;
        this.titleViewId = titleViewId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(layoutId, parent, false);
        return v;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        int taskId = cursor.getInt(cursor.getColumnIndex("NEW_TASK_ID"));

        // Zero means no selection. With selectedTaskId 0, every row, including one whose id is 0,
        // gets defaultIcon. With selectedTaskId 7, only the row with id 7 gets selectedIcon.
        Integer iconId = selectedTaskId != 0 && selectedTaskId == taskId ?
                selectedIcon : defaultIcon;

        String name = cursor.getString(cursor.getColumnIndex("NEW_TASK_NAME"));

        TaskViewHolder viewHolder = new TaskViewHolder(view);
        viewHolder.getTitle().setText(name);
        // Intrinsic bounds size the icon from the drawable itself, and passing 0 for top, right
        // and bottom leaves those sides empty.
        viewHolder.getTitle().setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }

    private class TaskViewHolder {

        View view;
        TextView title = null;

        TaskViewHolder(View view) {
            this.view = view;
        }

        TextView getTitle() {
            if (this.title == null) {
                this.title = (TextView) view.findViewById(titleViewId);
            }

            return this.title;
        }

    }
}

package net.seltara.smartsuite.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.input.LevelEntry;

/**
 * Shows controls as checkable rows. Controls other than None get a drawable chosen by their risk
 * level.
 */
public class ControlArrayAdapter extends ArrayAdapter<LevelEntry> {
    private static final String TAG = null;
    private final LayoutInflater inflater;

    public ControlArrayAdapter(Context context, ArrayList<LevelEntry> controls) {
        super(context, R.layout.control_row, controls);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is stored as the view's tag, so a recycled row needs no findViewById.
        ControlViewHolder holder;
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.control_row, null);

            // Initialize view holder and put it as the new tag
            holder = new ControlViewHolder();
            holder.text = (CheckedTextView) convertView.findViewById(R.id.text_control);
            convertView.setTag(holder);
        }
        else {

            // Use existing view holder
            holder = (ControlViewHolder) convertView.getTag();
        }

        LevelEntry control = getItem(position);
        if (control == null) {
            AppLog.error(TAG, "Invalid control for position: " + position);
        }

        holder.text.setText(control.getName());

        // Only controls other than None get an icon
        if (control.id != -1) {

            // Set the matching drawable on the left
            Drawable icon = getContext().getResources().getDrawable(
                    getContext().getResources().getIdentifier("control" + control.riskLevel,
                            "drawable", getContext().getPackageName()));
            // The drawable above is found by name, so risk level 3 loads "control3", and that resource
            // must exist in the package. setCompoundDrawables uses the drawable's own bounds, so
            // they are fixed here at 48 by 48 pixels.
            icon.setBounds(0, 0, 48, 48);
            holder.text.setCompoundDrawables(icon, null, null, null);
        }
        else {
            // Rows are recycled, so without clearing, a previous entry's icon would remain.
            holder.text.setCompoundDrawables(null, null, null, null);
        }

        return convertView;
    }

    /**
     * Keeps the row's text view so that rebinding needs no lookup.
     */
    static class ControlViewHolder {
        CheckedTextView text;
    }
}

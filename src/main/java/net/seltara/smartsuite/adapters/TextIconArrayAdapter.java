/*
 * Binds each Measurement to a row of a layout chosen by the caller, writing its label into the
 * given text view and setting a left icon picked from its maxValue.
 */
package net.seltara.smartsuite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.seltara.smartsuite.input.Measurement;

/**
 * Shows each folder's label with a left icon that marks whether it is geotagged.
 */
public class TextIconArrayAdapter extends ArrayAdapter<Measurement> {
    private final int layoutId;
    private final int textViewId;
    private final int taggedIcon;
    private final int untaggedIcon;

    public TextIconArrayAdapter(Context context, List<Measurement> folders, int layoutId, int textViewId,
                                int taggedIcon, int untaggedIcon) {
        super(context, layoutId, textViewId, folders);

        this.layoutId = layoutId;
        this.taggedIcon = taggedIcon;
        this.untaggedIcon = untaggedIcon;
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {

            // First time so inflate it from xml
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot false lets the row use the list's layout parameters without adding it
            // to the parent. Recycled views skip this step.
            view = inflater.inflate(layoutId, parent, false);
        }

        TextView textView = (TextView) view.findViewById(textViewId);

        Measurement folder = getItem(position);
        textView.setText(folder.label);

        // Set icon
        int icon = folder.maxValue == 0.0f ? untaggedIcon : taggedIcon;
        // Only a maxValue of exactly 0.0f selects untaggedIcon; any other value, negative or NaN
        // included, selects taggedIcon. Intrinsic bounds size the drawable from its resource, and
        // 0 for the other sides clears them.
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        return view;
    }

}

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
 * Shows each measurement's label with a left icon that marks whether its maximum value is zero.
 */
public class TextIconArrayAdapter extends ArrayAdapter<Measurement> {
    private final int layoutId;
    private final int textViewId;
    private final int nonZeroIcon;
    private final int zeroIcon;

    public TextIconArrayAdapter(Context context, List<Measurement> tokens, int layoutId, int textViewId,
                                int nonZeroIcon, int zeroIcon) {
        super(context, layoutId, textViewId, tokens);

        this.layoutId = layoutId;
        this.nonZeroIcon = nonZeroIcon;
        this.zeroIcon = zeroIcon;
        this.textViewId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A recycled row already holds the layout, so inflation happens only when no view is
        // passed in.
        if (view == null) {

            // First time so inflate it from xml
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(layoutId, parent, false);
        }

        TextView textView = (TextView) view.findViewById(textViewId);

        Measurement token = getItem(position);
        textView.setText(token.label);

        // Set icon
        int icon = token.maxValue == 0.0f ? zeroIcon : nonZeroIcon;
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        return view;
    }

}

package net.seltara.smartsuite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.seltara.smartsuite.input.Token;

/**
 * Shows tokens by name. A token whose id equals selectedId gets the selected icon.
 */
public class FlagArrayAdapter extends ArrayAdapter<Token> {
    private final int layoutId;
    private final int textViewId;
    private final int selectedIcon;
    private final int unselectedIcon;
    /**
     * This is compared with each token's id. If no id matches, every row shows unselected.
     * If several tokens share the id, all of them show selected.
     */
    private final int selectedId;

    public FlagArrayAdapter(Context context, List<Token> tokens, int layoutId, int textViewId,
                            int selectedIcon, int unselectedIcon, int selectedId) {
        super(context, layoutId, textViewId, tokens);

        this.selectedId = selectedId;
        this.layoutId = layoutId;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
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

        Token token = getItem(position);
        textView.setText(token.name);

        // Set icon
        int icon = token.id == selectedId ? selectedIcon : unselectedIcon;
        // The icon is set on every bind, including unselected rows, so a recycled view never keeps
        // the previous row's icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        return view;
    }

}

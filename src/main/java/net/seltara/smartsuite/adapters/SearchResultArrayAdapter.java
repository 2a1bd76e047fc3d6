/*
 * Shows each Material of an in-memory list as a row with its name and an icon chosen from its
 * hazard rating. getView reuses a recycled row when one is given, reads the item straight from the
 * list kept at construction, and sets the icon and then the title.
 */
package net.seltara.smartsuite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.input.Material;

public class SearchResultArrayAdapter extends ArrayAdapter<Material> {
    private Context context;
    private ArrayList<Material> materials;

    public SearchResultArrayAdapter(Context context, ArrayList<Material> items) {
        super(context, R.id.textview_title, items);
        this.context = context;
        this.materials = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout parameters declared on the row's root
            // element are not applied.
            view = vi.inflate(R.layout.chemical_search_result_row, null);
        }

        Material result = materials.get(position);
        // A null entry leaves the view as it came in, so a recycled row keeps whatever the
        // previous item bound to it.
        if (result != null) {

            // Setup view
            TextView title = (TextView) view.findViewById(R.id.textview_title);
            ImageView icon = (ImageView) view.findViewById(R.id.imageview_icon);

            Integer iconId = null;

            // The rating is switched on directly as an enum, so a null hazardRating makes the
            // switch throw NullPointerException. Each case sets only the icon, and no detail line
            // is built for these rows.
            switch (result.hazardRating) {
                case A:
                    iconId = R.drawable.hazard_rating1;
                    context.getString(R.string.low);
                    break;

                case B:
                    iconId = R.drawable.hazard_rating2;
                    context.getString(R.string.moderate);
                    break;

                case C:
                    iconId = R.drawable.hazard_rating3;
                    context.getString(R.string.high);
                    break;

                case D:
                    iconId = R.drawable.hazard_rating4;
                    context.getString(R.string.very_high);
                    break;

                case E:
                    iconId = R.drawable.hazard_rating4_more;
                    context.getString(R.string.extreme);
                    break;

                case N:
                    iconId = R.drawable.hazard_rating0;
                    break;

                case Y:
                case U:
                    iconId = R.drawable.hazard_rating_no_data;
                    context.getString(R.string.no_data);
                    break;
            }

            icon.setImageResource(iconId);

            // Without a textview_title view in the row, the name is not shown and no exception is
            // thrown.
            if (title != null) {
                title.setText(result.name);
            }
        }

        return view;
    }
}

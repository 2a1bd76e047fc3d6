/*
 * Binds chemical rows from a database cursor into the shared list_row layout, one row per cursor
 * position. newView only inflates an empty row. bindView then reads the NAME, HAZARD_RATING and
 * CAS columns of the cursor's current row, maps the rating code to an icon and a label, and joins
 * CAS and label into one detail line. The view lookups go through a small holder that finds each
 * child view on first use.
 */
package net.seltara.smartsuite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.rating.ChoiceCode;

public class ChemicalCursorAdapter extends CursorAdapter implements Filterable {

    public ChemicalCursorAdapter(Context context,
                                 Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the row take its layout parameters from
        // the list, while the list itself adds the view.
        View v = mInflater.inflate(
                R.layout.list_row, parent, false);
        return v;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // getColumnIndex returns -1 for a column the cursor lacks, so each of these names must be
        // in the query's projection. A SQL NULL comes back from getString as null.
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        String hazardRating = cursor.getString(cursor.getColumnIndex("HAZARD_RATING"));
        String cas = cursor.getString(cursor.getColumnIndex("CAS"));
        Integer iconId = null;
        String hazardRatingValue = null;

        // Determine hazard rating icon
        if (hazardRating == null) {
            iconId = R.drawable.hazard_rating_no_data;
            hazardRatingValue = context.getString(R.string.no_data);
        } else {

            // valueOf needs the stored text to match a ChoiceCode constant name exactly, case
            // included, and any other string throws IllegalArgumentException so the row is not
            // bound. A null rating never gets here because it is handled above.
            switch (ChoiceCode.valueOf(hazardRating)) {

                case A:
                    iconId = R.drawable.hazard_rating1;
                    hazardRatingValue = context.getString(R.string.low);
                    break;

                case B:
                    iconId = R.drawable.hazard_rating2;
                    hazardRatingValue = context.getString(R.string.moderate);
                    break;

                case C:
                    iconId = R.drawable.hazard_rating3;
                    hazardRatingValue = context.getString(R.string.high);
                    break;

                case D:
                    iconId = R.drawable.hazard_rating4;
                    hazardRatingValue = context.getString(R.string.very_high);
                    break;

                case E:
                    iconId = R.drawable.hazard_rating4_more;
                    hazardRatingValue = context.getString(R.string.extreme);
                    break;

                case N:
                    iconId = R.drawable.hazard_rating0;
                    // No-hazard rows show the literal digit rather than a localized word.
                    hazardRatingValue = "0";
                    break;

                case Y:
                case U:
                    iconId = R.drawable.hazard_rating_no_data;
                    hazardRatingValue = context.getString(R.string.no_data);
                    break;
            }
        }
        // Set detail text from CAS and hazard rating

        String detailText = "";
        // Example: CAS "123-45-6" with rating C gives the cas label and ": 123-45-6", then ", ",
        // then the hazard label, ": " and the high string. Without a CAS the line starts directly
        // with the hazard part, so no leading comma appears.
        if (!TextUtils.isEmpty(cas)) {
            detailText = context.getString(R.string.cas) + ": " + cas;

            if (!TextUtils.isEmpty(hazardRatingValue)) {
                detailText += ", ";
            }
        }

        if (!TextUtils.isEmpty(hazardRatingValue)) {
            detailText += context.getString(R.string.hazard) + ": " + hazardRatingValue;
        }

        // A new holder is made on every bind, so each child lookup runs once per bind call rather
        // than being cached across recycled views.
        ChemicalViewHolder viewHolder = new ChemicalViewHolder(view);
        viewHolder.getTitle().setText(name);
        viewHolder.getDetail().setText(detailText);
        viewHolder.getIcon().setImageResource(iconId);
    }

    private class ChemicalViewHolder {

        View view;
        TextView title = null;
        TextView detail = null;
        ImageView icon = null;

        ChemicalViewHolder(View view) {
            this.view = view;
        }

        TextView getTitle() {
            if (this.title == null) {
                this.title = (TextView) view.findViewById(R.id.textview_title);
            }

            return this.title;
        }

        TextView getDetail() {
            if (this.detail == null) {
                this.detail = (TextView) view.findViewById(R.id.textview_detail);
            }

            return this.detail;
        }

        ImageView getIcon() {
            if (this.icon == null) {
                this.icon = (ImageView) view.findViewById(R.id.imageview_icon);
            }

            return this.icon;
        }
    }

}

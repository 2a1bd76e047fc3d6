/*
 * Binds rows from a cursor into the shared list_row layout, showing each row's name, an icon for
 * its hazard rating and a detail line built from the OP_TEMP2 column and the hazard label. newView
 * only inflates the row. bindView reads the current cursor row, maps the rating code to icon and
 * label, and hands the results to a holder that finds each child view on first use.
 */
package net.seltara.smartsuite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.rating.ChoiceCode;

public class OpTempCursorAdapter extends CursorAdapter {

    public OpTempCursorAdapter(Context context,
                               Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot false keeps the layout parameters from the parent but leaves adding the row
        // to the list.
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

        // Each of these column names must be in the cursor's projection, since getColumnIndex
        // gives -1 for a missing one. NULL values arrive as null strings.
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        String hazardRating = cursor.getString(cursor.getColumnIndex("HAZARD_RATING"));
        String opTemp = cursor.getString(cursor.getColumnIndex("OP_TEMP2"));
        Integer iconId = null;
        String hazardRatingValue = null;

        // Determine hazard rating icon
        if (hazardRating == null) {
            iconId = R.drawable.hazard_rating_no_data;
            hazardRatingValue = context.getString(R.string.no_data);
        } else {

            // The stored code must match a ChoiceCode name exactly, case included, or valueOf
            // throws IllegalArgumentException and the row is not bound.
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
                    // No-hazard rows show the literal digit instead of a translated word.
                    hazardRatingValue = "0";
                    break;

                case Y:
                case U:
                    iconId = R.drawable.hazard_rating_no_data;
                    hazardRatingValue = context.getString(R.string.no_data);
                    break;
            }
        }
        // Set detail text from operating temperature and hazard rating

        String detailText = "";
        // The temperature text is shown as stored, with no unit added here. Example: OP_TEMP2 "40"
        // and rating A give the temp label and ": 40", then ", ", then the hazard label, ": " and
        // the low string. An empty temperature leaves only the hazard part.
        if (!TextUtils.isEmpty(opTemp)) {
            detailText = context.getString(R.string.temp) + ": " + opTemp;

            if (!TextUtils.isEmpty(hazardRatingValue)) {
                detailText += ", ";
            }
        }

        if (!TextUtils.isEmpty(hazardRatingValue)) {
            detailText += context.getString(R.string.hazard) + ": " + hazardRatingValue;
        }

        // A fresh holder per bind means each child view is found once per call rather than reused
        // across recycled rows.
        OpTempViewHolder viewHolder = new OpTempViewHolder(view);
        viewHolder.getTitle().setText(name);
        viewHolder.getDetail().setText(detailText);
        viewHolder.getIcon().setImageResource(iconId);
    }

    private class OpTempViewHolder {

        View view;
        TextView title = null;
        TextView detail = null;
        ImageView icon = null;

        OpTempViewHolder(View view) {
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

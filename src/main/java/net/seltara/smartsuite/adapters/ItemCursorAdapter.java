/*
 * Binds a cursor that mixes folders and materials into the shared list_row layout. bindView reads
 * the row's ITEM_TYPE to pick a branch. Folders get a tagged or untagged folder icon and a detail
 * line of subfolder, document and material counts. Materials get a hazard icon and a line of CAS
 * number and hazard label, using the same rating mapping as the chemical list. Both branches end
 * in the same holder, which sets title, detail and icon.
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

public class ItemCursorAdapter extends CursorAdapter {

    /**
     * Constant names are lower case because bindView turns the ITEM_TYPE column text into a
     * constant with valueOf, which matches names exactly.
     */
    public enum ItemType {
        folder,
        material
    }

    public ItemCursorAdapter(Context context,
                             Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(context);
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

        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        // Text other than "folder" or "material" makes valueOf throw IllegalArgumentException, and
        // a null column value throws NullPointerException, so each row must carry one of these two
        // names.
        ItemType itemType = ItemType.valueOf(cursor.getString(cursor.getColumnIndex("ITEM_TYPE")));

        String detailText = "";
        Integer iconId = null;

        switch (itemType) {

            case folder: {
                // Counts are read as strings, so an empty or NULL count is left out of the detail
                // line; a stored "0" is still shown.
                String materialItemCount = cursor.getString(cursor.getColumnIndex(
                        "MATERIAL_COUNT"));
                String documentItemCount = cursor.getString(cursor.getColumnIndex(
                        "DOCUMENT_COUNT"));
                String subfolderItemCount = cursor.getString(cursor.getColumnIndex(
                        "SUBFOLDER_COUNT"));
                String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));

                // Only the latitude decides the icon: a missing or empty LATITUDE means untagged,
                // and any other text means tagged.
                iconId = TextUtils.isEmpty(latitude) ? R.drawable.folder_untagged :
                        R.drawable.folder_tagged;

                // Each part adds ", " only when a later part will follow, so no trailing comma is
                // left. Example: subfolders "2", no documents and materials "5" give "2" plus the
                // searched_folders text, ", ", then "5" plus the searched_chemicals text. No space
                // is added between a count and its label, so any spacing must come from the string
                // resources.
                if (!TextUtils.isEmpty(subfolderItemCount)) {
                    detailText = subfolderItemCount + context.getString(R.string.searched_folders);

                    if (!TextUtils.isEmpty(materialItemCount) || !TextUtils.isEmpty(documentItemCount)) {
                        detailText += ", ";
                    }
                }

                if (!TextUtils.isEmpty(documentItemCount)) {
                    detailText += documentItemCount + context.getString(R.string.searched_documents);

                    if (!TextUtils.isEmpty(materialItemCount)) {
                        detailText += ", ";
                    }
                }

                if (!TextUtils.isEmpty(materialItemCount)) {
                    detailText += materialItemCount + context.getString(R.string.searched_chemicals);
                }

                break;
            }

            case material: {
                String hazardRating = cursor.getString(cursor.getColumnIndex("HAZARD_RATING"));
                String cas = cursor.getString(cursor.getColumnIndex("CAS"));
                String hazardRatingValue = null;

                if (hazardRating == null) {
                    iconId = R.drawable.hazard_rating_no_data;
                    hazardRatingValue = context.getString(R.string.no_data);
                } else {

                    // valueOf needs the exact constant name and throws IllegalArgumentException on
                    // anything else. A null rating is handled above and shows the no-data icon.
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
                            // A no-hazard rating is shown as the literal digit, not a string
                            // resource.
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

                detailText = "";
                // The CAS part comes first, and ", " is added only when a hazard label will follow
                // it. With no CAS the line holds just the hazard part.
                if (!TextUtils.isEmpty(cas)) {
                    detailText = context.getString(R.string.cas) + ": " + cas;

                    if (!TextUtils.isEmpty(hazardRatingValue)) {
                        detailText += ", ";
                    }
                }

                if (!TextUtils.isEmpty(hazardRatingValue)) {
                    detailText += context.getString(R.string.hazard) + ": " + hazardRatingValue;
                }

                break;
            }
        }

        // The holder is rebuilt for each bind, so its lazy lookups cache views only within this
        // call.
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.getTitle().setText(name);
        viewHolder.getDetail().setText(detailText);
        viewHolder.getIcon().setImageResource(iconId);
    }

    private class ItemViewHolder {

        View view;
        TextView title = null;
        TextView detail = null;
        ImageView icon = null;

        ItemViewHolder(View view) {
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

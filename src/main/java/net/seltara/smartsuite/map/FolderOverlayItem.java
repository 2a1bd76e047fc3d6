/*
 * Wraps a folder Measurement as a map marker item: label becomes the title, unit the snippet, and
 * maxValue and minValue the latitude and longitude of its GeoPoint, with a separate icon kept for
 * the focused state.
 */
package net.seltara.smartsuite.map;

import android.graphics.drawable.Drawable;

import net.seltara.smartsuite.input.Measurement;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class FolderOverlayItem extends OverlayItem {

    private final Measurement folder;
    private final Drawable icon;

    public FolderOverlayItem(Measurement folder, Drawable icon) {
        super(folder.label, folder.unit, new GeoPoint(folder.maxValue, folder.minValue));
        this.folder = folder;
        this.icon = icon;
    }

    public Measurement getFolder() {
        return folder;
    }

    @Override
    public Drawable getMarker(int state) {
        // Only the focused state gets the folder's own icon; every other state uses the superclass
        // drawable.
        if(state == ITEM_STATE_FOCUSED_MASK) {
            // The test is exact equality with the mask, so a state that combines focus with other
            // bits falls through to the superclass.
            return icon;
        }
        return super.getMarker(state);
    }
}

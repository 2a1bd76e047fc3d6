/*
 * Shows folders that have a stored location as balloon markers on the map and links them to the
 * folder list. loadFolders rebuilds the items from the database and focuses the one matching the
 * passed folder. A tap inside the open balloon starts FoldersListActivity for that folder, and a
 * long press on the map vibrates and asks the activity to show a location dialog for the pressed
 * point.
 */
package net.seltara.smartsuite.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.util.ArrayList;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.activities.FoldersListActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Measurement;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class FoldersOverlay extends MapBalloonOverlay {

    private final FoldersListActivity activity;

    public FoldersOverlay(Drawable pMarkerDrawable, MapView mapView,
                          ResourceProxy resourceProxy, FoldersListActivity activity, Measurement selected) {
        // The item list starts empty and loadFolders fills it.
        super(new ArrayList<OverlayItem>(), pMarkerDrawable, new ItemizedIconOverlay.OnItemGestureListener<FolderOverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, FolderOverlayItem item) {
                return false;
            }

            @Override
            public boolean onItemLongPress(int index, FolderOverlayItem item) {
                return true;
            }
        }, mapView, resourceProxy);
        this.activity = activity;
        // Lets osmdroid draw the focused marker, which gets the focused icon from
        // FolderOverlayItem.getMarker.
        setDrawFocusedItem(true);
    }

    public void loadFolders(Measurement selected) {
            // Clears earlier items so that repeated loads do not duplicate markers.
            removeAllItems();
        Cursor cursor = ChemDatabase.getInstance(activity).getFoldersWithLocation();
        // On an empty cursor isAfterLast is already true, so no markers are added.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Measurement folder = ChemDatabase.getInstance(activity).readFolder(cursor);
            FolderOverlayItem item = new FolderOverlayItem(folder, activity.getResources().getDrawable(R.drawable.marker_selected));
            addFolderOverlay(item);
            if(selected != null) {
                // Folders are matched by startTime; setFocus in MapBalloonOverlay also opens the
                // balloon for the match.
                if(selected.startTime == folder.startTime) {
                    setFocus(item); // select current item/marker
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Rebuilds the overlay's internal item list after all additions.
        populate();
    }

    protected boolean openFolder(int index, FolderOverlayItem item) {
        Intent data = new Intent(activity, FoldersListActivity.class);
        // The activity identifies the folder by its startTime, passed under the folder_id extra.
        data.putExtra("folder_id", item.getFolder().startTime);
        activity.startActivity(data);
        // MapBalloonOverlay.onItemTapped returns false, so this returns false.
        return super.onItemTapped(index, item);
    }

    public boolean addFolderOverlay(FolderOverlayItem item) {
        // Calls super.addItem directly; calling addItem here would loop, because it is overridden to call this
        // method.
        return super.addItem(item);
    }

    @Override
    protected boolean onItemTapped(int index, OverlayItem item) {
        return openFolder(index, (FolderOverlayItem) item);
    }

    @Override
    public boolean addItem(OverlayItem item) {
        // Any item added here must be a FolderOverlayItem, or the cast throws ClassCastException.
        return addFolderOverlay((FolderOverlayItem) item);
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 100 ms as feedback for the long press.
        vibrator.vibrate(100);
        // Converts the touch position in screen pixels to a map coordinate.
        GeoPoint point = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
        activity.showLocationDialog(point, false);
        return super.onLongPress(e, mapView);
    }
}

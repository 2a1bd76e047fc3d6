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

import org.b.c_2;
import org.b.f.b_2;

public class FoldersOverlay extends MapBalloonOverlay {

    private final FoldersListActivity activity;

    public FoldersOverlay(Drawable pMarkerDrawable, b_2 mapView,
                          c_2 resourceProxy, FoldersListActivity activity, Measurement selected) {
        super(new ArrayList<org.b.f.a.e>(), pMarkerDrawable, new org.b.f.a.a_2.b<FolderOverlayItem>() {
            @Override
            public boolean a(int index, FolderOverlayItem item) {
                return false;
            }

            @Override
            public boolean b(int index, FolderOverlayItem item) {
                return true;
            }
        }, mapView, resourceProxy);
        this.activity = activity;
        c(true);
    }

    public void loadFolders(Measurement selected) {
            h();
        // An empty cursor is already after last once moved to first, so no items are added.
        Cursor cursor = ChemDatabase.getInstance(activity).getFoldersWithLocation();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Measurement folder = ChemDatabase.getInstance(activity).readFolder(cursor);
            FolderOverlayItem item = new FolderOverlayItem(folder, activity.getResources().getDrawable(R.drawable.marker_selected));
            addFolderOverlay(item);
            // Selection is matched by startTime and happens after the item is added, so the
            // selected item is already in the overlay.
            if(selected != null) {
                if(selected.startTime == folder.startTime) {
                    a(item); // select current item/marker
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        i();
    }

    protected boolean openFolder(int index, FolderOverlayItem item) {
        Intent data = new Intent(activity, FoldersListActivity.class);
        // startTime is passed as the folder id.
        data.putExtra("folder_id", item.getFolder().startTime);
        activity.startActivity(data);
        // The superclass returns false, so this always returns false.
        return super.onItemTapped(index, item);
    }

    public boolean addFolderOverlay(FolderOverlayItem item) {
        // Calls super.b directly; calling b here would loop, because b is overridden to call this
        // method.
        return super.b(item);
    }

    @Override
    protected boolean onItemTapped(int index, org.b.f.a.e item) {
        return openFolder(index, (FolderOverlayItem) item);
    }

    @Override
    public boolean b(org.b.f.a.e item) {
        // Items that are not a FolderOverlayItem fail the cast.
        return addFolderOverlay((FolderOverlayItem) item);
    }

    @Override
    public boolean a(MotionEvent e, b_2 mapView) {
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Needs the VIBRATE permission; without it, vibrate throws SecurityException.
        vibrator.vibrate(100);
        // Screen coordinates are truncated to whole pixels before conversion.
        org.b.e.c point = (org.b.e.c) mapView.getProjection_2().a((int) e.getX(), (int) e.getY());
        activity.showLocationDialog(point, false);
        return super.a(e, mapView);
    }
}

// Stand-in for the Little Fluffy Location Library (not served by any registry): only the members
// the app calls. Locations come from the platform's LocationManager.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.Serializable;

/**
 * The last known location; lastLocationUpdateTimestamp (the fix's time) stays 0 while none is
 * known.
 */
public class LocationInfo implements Serializable {
    public long lastLocationUpdateTimestamp;
    public float lastLat;
    public float lastLong;
    public int lastAccuracy;

    public LocationInfo(Context context) {
        refresh(context);
    }

    LocationInfo(Location location) {
        set(location);
    }

    /**
     * Takes the newest last known fix of the enabled providers.
     */
    public void refresh(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // without the location permission nothing is known
            }
        }
        if (newest != null) {
            set(newest);
        }
    }

    private void set(Location location) {
        lastLocationUpdateTimestamp = location.getTime();
        lastLat = (float) location.getLatitude();
        lastLong = (float) location.getLongitude();
        lastAccuracy = Math.round(location.getAccuracy());
    }
}

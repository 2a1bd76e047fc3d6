// Stand-in for the Little Fluffy Location Library (not served by any registry): only the members
// the app calls. Locations come from the platform's LocationManager.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Once initialised, broadcasts each new location as a LocationInfo extra to the app's receiver
 * of LOCATION_CHANGED.
 */
public class LocationLibrary {
    public static final String LOCATION_CHANGED = "com.littlefluffytoys.littlefluffylocationlibrary.LOCATION_CHANGED";
    public static final String LOCATION_INFO = "com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo";

    /**
     * Listens to every enabled provider, at most once each updateInterval milliseconds; the other
     * arguments are the real library's tuning and are not needed here.
     */
    public static void initialiseLibrary(final Context context, long updateInterval, int maxAge,
                                         boolean alarmsWhileAsleep, String tag) {
        final Context app = context.getApplicationContext();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent intent = new Intent(LOCATION_CHANGED);
                intent.setPackage(app.getPackageName());
                intent.putExtra(LOCATION_INFO, new LocationInfo(location));
                app.sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestLocationUpdates(provider, updateInterval, 0, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // without the location permission no update comes
            }
        }
    }
}

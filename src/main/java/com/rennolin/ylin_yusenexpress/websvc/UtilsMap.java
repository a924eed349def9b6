package com.rennolin.ylin_yusenexpress.websvc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

/**
 * Listens to the GPS provider for the location services, and keeps whether the driver asked for location updates, under the key StartActivity listens to.
 */
public class UtilsMap {
    static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates).apply();
    }

    /**
     * Starts GPS fixes for the listener when fine location is granted; returns whether it did.
     */
    @SuppressLint("MissingPermission")
    static boolean listen(Context context, LocationListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        locationManager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, listener, Looper.getMainLooper());
        return true;
    }

    static void stopListening(Context context, LocationListener listener) {
        locationManager(context).removeUpdates(listener);
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}

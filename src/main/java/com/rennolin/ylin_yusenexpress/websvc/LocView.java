/*
 * Serves location fixes to bound screens. Clients get the service through LocalBinder, then call
 * requestLocationUpdates to start GPS fixes and record the request in preferences, and
 * removeLocationUpdates to stop. Each fix is saved in SessionManager and sent by local broadcast
 * under ACTION_BROADCAST, with the Location as EXTRA_LOCATION.
 */
package com.rennolin.ylin_yusenexpress.websvc;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Bound by the screens. While updates are requested, each GPS fix is stored in SessionManager and
 * broadcast locally to StartActivity's receiver.
 */
public class LocView extends Service implements LocationListener {
    public static final String ACTION_BROADCAST = "com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast";
    public static final String EXTRA_LOCATION = "com.google.android.gms.location.sample.locationupdatesforegroundservice.location";

    private final IBinder binder = new LocalBinder();

    /**
     * getService returns this instance itself, so it works only for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public LocView getService() {
            return LocView.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void requestLocationUpdates() {
        UtilsMap.setRequestingLocationUpdates(this, true);
        UtilsMap.listen(this, this);
    }

    public void removeLocationUpdates() {
        // Stops the fixes first, then clears the saved flag, the reverse of
        // requestLocationUpdates.
        UtilsMap.stopListening(this, this);
        UtilsMap.setRequestingLocationUpdates(this, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        SessionManager.setLatLng(location.getLatitude(), location.getLongitude());
        Intent intent = new Intent(ACTION_BROADCAST);
        // LocalBroadcastManager delivers only within this app's process, and only to receivers
        // registered for ACTION_BROADCAST.
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Removes the listener but leaves the saved request flag as it was.
        UtilsMap.stopListening(this, this);
        super.onDestroy();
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
}

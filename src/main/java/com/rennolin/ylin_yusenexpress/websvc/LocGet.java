/*
 * Reports the driver's position to the server while the service runs. onCreate registers for GPS
 * fixes through UtilsMap. Each fix is saved to SessionManager and posted with the driver ID,
 * device ID and trip number. onDestroy removes the registration.
 */
package com.rennolin.ylin_yusenexpress.websvc;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;

import com.rennolin.ylin_yusenexpress.Utils.Constats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Started service that outlives the screens: each GPS fix is stored in SessionManager and reported
 * to the server (SetTripGPS) with the driver, device and trip. Stopping it stops the listening.
 */
public class LocGet extends Service implements LocationListener {

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the fine-location permission, UtilsMap.listen registers nothing, and the service
        // runs without fixes.
        UtilsMap.listen(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only: bind requests get no binder.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        SessionManager.setLatLng(location.getLatitude(), location.getLongitude());
        HashMap<String, String> params = new HashMap<>();
        params.put(Constats.KEY_USER_ID, SessionManager.getUserID());
        params.put(Constats.KEY_DEVICE_ID, SessionManager.getDeviceID());
        params.put(Constats.KEY_TripNo, SessionManager.getTripStatus());
        params.put(Constats.KEY_LAT, String.valueOf(location.getLatitude()));
        params.put(Constats.KEY_LNG, String.valueOf(location.getLongitude()));
        // Uses the fix's own time in the device time zone. Locale.US keeps the digits ASCII.
        params.put(Constats.KEY_GPS_DATETIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())));
        // No listener is set, so the server's reply and any error are dropped.
        new WebServiceCall(this).callStringRequest(Constats.url5, 1, params);
    }

    @Override
    public void onDestroy() {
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

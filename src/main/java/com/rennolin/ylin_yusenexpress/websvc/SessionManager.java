package com.rennolin.ylin_yusenexpress.websvc;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rennolin.ylin_yusenexpress.Utils.Constats;

/**
 * The application class: it opens the default preferences once at start, so the session values
 * can be read and written statically from anywhere. They last across restarts.
 */
public class SessionManager extends Application {
    private static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private static String get(String key, String fallback) {
        return prefs.getString(key, fallback);
    }

    private static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String getUserID() {
        return get(Constats.KEY_USER_ID, "");
    }

    public static void setUserID(String driverId) {
        put(Constats.KEY_USER_ID, driverId);
    }

    public static String getDeviceID() {
        return get(Constats.KEY_DEVICE_ID, "");
    }

    public static void setDeviceID(String deviceId) {
        put(Constats.KEY_DEVICE_ID, deviceId);
    }

    /**
     * "0.0" until the first fix, so callers can parse it as a number.
     */
    public static String getLat() {
        return get(Constats.KEY_LAT, "0.0");
    }

    public static String getLng() {
        return get(Constats.KEY_LNG, "0.0");
    }

    public static void setLatLng(double latitude, double longitude) {
        prefs.edit().putString(Constats.KEY_LAT, String.valueOf(latitude))
                .putString(Constats.KEY_LNG, String.valueOf(longitude)).apply();
    }

    /**
     * The trip number that the location rows store; LocGet reports it with each position.
     */
    public static String getTripStatus() {
        return get(Constats.KEY_TripNo, "");
    }

    public static void setTripStatus(String tripNo) {
        put(Constats.KEY_TripNo, tripNo);
    }

    public static void setJobNo(String locationId) {
        put(Constats.KEY_JOB_ID, locationId);
    }
}

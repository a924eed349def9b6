/*
 * Covers StartActivity, the location services LocView and LocGet, and the ConnectionUtils distance
 * and position rules. gps feeds fixes through the shadow LocationManager and idles the main
 * looper. The test then reads SessionManager, the local broadcasts or the server's recorded calls.
 * Location permission is granted per test, and the test without it shows that neither service then
 * stores or reports a fix.
 */
package com.rennolin.ylin_yusenexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.rennolin.ylin_yusenexpress.Main.HomeActivity;
import com.rennolin.ylin_yusenexpress.Utils.ConnectionUtils;
import com.rennolin.ylin_yusenexpress.websvc.LocGet;
import com.rennolin.ylin_yusenexpress.websvc.LocView;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;
import com.rennolin.ylin_yusenexpress.websvc.UtilsMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The start screen, the two location services and the distance rules. */
public class LocationTrackingTest extends TmsTestBase {

    /**
     * Builds a GPS fix with the given coordinates and a fixed time, so fixes differ only in
     * position.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(1700000000000L);
        return location;
    }

    /**
     * Hands the fix to the listeners registered with the shadow LocationManager, then runs the
     * main looper so work they posted has run before the caller checks.
     */
    private void gps(Location location) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startButtonTracksAndOpensHomeStopButtonEndsReporting() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // LocView is created directly and its binder registered with the shadow application, so
        // StartActivity's bindService connects to this instance.
        LocView locView = Robolectric.buildService(LocView.class).create().get();
        // The host's part: it hands LocView's binder to the screen's connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocView.class), locView.onBind(null));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Building StartActivity already starts LocGet, before any tap.
        assertEquals(LocGet.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        start.findViewById(R.id.start).performClick();
        // After the start tap UtilsMap reports that location updates are being requested, and home
        // opens.
        assertTrue(UtilsMap.requestingLocationUpdates(app));
        assertEquals(HomeActivity.class.getName(), nextScreen(start));
        assertTrue(start.isFinishing());
        gps(fix(1.30, 103.80));
        // The stored strings follow Java's double-to-string form: 1.30 reads back as 1.3, and an
        // unset position as 0.0.
        assertEquals("1.3", SessionManager.getLat());
        assertEquals("103.8", SessionManager.getLng());

        // A second StartActivity is built with the flag set; stop must clear it, stop LocGet and
        // finish.
        prefs.edit().putBoolean("pref_previously_started", true).commit();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        again.findViewById(R.id.stop).performClick();
        assertFalse(prefs.getBoolean("pref_previously_started", true));
        assertEquals(LocGet.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void startTappedBeforeTheServiceConnectsStillOpensHome() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // LocView is made unbindable, so the service connection never arrives; the start tap must
        // still open home.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocView.class));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The permission result is handed in directly with a grant of 0 before the tap, in place
        // of the system dialog.
        start.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        start.findViewById(R.id.start).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(start));
    }

    @Test
    public void locViewBroadcastsEachFixUntilRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> received = new ArrayList<>();
        // The receiver is registered before any fix, so each LocView broadcast is collected in
        // order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getParcelableExtra(LocView.EXTRA_LOCATION));
            }
        }, new IntentFilter(LocView.ACTION_BROADCAST));
        LocView locView = Robolectric.buildService(LocView.class).create().get();
        locView.requestLocationUpdates();
        gps(fix(10.77, 106.70));
        assertEquals(1, received.size());
        assertEquals(10.77, received.get(0).getLatitude(), 1e-9);
        // After removal, the second fix is neither broadcast nor stored: the count stays 1 and the
        // stored latitude keeps the first fix.
        locView.removeLocationUpdates();
        assertFalse(UtilsMap.requestingLocationUpdates(app));
        gps(fix(10.80, 106.72));
        assertEquals(1, received.size());
        assertEquals("10.77", SessionManager.getLat());
    }

    @Test
    public void locGetReportsEachFixUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A session and a trip status are set before LocGet starts, and the report is then checked
        // under user D001.
        login("91000001", "pass1");
        SessionManager.setTripStatus("T1002");
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        ServiceController<LocGet> locGet = Robolectric.buildService(LocGet.class).create().startCommand(0, 1);
        gps(fix(1.2745, 103.79));
        // The report reaches the server asynchronously, so the test polls the server's call count.
        waitFor(() -> server.calls("SetTripGPS") == 1);
        assertEquals("1.2745,103.79", server.lastPosition("D001"));
        assertEquals("1.2745", SessionManager.getLat());
        // After destroy, a further fix makes no SetTripGPS call, so the count stays 1.
        locGet.destroy();
        gps(fix(1.30, 103.80));
        assertEquals(1, server.calls("SetTripGPS"));
    }

    @Test
    public void withoutPermissionNoServiceListens() {
        // No permission is granted here, so neither service may register for updates: the latitude
        // stays 0.0 and nothing is reported.
        Robolectric.buildService(LocGet.class).create().startCommand(0, 1);
        Robolectric.buildService(LocView.class).create().get().requestLocationUpdates();
        gps(fix(1.30, 103.80));
        assertEquals("0.0", SessionManager.getLat());
        assertEquals(0, server.calls("SetTripGPS"));
    }

    @Test
    public void deliveryDistanceAndValidLocationRules() {
        // With no stored position, the distance check fails even with a limit of 5.0.
        assertFalse("no stored position", ConnectionUtils.INSTANCE.getDeliveryDist(1.30, 103.80, 5.0));
        SessionManager.setLatLng(1.30, 103.80);
        // From 1.30,103.80, a point 0.01 degree of latitude away (about 1.1 km) passes a limit of
        // 2.0, while one 0.10 degree away (about 11 km) fails it.
        assertTrue(ConnectionUtils.INSTANCE.getDeliveryDist(1.31, 103.80, 2.0));
        assertFalse(ConnectionUtils.INSTANCE.getDeliveryDist(1.40, 103.80, 2.0));
        assertTrue(ConnectionUtils.INSTANCE.isValidLocation(fix(1.30, 103.80)));
        // isValidLocation accepts the first fix, rejects one at -33.86,151.2, and returns false
        // for null instead of throwing.
        assertFalse(ConnectionUtils.INSTANCE.isValidLocation(fix(-33.86, 151.2)));
        assertFalse(ConnectionUtils.INSTANCE.isValidLocation(null));
    }
}

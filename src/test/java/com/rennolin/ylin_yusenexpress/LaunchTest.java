/*
 * Checks where SplashForm and PlayPolicyLocation send the user, without a server. Each test first
 * sets the granted permissions or preference flags it needs, then builds the activity. It then
 * reads the started screen's class name through TmsTestBase.nextScreen and whether the activity is
 * finishing.
 */
package com.rennolin.ylin_yusenexpress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash and location-policy consent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The Robolectric application, used to grant permissions and to reach the default preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds SplashForm and checks that it asked for camera and storage permission and has not
     * started anything yet. It then advances the main looper one second, after which the splash
     * must be finishing, and returns the class name of the screen it started.
     */
    private String splashTarget() {
        SplashForm splash = Robolectric.buildActivity(SplashForm.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertNull(TmsTestBase.nextScreen(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        return TmsTestBase.nextScreen(splash);
    }

    @Test
    public void splashOpensPolicyFirstAndStartOnceStarted() {
        assertEquals(PlayPolicyLocation.class.getName(), splashTarget());
        // Once pref_previously_started is true, the splash opens StartActivity instead of the
        // policy screen; commit makes the flag visible to the next build.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_previously_started", true).commit();
        assertEquals(StartActivity.class.getName(), splashTarget());
    }

    @Test
    public void policyWithBackgroundLocationGoesStraightToLogin() {
        // With background location already granted, the policy screen finishes during setup and
        // opens login without any tap.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PlayPolicyLocation policy = Robolectric.buildActivity(PlayPolicyLocation.class).setup().get();
        assertTrue(policy.isFinishing());
        assertEquals(LogInForm.class.getName(), TmsTestBase.nextScreen(policy));
    }

    @Test
    public void policyTurnOnAsksForMissingPermissionsAndOpensLogin() {
        // Camera and storage are granted up front, so the request below lists only the two
        // location permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayPolicyLocation policy = Robolectric.buildActivity(PlayPolicyLocation.class).setup().get();
        assertNull(TmsTestBase.nextScreen(policy));
        policy.findViewById(R.id.turn_on).performClick();
        String[] asked = shadowOf(policy).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked);
        assertFalse(policy.isFinishing());
        assertNull(TmsTestBase.nextScreen(policy));
        // The result is delivered by hand with both grants equal to 0, the value of
        // PackageManager.PERMISSION_GRANTED; only then does the screen finish and open login.
        policy.onRequestPermissionsResult(PlayPolicyLocation.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, new int[]{0, 0});
        assertTrue(policy.isFinishing());
        assertEquals(LogInForm.class.getName(), TmsTestBase.nextScreen(policy));
    }

    @Test
    public void policyTurnOffReturnsToSplash() {
        PlayPolicyLocation policy = Robolectric.buildActivity(PlayPolicyLocation.class).setup().get();
        // Turning off sends the user back to the splash, not on to login.
        policy.findViewById(R.id.turn_off).performClick();
        assertTrue(policy.isFinishing());
        assertEquals(SplashForm.class.getName(), TmsTestBase.nextScreen(policy));
    }
}

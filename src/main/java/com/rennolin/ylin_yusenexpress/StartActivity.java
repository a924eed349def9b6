/*
 * Entry screen that starts the LocGet service, asks for runtime permissions, and lets the user
 * either continue to HomeActivity or stop tracking. While started, the activity is bound to
 * LocView: the binding is made in onStart and dropped in onStop. mService is filled only by the
 * connection callback, so every call on it first checks for null. onStart also listens for
 * preference changes that drive the buttons' visibility, and onResume/onPause register a local
 * receiver for location broadcasts. onRequestPermissionsResult acts only on the fine-location
 * request code.
 */
package com.rennolin.ylin_yusenexpress;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.rennolin.ylin_yusenexpress.Main.HomeActivity;
import com.rennolin.ylin_yusenexpress.websvc.LocGet;
import com.rennolin.ylin_yusenexpress.websvc.LocView;
import com.rennolin.ylin_yusenexpress.websvc.UtilsMap;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * This is the request code of the batch request in checkAndRequestPermissions.
     * onRequestPermissionsResult never tests for it, so replies to that request trigger no action
     * here.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    ImageView start, stop;

    LocView mService = null;
    private boolean mBound = false;
    private MyReceiver myReceiver;

    private static final String TAG = "resPMain";
    /**
     * This is the request code of the single fine-location request, and the only code
     * onRequestPermissionsResult handles.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;



    /**
     * mService is non-null only between onServiceConnected and onServiceDisconnected. Code that
     * calls it skips the call until the binding made in onStart has connected.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        ImageView mRemoveLocationUpdatesButton;
        ImageView mRequestLocationUpdatesButton;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for LocView's own binder type. The service it returns is where
            // all mService calls go.
            LocView.LocalBinder binder = (LocView.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes every later call site skip its mService call until a new
            // connection arrives.
            mService = null;
            mBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        start = findViewById(R.id.start);
        stop = findViewById(R.id.stop);

        myReceiver = new MyReceiver();

        // If the stored flag says updates are wanted but fine location is missing, a request with
        // code 34 starts here. checkAndRequestPermissions below can then issue a second, broader
        // request with code 1.
        if (UtilsMap.requestingLocationUpdates(this) && !checkPermissions()) {
            requestPermissions();
        }
        Intent intent = new Intent(StartActivity.this, LocGet.class);
        // startService keeps LocGet running apart from this activity. In this class, only the stop
        // button stops it.
        startService(intent);

        checkAndRequestPermissions();





        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns updates on through the bound service once it has connected, then opens
                // HomeActivity and finishes, so Back from home does not come back here.
                if (mService != null) {
                    mService.requestLocationUpdates();
                }

                Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written through the application context's default preferences, which
                // is the same store the rest of the app reads through PreferenceManager.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor spe = sp.edit();
                spe.putBoolean("pref_previously_started", false);
                spe.apply();
                Intent intent = new Intent(StartActivity.this, LocGet.class);
                // LocGet is stopped here, while the binding to LocView is released by onStop once
                // finish takes effect.
                stopService(intent);
                finish();
            }
        });




    }

    /**
     * Collects each of camera, external storage write, fine location and coarse location that is
     * not yet granted, and asks for all of them in one request. It returns true only when none was
     * missing. For example, with camera granted and the other three denied, three permissions go
     * into one request under code 1 and the method returns false.
     */
    private boolean checkAndRequestPermissions() {
        int camera = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.CAMERA);
        int storage = ContextCompat.checkSelfPermission(StartActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int coarseLocation = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ContextCompat.checkSelfPermission(StartActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarseLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                if (mService != null) {
                    // Index 0 is the only entry, because code 34 is used only for the single
                    // fine-location request. Updates start here only if the service has already
                    // connected.
                    mService.requestLocationUpdates();
                }
            } else {
                // Permission denied.
                setButtonsState(false);
                // The snackbar stays until it is dismissed and is anchored to the accept view. Its
                // action opens this app's details screen in system settings, where the permission
                // can be granted by hand.
                Snackbar.make(
                        findViewById(R.id.accept),
                        R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        getApplicationContext().getPackageName(), null);
                                intent.setData(uri);
                                // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own
                                // task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so the button state follows preference
        // changes only while the activity is started.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        ImageView requestUpdatesButton = findViewById(R.id.request_location_updates_button);
        ImageView removeUpdatesButton = findViewById(R.id.remove_location_updates_button);

        requestUpdatesButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without fine-location permission, the click only starts the request. Updates
                // then begin from onRequestPermissionsResult if the permission is granted and the
                // service is bound.
                if (!checkPermissions()) {
                    requestPermissions();
                } else if (mService != null) {
                    mService.requestLocationUpdates();
                }
            }
        });

        removeUpdatesButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.removeLocationUpdates();
                }
            }
        });

        // The stored flag is read once at start. Later changes reach setButtonsState through
        // onSharedPreferenceChanged.
        setButtonsState(UtilsMap.requestingLocationUpdates(this));
        // BIND_AUTO_CREATE creates LocView if it is not running. mService is set later, in the
        // connection callback; mBound already holds so that onStop unbinds.
        mBound = bindService(new Intent(this, LocView.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string must match exactly the one the sender broadcasts. Pairing this with
        // onPause means broadcasts arrive only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver,
                new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Unbinding only when mBound is true avoids calling unbindService on a connection that is
        // not bound, which throws IllegalArgumentException.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }


    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestPermissions() {
        // When the system reports that a rationale should be shown, nothing is requested; only a
        // log line is written. The permission then stays missing until another path asks for it.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(StartActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this exact key, spelled as it stands, updates the buttons. Every other preference
        // change is ignored.
        if (key.equals("requesting_locaction_updates")) {
            setButtonsState(sharedPreferences.getBoolean("requesting_locaction_updates",
                    false));
        }
    }

    /**
     * Both branches end in the same state: the two update buttons are gone and start is visible.
     * The argument therefore does not change what the user sees.
     */
    private void setButtonsState(boolean requestingLocationUpdates) {
        if (requestingLocationUpdates) {
            findViewById(R.id.request_location_updates_button).setVisibility(View.GONE);
            findViewById(R.id.remove_location_updates_button).setVisibility(View.GONE);

            start.setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.request_location_updates_button).setVisibility(View.GONE);
            start.setVisibility(View.VISIBLE);
            findViewById(R.id.remove_location_updates_button).setVisibility(View.GONE);

        }
    }


    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The location arrives as a parcelable extra under this key, so the sender must use
            // the same name.
            Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationupdatesforegroundservice.location");
        }



    }

}

/*
 * Shows the splash screen for a fixed delay while it sets up location and permissions, then routes
 * on a stored flag. onCreate connects a Google API client, reads pref_previously_started and asks
 * for any missing camera and storage permissions. It then posts a delayed jump to StartActivity
 * when the flag is true, or to PlayPolicyLocation otherwise. Once the client connects, onConnected
 * checks whether device location settings meet a high-accuracy request; if they need changing, it
 * shows the system dialog, and onActivityResult reports the user's answer as a toast.
 */
package com.rennolin.ylin_yusenexpress

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.Toast
import android.widget.VideoView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

class SplashForm : Activity() , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Built and connected in onCreate; onConnected and onDestroy rely on it having been
     * initialised there.
     */
    lateinit var mGoogleApiClient: GoogleApiClient
    private var mVideoView: VideoView? = null
    /**
     * Assigned only in onConnected, so it stays uninitialised until the client connects.
     */
    lateinit var mLocationRequest: LocationRequest
    var previouslyStarted: Boolean = false
    /**
     * Assigned only in onConnected; holds the pending settings check whose callback may open the
     * resolution dialog.
     */
    lateinit var result: PendingResult<LocationSettingsResult>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()
        mGoogleApiClient.connect()

        // Defaults to false when the preference has never been written, so a first launch is
        // routed to PlayPolicyLocation.
        previouslyStarted = PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("pref_previously_started", false)

        // Permission dialogs may appear while the timer below runs; the delay does not wait for
        // the user's answer.
        checkAndRequestPermissions()
        // The Handler is created on the main thread here, so the lambda runs on the UI thread
        // after SPLASH_TIME_OUT milliseconds. Both branches call finish(), so the splash does not
        // stay on the back stack.
        Handler().postDelayed({
            if(previouslyStarted) {
                val intent = Intent(this@SplashForm, StartActivity::class.java)
                startActivity(intent)
                finish()
            }
            else{
                val intent = Intent(this@SplashForm, PlayPolicyLocation::class.java)
                startActivity(intent)
                finish()
            }

        }, SPLASH_TIME_OUT.toLong())
    }

    /**
     * Puts only camera and storage into one request, and only those not yet granted. Returns false
     * when a request was sent and true when both are already granted.
     */
    private fun checkAndRequestPermissions(): Boolean {

        val permissionCamera = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )
        val permissionStorage =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        val permissionLocationCoarse = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        val permissionLocationBG = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )

        val listPermissionsNeeded = ArrayList<String>()
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }

        return true
    }

    override fun onConnected(bundle: Bundle?) {
        mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Both intervals are in milliseconds: the normal rate is every 30 s, and updates come no
        // faster than every 5 s.
        mLocationRequest.interval = 30000
        mLocationRequest.fastestInterval = 5000

        val settingsrequestBuilder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)
        settingsrequestBuilder.setAlwaysShow(true)

        // The check runs asynchronously; the callback below fires once Play services has compared
        // the device settings against the request.
        result = LocationServices.SettingsApi
            .checkLocationSettings(mGoogleApiClient, settingsrequestBuilder.build())

        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status


                // Only RESOLUTION_REQUIRED is acted on; every other status code leaves the
                // settings unchanged and shows nothing.
                if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result
                        // in onActivityResult().
                        status.startResolutionForResult(this@SplashForm, REQUEST_LOCATION)

                    } catch (e: IntentSender.SendIntentException) {

                    }

                }
            }
        })

    }

    override fun onDestroy() {
        // Pairs with connect() in onCreate, so the client stays connected for the whole life of
        // the activity.
        mGoogleApiClient.disconnect()
        super.onDestroy()
    }

    override fun onConnectionSuspended(i: Int) {}
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check which request we're responding to
        Log.d("onActivityResult()", Integer.toString(resultCode))
        // Results with other request codes, and any result code other than OK or CANCELED, produce
        // no toast.
        if (requestCode == REQUEST_LOCATION) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Toast.makeText(this, "Location enabled by user!", Toast.LENGTH_LONG).show()
                }
                Activity.RESULT_CANCELED -> {
                    // The user was asked to change settings, but chose not to
                    Toast.makeText(this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }

    }

    companion object {
        /**
         * Delay in milliseconds before the splash routes onward.
         */
        private const val SPLASH_TIME_OUT = 1000
        /**
         * Uses the same value as PlayPolicyLocation's constant; each activity receives only the
         * results of its own requests.
         */
        const val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
        /**
         * Tags the location-settings dialog so its result can be told apart in onActivityResult.
         */
        const val REQUEST_LOCATION = 199
    }
}

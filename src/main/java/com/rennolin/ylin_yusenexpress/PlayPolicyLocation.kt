/*
 * Decides whether the user must be asked about location before logging in. If background location
 * is already granted, it goes straight to LogInForm. Otherwise the turn-on button requests the
 * missing permissions in one batch, and the result callback opens LogInForm. The turn-off button
 * goes back to SplashForm instead. The request code in the companion object links the request to
 * its result.
 */
package com.rennolin.ylin_yusenexpress

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.Button

class PlayPolicyLocation : Activity() {
    var turn_on : Button? = null
    var turn_off : Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_policy_location)

        turn_on = findViewById<Button>(R.id.turn_on)
        turn_off = findViewById<Button>(R.id.turn_off)


        // Checked by its string name; any result other than PERMISSION_GRANTED leaves this screen
        // showing its two buttons.
        val permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION")
        val listPermissionsNeeded = ArrayList<String>()

        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
        {
            val intent = Intent(this, LogInForm::class.java)
            startActivity(intent)
            finish()
        }


        turn_on!!.setOnClickListener{
            // Below API 23 (M) a tap does nothing, because runtime permission dialogs only exist
            // from that level.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                checkAndRequestPermissions()
            }
        }

        turn_off!!.setOnClickListener{
            // SplashForm starts its timer again and routes back here unless its stored
            // pref_previously_started flag reads true.
            val intent = Intent(this, SplashForm::class.java)
            startActivity(intent)
            finish()
        }

    }

    /**
     * Builds the request only from permissions not yet granted. For example, if only camera is
     * granted, the dialog asks for storage, background location and coarse location. Returns false
     * when a request was sent and true when nothing is missing. The user's answer arrives later in
     * onRequestPermissionsResult, not as this return value.
     */
    private fun checkAndRequestPermissions(): Boolean
    {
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
        if (permissionCamera != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (permissionStorage != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (permissionLocationBG != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }

        if (permissionLocationCoarse != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }


        // The results come back under REQUEST_ID_MULTIPLE_PERMISSIONS, and then login is started.
        if (listPermissionsNeeded.isNotEmpty())
        {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any result with this code, granted or denied, moves on to LogInForm; grantResults is not
        // inspected.
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS)
        {
            val intent = Intent(this, LogInForm::class.java)
            startActivity(intent)
            finish()
        }
    }

    companion object {
        /**
         * Must match the code passed to requestPermissions so the result is recognised in
         * onRequestPermissionsResult.
         */
        const val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
    }
}

package com.rennolin.ylin_yusenexpress.JobList

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

/**
 * Hands the stop's "Lat" and "Long" extras to the device's maps app as a navigation intent, then
 * finishes.
 */
class MapNavigationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lat = intent.getDoubleExtra("Lat", 0.0)
        val lng = intent.getDoubleExtra("Long", 0.0)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$lat,$lng")))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No maps app for navigation", Toast.LENGTH_SHORT).show()
        }
        finish()
    }
}

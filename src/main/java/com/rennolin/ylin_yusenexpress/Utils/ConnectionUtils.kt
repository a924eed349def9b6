/*
 * Shared helpers for activities: a network check, a toast, logout, distance and location tests.
 * performLogout resets a stored preference, stops the LocView and LocGet services and returns the
 * user to LogInForm. getDeliveryDist reads the last position held by SessionManager and compares
 * its distance from a customer point, computed by CalculateDistance, against a radius.
 */
package com.rennolin.ylin_yusenexpress.Utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.widget.Toast

import com.rennolin.ylin_yusenexpress.LogInForm
import com.rennolin.ylin_yusenexpress.websvc.LocGet
import com.rennolin.ylin_yusenexpress.websvc.LocView
import com.rennolin.ylin_yusenexpress.websvc.SessionManager

import kotlin.jvm.JvmStatic

object ConnectionUtils {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    fun showToast(activity: Activity?, message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
    @JvmStatic
    fun performLogout(activity: Activity, message: String?) {
        val context: Context = activity
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        // Clears the "pref_previously_started" flag in the default preferences.
        editor.putBoolean("pref_previously_started", false)
        editor.apply()
        editor.commit()

        // Stops both location services so no updates are sent after logout.
        activity.stopService(Intent(context, LocView::class.java))
        activity.stopService(Intent(context, LocGet::class.java))
        val loginIntent = Intent(context, LogInForm::class.java)
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        loginIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(loginIntent)
        // Finishes every activity in this task's affinity, not just the caller.
        activity.finishAffinity()
        activity.finish()
    }
    /**
     * distanceTo gives metres as a Float; dividing by 1000 turns it into kilometres, so 2500 m
     * returns 2.5.
     */
    fun CalculateDistance(custlatitude: Double, custlongitude: Double, currentlatitude : Double, currentlongitude:Double): Double {
        val startPoint = Location("point A")
        startPoint.latitude = custlatitude
        startPoint.longitude =  custlongitude
        val endPoint = Location("point B")
        endPoint.latitude = currentlatitude
        endPoint.longitude = currentlongitude
        val distanceInMeters = startPoint.distanceTo(endPoint)
        return (distanceInMeters / 1000).toDouble()
    }
    /**
     * Both coordinates must be strictly positive; null, zero or negative values all return false.
     */
    fun isValidLocation(location: Location?): Boolean {
        return if (location != null && location.latitude > 0.0 && location.longitude > 0.0) {
            true
        } else {
            false
        }
    }
    /**
     * The radius is compared in kilometres with a strict less-than; at 0.3 km with a radius of 0.5
     * the result is true.
     */
    fun getDeliveryDist(custCompLat : Double, custCompLong: Double, gpsRadius: Double): Boolean {
        val SignLat_double = SessionManager.getLat().toDouble()
        val SignLong_double = SessionManager.getLng().toDouble()
        var withinRadius = false
        var DeliveryDist = 0.0
        // Only the latitude is checked; with no stored position above zero, the result stays
        // false.
        if (SignLat_double > 0) {
            DeliveryDist = CalculateDistance(custCompLat, custCompLong, SignLat_double, SignLong_double)
            if (DeliveryDist < gpsRadius) {
                withinRadius = true
            }
        }
        return withinRadius
    }
}

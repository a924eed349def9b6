/*
 * Holds the web service endpoint addresses used by the driver app and the string key names for
 * values it stores or sends. Each url constant joins one private base path with a DriverLogin
 * action, and all are compile-time const vals, so they can be used in annotations and are inlined
 * at use sites. The remaining constants name an upload directory and a privacy policy page that
 * sits outside the shared base path.
 */
package com.rennolin.ylin_yusenexpress.Utils

object Constats {
        // uat
        private const val common_url = "https://tmsuat.logistics.example/TMS/DriverAPI/API/"

        //GET Login Details
        const val url1 = common_url + "DriverLogin/GetDriverLoginDetail"

        //GET Pending Trips
        const val url2 = common_url + "DriverLogin/PendingTrips"

        //SetTrip Accepted Trips
        const val url3 = common_url + "DriverLogin/SetTripAccepted"

        //GET Accepted Trips
        const val url4 = common_url + "DriverLogin/AcceptedTrips"

        //SetTrip GPS
        const val url5 = common_url + "DriverLogin/SetTripGPS"

        //Get TripList
        const val url6 = common_url + "DriverLogin/GetTripList"

        //SetStatusForTrip
        const val url7 = common_url + "DriverLogin/SetStatusForTrip"

        //SetLocationUpdate
        const val url8 = common_url + "DriverLogin/SetLocationUpdate"

        //GET Accepted Trips For Load Restraint
        const val url9 = common_url + "DriverLogin/AcceptedTripsForLoadRestraint"

        //SetMileOut
        const val ur22 = common_url + "DriverLogin/SetMileOut"

        //SetMileIn
        const val ur23 = common_url + "DriverLogin/SetMileIn"

        //SetTripStatusTable
        const val ur20 = common_url + "DriverLogin/SetTripStatusTable"

        //GET Completed Trips
        const val ur21 = common_url + "DriverLogin/CompletedTrips"

        /**
         * Key strings; a value written under one of these names is found again only by code
         * reading the same string.
         */
        const val KEY_DriverType = "DriverType"
        const val KEY_JOB_ID = "jobid"
        const val KEY_LOGIN_STATUS = "login_status"
        const val KEY_TRIP_STATUS = "trip_status"
        const val KEY_LOGGED_IN = "LoggedIn"
        const val KEY_DEVICE_ID = "DeviceId"
        const val KEY_GPS_DATETIME = "GPSDateTime"
        /**
         * The constant is called USER_ID but the stored name is "DriverId".
         */
        const val KEY_USER_ID = "DriverId"
        const val KEY_LAT = "Latitude"
        const val KEY_LNG = "Longitude"
        /**
         * Unlike most keys here, "TripNo" is capitalised as written, and key lookups are
         * case-sensitive.
         */
        const val KEY_TripNo = "TripNo"
        const val KEY_LOCATION_ID = "location_id"
        const val KEY_MOBILE_NO = "mobile"
        const val KEY_LOC = "location"
        const val KEY_driver_availability = "driver_availability"
        const val KEY_driver_Arrivel_status = "driver_Arrivel_status"

        /**
         * A directory name that contains spaces.
         */
        const val IMAGE_DIRECTORY_NAME = "Android File Upload"
        /**
         * Not built from common_url, so changing the API base does not move this page.
         */
        const val PRIVACY_POLICY_URL = "https://tms.logistics.example/Privacy/"
}

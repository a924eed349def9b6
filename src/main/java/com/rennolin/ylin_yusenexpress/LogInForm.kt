/*
 * Login screen. A tap on the button checks that both fields are filled and a network is up, then
 * performLoginSvc posts the mobile number, password and the device's Android ID to the login
 * service. onTaskSuccess runs on the main thread with the reply. Result 1 saves the driver and
 * device IDs in SessionManager and the driver's profile in the default preferences, then replaces
 * this screen with StartActivity. Network and HTTP failures arrive in onTaskError and are shown as
 * a toast.
 */
package com.rennolin.ylin_yusenexpress

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText

import com.rennolin.ylin_yusenexpress.Utils.ConnectionUtils
import com.rennolin.ylin_yusenexpress.Utils.Constats
import com.rennolin.ylin_yusenexpress.websvc.SessionManager
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener

import org.json.JSONObject

/**
 * Logs the driver in with mobile number and password. On result 1 the session is stored and
 * StartActivity opens; any other result keeps the form.
 */
class LogInForm : Activity(), WebServiceListener {

    var mobile: EditText? = null
    var password: EditText? = null
    var login: Button? = null
    var deviceId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clearing the translucent-status flag and adding the draws-system-bar-backgrounds flag
        // are both needed for statusBarColor to take effect.
        setStatusBarColor()// Status Bar Color
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        mobile = findViewById<EditText>(R.id.mobile)
        password = findViewById<EditText>(R.id.password)
        login = findViewById<Button>(R.id.login)

        findViewById<View>(R.id.forgot_password).setOnClickListener {
            startActivity(Intent(this@LogInForm, ForgotForm::class.java))
        }

        login!!.setOnClickListener {
            // Trimming with it <= ' ' drops spaces and control characters at both ends, so a blank
            // entry counts as empty. The password is compared untrimmed, so one made only of
            // spaces passes.
            if (mobile!!.text.toString().trim { it <= ' ' } == "") {
                mobile!!.error = "Enter mobile number"
            } else if (password!!.text.toString() == "") {
                password!!.error = "Enter password"
            } else if (!ConnectionUtils.isNetworkAvailable(this)) {
                ConnectionUtils.showToast(this, "No network connection")
            } else {
                performLoginSvc()
            }
        }
    }

    private fun performLoginSvc() {
        // Read at submit time and kept in deviceId, so onTaskSuccess saves the same value that was
        // sent. A null from Settings becomes empty.
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val params = HashMap<String, String>()
        params[Constats.KEY_MOBILE_NO] = mobile!!.text.toString().trim { it <= ' ' }
        params["password"] = password!!.text.toString()
        params["deviceid"] = deviceId
        val webSC = WebServiceCall(this)
        webSC.setWebServiceListener(this)
        webSC.callStringRequest(Constats.url1, 1, params)
    }

    override fun onTaskSuccess(url: String, response: String) {
        try {
            val obj = JSONObject(response)
            if (obj.getInt("result") == 1) {
                // Both IDs are saved before the profile keys are read. A reply missing DriverType,
                // DriverName or Email still stores them, then throws into the catch below without
                // opening StartActivity.
                SessionManager.setUserID(obj.getString("DriverId"))
                SessionManager.setDeviceID(deviceId)
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(Constats.KEY_DriverType, obj.getString("DriverType"))
                    .putString("username", obj.getString("DriverName"))
                    .putString("email", obj.getString("Email"))
                    .putBoolean("pref_previously_started", true)
                    .apply()
                startActivity(Intent(this, StartActivity::class.java))
                // finish removes the login screen, so Back from StartActivity does not return
                // here.
                finish()
            } else {
                ConnectionUtils.showToast(this, "Login refused: check the mobile number and password")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTaskError(url: String, error: String) {
        // error is the exception text from WebServiceCall, for example "java.io.IOException: HTTP
        // 500".
        ConnectionUtils.showToast(this, error)
    }

    /** Setting Status Bar Color  */
    fun setStatusBarColor() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
    }
}

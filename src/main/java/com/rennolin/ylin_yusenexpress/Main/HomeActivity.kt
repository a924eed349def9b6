/*
 * Main screen shown after login: it applies the stored language, keeps the display awake, starts
 * the LocGet service, and builds a navigation drawer whose entries depend on the stored
 * "DriverType". Drawer clicks go through selectItemFragment, which writes "ListTitle" and
 * "ListPosition" to the default SharedPreferences and then swaps a fragment into
 * main_fragment_container, or logs out. The options menu opens a language dialog, which saves
 * "LANG" and recreates the activity so onCreate runs again with the new locale, or an SOS dialog
 * that posts the stored position. SharedPreferences is the only state shared between these steps
 * and the next onCreate.
 */
package com.rennolin.ylin_yusenexpress.Main

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Spinner
import android.widget.TextView

import com.rennolin.ylin_yusenexpress.Adapter.MenuAdapter
import com.rennolin.ylin_yusenexpress.Fragment.AcceptedFragment
import com.rennolin.ylin_yusenexpress.Fragment.CompletedFragment
import com.rennolin.ylin_yusenexpress.Fragment.DefaultFragment
import com.rennolin.ylin_yusenexpress.Fragment.PendingFragment
import com.rennolin.ylin_yusenexpress.LogInForm
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.Utils.Constats
import com.rennolin.ylin_yusenexpress.database.DBHelper
import com.rennolin.ylin_yusenexpress.websvc.LocGet
import com.rennolin.ylin_yusenexpress.websvc.LocView
import com.rennolin.ylin_yusenexpress.websvc.SessionManager
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall

import java.util.Locale

class HomeActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null
    var Drawer: DrawerLayout? = null
    var mRecyclerView: RecyclerView? = null
    var mAdapter: MenuAdapter? = null
    var mLayoutManager: RecyclerView.LayoutManager? = null
    var mDrawerToggle: ActionBarDrawerToggle? = null
    var tvPrivacyPolicy: TextView? = null
    var mydb:DBHelper? = null
    /**
     * Drawer icon resources, handed to MenuAdapter together with TITLES; there are eight here
     * while TITLES holds three or five entries.
     */
    var ICONS: IntArray = intArrayOf(R.drawable.xhdpi_action_01, R.drawable.xhdpi_action_02, R.drawable.xhdpi_action_03, R.drawable.xhdpi_action_04, R.drawable.xhdpi_action_05, R.drawable.xhdpi_action_06, R.drawable.xhdpi_action_07, R.drawable.xhdpi_action_08)

    /**
     * Both NAME and EMAIL are filled from preferences in onCreate before the adapter is built, so
     * the adapter receives the stored values, or "" if none are saved.
     */
    var NAME: String? = ""
    var EMAIL: String? = ""
    var PROFILE = R.drawable.profile3
    var TITLES: Array<String>? = null

    /**
     * The suppressions cover the fixed orientation set below and the screen flags, which carry no
     * timeout.
     */
    @SuppressLint("SourceLockedOrientationActivity", "WakelockTimeout")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val config = baseContext.resources.configuration
        mydb = DBHelper(this)
        // The screen stays on while this activity is visible, and the window can show over the
        // lock screen and switch the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        // This runs on every onCreate, including each recreate after a language change; on
        // Android, starting a service that is already running only delivers another start request
        // to it.
        startService(Intent(this, LocGet::class.java))
        NAME = prefs.getString("username", "")
        EMAIL = prefs.getString("email", "")
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        val lang = prefs.getString("LANG", "")
        // The locale changes only when a language is stored and differs from the current one. For
        // example, a stored "en" on a device set to "vi" switches to English, while an empty value
        // leaves the device locale alone. This must happen before TITLES and setContentView
        // resolve strings.
        if ("" != lang && !config.locale.language.equals(lang)) {
            val locale = Locale(lang)
            Locale.setDefault(locale)
            config.locale = locale
            baseContext.resources.updateConfiguration(
                config,
                baseContext.resources.displayMetrics
            )
        }

        // A DriverType of exactly "2" gets three drawer titles. Any other value, including a
        // missing one read as "", gets five.
        TITLES = if (prefs.getString("DriverType", "") == "2")
        {
            arrayOf(
                resources.getString(R.string.dashboard),
                resources.getString(R.string.load_restraint_job),
                resources.getString(R.string.logout)
            )
        } else
        {
            arrayOf(
                resources.getString(R.string.dashboard),
                resources.getString(R.string.pending_job),
                resources.getString(R.string.accepted_job),
                resources.getString(R.string.completed_job),
                resources.getString(R.string.logout)
            )
        }

        setContentView(R.layout.activity_main)

        toolbar = findViewById<Toolbar>(R.id.tool_bar)

        setSupportActionBar(toolbar)

        mRecyclerView = findViewById<RecyclerView>(R.id.RecyclerView)
        tvPrivacyPolicy = findViewById<TextView>(R.id.tvPrivacyPolicy)
        mRecyclerView!!.setHasFixedSize(true)
        mAdapter = MenuAdapter(this, TITLES, ICONS, NAME, EMAIL, PROFILE)
        mRecyclerView?.adapter = mAdapter
        mLayoutManager = LinearLayoutManager(this)
        mRecyclerView!!.layoutManager = mLayoutManager
        Drawer = findViewById<DrawerLayout>(R.id.DrawerLayout)
        // The overrides only call super, so the toggle behaves as the default drawer toggle.
        mDrawerToggle = object : ActionBarDrawerToggle(
            this@HomeActivity,
            Drawer,
            toolbar,
            R.string.app_name, R.string.app_name) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }
        }

        Drawer!!.setDrawerListener(mDrawerToggle)

        // syncState aligns the toolbar indicator with the drawer's current open or closed state.
        mDrawerToggle!!.syncState()

        // Each drawer click passes the adapter position straight to selectItemFragment, which maps
        // positions on its own.
        mAdapter!!.setOnItemClickLister(object : MenuAdapter.OnItemSelecteListener {
            override fun onItemSelected(v: View, position: Int) {
                selectItemFragment(position)
            }
        })

        // Set the default fragment
        supportFragmentManager.
        beginTransaction().
        replace(R.id.main_fragment_container,
            DefaultFragment()
        ).commit()
        // The privacy link opens in whatever app handles ACTION_VIEW for the URI.
        tvPrivacyPolicy!!.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v :View)
            {
                val browserIntent =  Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse("https://privacy.shipping-portal.example/Privacy/")
                startActivity(browserIntent)
            }
        })
    }

    /**
     * DriverType is read again from preferences here instead of relying on TITLES. The switch
     * treats position n as TITLES[n-1] and sends 0 to the dashboard as well. For a type "2"
     * driver, position 2 is the load restraint list and 3 is logout. For other drivers, 2, 3 and 4
     * are pending, accepted and completed, and 5 is logout.
     */
    private fun selectItemFragment(position: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        if (prefs.getString("DriverType", "") == "2")
        {
            when (position) {
                1, 0 -> {
                    // Create DefaultFragment
                    val fragment = DefaultFragment()
                    supportFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.main_fragment_container,
                            fragment).commit()
                }

                // "ListTitle" and "ListPosition" are saved before the fragment is created, so they
                // are already in preferences when the fragment starts. The load restraint list
                // uses "3", while the other list codes are pending "1", accepted "2" and completed
                // "4".
                2 -> {
                    editor.putString("ListTitle", resources.getString(R.string.load_restraint_job))
                    editor.putString("ListPosition", "3")
                    editor.apply()
                    // Load restraint jobs are shown in the DefaultFragment
                    val fragment = DefaultFragment()
                    supportFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.main_fragment_container,
                            fragment).commit()
                }

                // Logout resets "pref_previously_started", stops both location services, opens
                // LogInForm and finishes this activity. commit() writes synchronously, so the flag
                // is stored before the login screen starts.
                3 -> {
                    editor.putBoolean("pref_previously_started", false)
                    editor.apply()
                    editor.commit()
                    stopService(Intent(this, LocView::class.java))
                    stopService(Intent(this, LocGet::class.java))
                    startActivity(Intent(this, LogInForm::class.java))

                    finish()
                    supportActionBar!!.title = resources.getString(R.string.dashboard)
                }
                else -> {
                    supportActionBar!!.title = resources.getString(R.string.dashboard)
                }
            }
        }
        else
        {
            // In this branch each list entry stores its own title and code, then shows a matching
            // fragment.
            when (position) {
                2 -> {
                    editor.putString("ListTitle", resources.getString(R.string.pending_job))
                    editor.putString("ListPosition", "1")
                    editor.apply()
                    // Create PendingFragment
                    val fragment = PendingFragment()
                    supportFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.main_fragment_container,
                            fragment).commit()
                }

                3 -> {
                    editor.putString("ListTitle", resources.getString(R.string.accepted_job))
                    editor.putString("ListPosition", "2")
                    editor.apply()
                    // Create AcceptedFragment
                    val fragment = AcceptedFragment()
                    supportFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.main_fragment_container,
                            fragment).commit()
                }
                4 -> {
                    editor.putString("ListTitle", resources.getString(R.string.completed_job))
                    editor.putString("ListPosition", "4")
                    editor.apply()
                    // Create CompletedFragment
                    val fragment = CompletedFragment()
                    supportFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.main_fragment_container,
                            fragment).commit()
                }
                // Logout for non-type-"2" drivers mirrors the type "2" branch.
                5 -> {
                    editor.putBoolean("pref_previously_started", false)
                    editor.apply()
                    editor.commit()
                    stopService(Intent(this, LocView::class.java))
                    stopService(Intent(this, LocGet::class.java))
                    startActivity(Intent(this, LogInForm::class.java))

                    finish()
                    supportActionBar!!.title = resources.getString(R.string.dashboard)
                }
                1, 0 -> {
                    // Create DefaultFragment
                    val fragment = DefaultFragment()
                    supportFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.main_fragment_container,
                            fragment).commit()
                }
                else -> supportActionBar!!.title = resources.getString(R.string.dashboard)
            }
        }

        // This runs after every branch, including logout after finish(), so the drawer is closed
        // whatever was chosen.
        Drawer!!.closeDrawers()
    }
    /**
     * This override adds nothing beyond the default behaviour.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_navigation, menu)
        return true
    }

    /**
     * Only the language and SOS items are handled here; any other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_change_language ->{
                showChangeLangDialog()
                true
            }
            R.id.sos -> {
                showsosDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The spinner position picks the language code: 0 gives "vi", 1 gives "en", and any other
     * index also falls back to "vi". Each choice is saved with commit(), which is synchronous, so
     * "LANG" is stored before setLangRecreate rebuilds the activity and onCreate reads it again.
     */
    fun showChangeLangDialog() {
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this@HomeActivity)
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.language_dialog, null)
        dialogBuilder.setView(dialogView)
        val spinner1: Spinner = dialogView.findViewById<Spinner>(R.id.spinner1)
        dialogBuilder.setTitle("Change Language")
        dialogBuilder.setPositiveButton("Change", DialogInterface.OnClickListener {
                dialog, id ->
            when(spinner1.selectedItemPosition)
            {
                0->{
                    PreferenceManager.getDefaultSharedPreferences(
                        this.applicationContext
                    ).edit()
                        .putString("LANG", "vi").commit()
                    setLangRecreate("vi")
                }
                1->{
                    PreferenceManager.getDefaultSharedPreferences(
                        this.applicationContext
                    ).edit()
                        .putString("LANG", "en").commit()
                    setLangRecreate("en")
                }
                else-> {
                    PreferenceManager.getDefaultSharedPreferences(
                        this.applicationContext
                    ).edit()
                        .putString("LANG", "vi").commit()
                    setLangRecreate("vi")
                }
            }

        })
        // Cancel dismisses the dialog without changing preferences.
        dialogBuilder.setNegativeButton("Cancel") { dialog, id ->  }
        val alert: AlertDialog = dialogBuilder.create()
        alert.show()
    }

    /**
     * On confirm posts the driver's stored position with the status "SOS"; cancel sends nothing.
     */
    fun showsosDialog()
    {
        // The parameters are read from SessionManager when Send is tapped, so the latitude and
        // longitude are whatever values it held at that moment, not a fresh fix.
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this@HomeActivity)
        dialogBuilder.setTitle("SOS")
        dialogBuilder.setMessage("Send an SOS with your current position?")
        dialogBuilder.setPositiveButton("Send") { dialog, id ->
            val params = HashMap<String, String>()
            params[Constats.KEY_USER_ID] = SessionManager.getUserID()
            params[Constats.KEY_DEVICE_ID] = SessionManager.getDeviceID()
            params[Constats.KEY_LAT] = SessionManager.getLat()
            params[Constats.KEY_LNG] = SessionManager.getLng()
            params[Constats.KEY_driver_Arrivel_status] = "SOS"
            // A new WebServiceCall bound to this activity sends the map to Constats.ur20. Nothing
            // here waits for or checks the response.
            WebServiceCall(this).callStringRequest(Constats.ur20, 1, params)
        }
        dialogBuilder.setNegativeButton("Cancel") { dialog, id ->  }
        val alert: AlertDialog = dialogBuilder.create()
        alert.show()
    }
    /**
     * The new locale is set as the JVM default and pushed into the base resources configuration.
     * recreate() then destroys and rebuilds the activity, so onCreate resolves every string and
     * the drawer titles in that language. Because the configuration already matches "LANG" by
     * then, the locale check in onCreate finds nothing to change.
     */
    fun setLangRecreate(langval: String) {
        val config = baseContext.resources.configuration
        val locale = Locale(langval)
        Locale.setDefault(locale)
        config.locale = locale
        baseContext.resources.updateConfiguration(
            config,
            baseContext.resources.displayMetrics
        )
        recreate()
    }
    /**
     * Fragment entries are popped first. The transactions in this class never call addToBackStack,
     * so a drawer selection alone leaves the stack empty and Back goes to the default handling.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}

/*
 * Collects an e-mail address and rejects a blank one with an inline error on the field. Otherwise
 * it shows a confirmation toast and replaces itself with LogInForm. The click listener reads the
 * field looked up in onCreate, so both lookups must finish before any click can happen.
 */
package com.rennolin.ylin_yusenexpress

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

class ForgotForm : Activity() {

    var forgot_submit: Button? = null
    var email: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the window flags are already in place
        // when the content is first drawn.
        setStatusBarColor()// Status Bar Color
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot)

        /** Submit Button  */
        forgot_submit = findViewById<Button>(R.id.forgot_submit)

        email = findViewById<EditText>(R.id.username_email)

        forgot_submit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                //  Edit Text Check
                if (email!!.text.toString().trim({ it <= ' ' }) == "") {
                    email!!.error = "Invalid Email"
                } else {

                    email!!.error = null

                    Toast.makeText(applicationContext, "Instructions has been sent to your e-mail address.", Toast.LENGTH_SHORT).show()

                    val intent = Intent(this@ForgotForm, LogInForm::class.java)
                    startActivity(intent)
                    // finish() removes this screen from the back stack, so pressing Back from
                    // LogInForm does not return here.
                    finish()
                }
            }
        })
    }

    /** Setting Status Bar Color  */
    fun setStatusBarColor() {
        // Both branches set the same flags, but only API levels above 19 also apply the colour
        // from colorPrimaryDark.
        if (Build.VERSION.SDK_INT > 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}

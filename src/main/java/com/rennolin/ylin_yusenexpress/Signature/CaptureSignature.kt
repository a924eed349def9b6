/*
 * An activity that collects a signature image and a name and returns them to the activity that
 * started it. On creation it shows the trip status with a timestamp and restores a signature
 * stored earlier in default shared preferences under "image_data1". It also empties a scratch
 * directory on external storage and picks a unique PNG path in app-private storage. The sign
 * button launches a second activity whose returned bytes are scaled, Base64-encoded and stored
 * under that same key. Done renders the content layout into a bitmap, writes it to the PNG path
 * and returns a scaled Base64 copy with the name; Cancel returns only a cancel status.
 */
package com.rennolin.ylin_yusenexpress.Signature

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.rennolin.ylin_yusenexpress.Adapter.SignatureAdapter
import com.rennolin.ylin_yusenexpress.R
import com.rennolin.ylin_yusenexpress.websvc.SessionManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CaptureSignature : Activity() {
    var count = 1
    var mContent: RelativeLayout? = null
    var linearLayout_final2: LinearLayout? = null
    var linearLayout_final: LinearLayout? = null
    /**
     * Built in onCreate; its save() renders whichever view it is given, which on Done is mContent,
     * into mBitmap.
     */
    var mSignature: signature? = null
    var mGetSign: Button? = null
    var mCancel: Button? = null
    var current: String? = null
    /**
     * Created by signature.save on the first Done at mContent's size and reused after that; the
     * Done handler reads it right after save().
     */
    var mBitmap: Bitmap? = null
    var mView: View? = null
    /**
     * PNG target inside the app-private directory, not tempDir, so makedirs never deletes it.
     */
    var mypath: File? = null
    var b1: Button? = null
    var b2: Button? = null
    var b3: Button? = null
    var b4: Button? = null
    var signImage1: ImageView? = null
    var jobID: String? = null
    private var yourName: EditText? = null
    var prefs: SharedPreferences? = null
    var userProfileString: String? = null
    private var uniqueId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // hide soft keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.signature)
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        linearLayout_final2 = findViewById<LinearLayout>(R.id.linearLayout_final2)
        linearLayout_final = findViewById<LinearLayout>(R.id.linearLayout_final)
        // Hyphens replace colons in the time, giving text such as "status -- yyyy-MM-dd HH-mm-ss"
        // in the label.
        val date1 = SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(Date())
        val statusCode = SessionManager.getTripStatus()
        val label_date = findViewById<TextView>(R.id.textView23)
        label_date.text = statusCode + " -- " + date1
        b1 = findViewById<Button>(R.id.getSign1)
        signImage1 = findViewById<ImageView>(R.id.imageView1)
        // onButtonClick1 is a property initialized during construction, so it already exists here
        // even though it is declared lower in the class.
        b1!!.setOnClickListener(onButtonClick1)
        val context: Context = this
        // A signature stored by onActivityResult in an earlier run is decoded from Base64 and
        // shown again; an empty string means nothing was stored.
        val old_image_data = PreferenceManager.getDefaultSharedPreferences(context).getString("image_data1", "")
        if (!old_image_data.equals("", ignoreCase = true)) {
            val encodeByte = Base64.decode(old_image_data, Base64.DEFAULT)
            val bitmap2 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.size)
            signImage1!!.setImageBitmap(bitmap2)
        }

        // tempDir is set before prepareDirectory runs because makedirs reads it.
        tempDir = Environment.getExternalStorageDirectory().toString() + "/" + resources.getString(R.string.external_dir) + "/"
        // getDir returns the named app-private directory and creates it if it is missing.
        val directory = ContextWrapper(applicationContext).getDir(resources.getString(R.string.external_dir), Context.MODE_PRIVATE)
        prepareDirectory()
        // Joins the yyyymmdd number, the time number and a random double, e.g.
        // "..._140709_0.4187...", so repeated opens within one second still get distinct file
        // names.
        uniqueId = todaysDate + "_" + currentTime + "_" + Math.random()
        current = "$uniqueId.png"
        mypath = File(directory, current)
        mContent = findViewById<RelativeLayout>(R.id.linearLayout1)
        mSignature = signature(context, null)
        mSignature!!.setBackgroundColor(Color.WHITE)
        mGetSign = findViewById<Button>(R.id.getsign)
        mCancel = findViewById<Button>(R.id.cancel)
        mView = mContent

        yourName = findViewById<EditText>(R.id.yourName)
        // The name is prefilled, so the empty-name check only fails if the user clears the field.
        yourName!!.setText("DC")
        mGetSign!!.setOnClickListener {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Both layouts are hidden and the cursor turned off before mContent is rendered into
            // mBitmap.
            linearLayout_final!!.visibility = View.GONE
            linearLayout_final2!!.visibility = View.GONE
            yourName!!.isCursorVisible = false
            // captureSignature returns true when validation fails, so the signature is saved and
            // returned only on false.
            if (!captureSignature()) {
                mView!!.isDrawingCacheEnabled = true
                mSignature!!.save(mView)
                val baos = ByteArrayOutputStream()
                // The bitmap is stretched to exactly 960 by 960 whatever its aspect ratio; because
                // PNG is lossless, the quality value 50 has no effect.
                val scaled = Bitmap.createScaledBitmap(mBitmap!!, 960, 960, false)
                scaled.compress(Bitmap.CompressFormat.PNG, 50, baos)
                val byteImage = baos.toByteArray()
                val imageFile = Base64.encodeToString(byteImage, Base64.DEFAULT)
                val data = Bundle()
                // The result carries the fixed status "6", the Base64 image and the trimmed name.
                data.putString("Status", "6")
                data.putString("ImageFile", imageFile)
                data.putString("PODname", yourName!!.text.toString().trim { it <= ' ' })
                val resultIntent = Intent()
                resultIntent.putExtras(data)
                // Both Done and Cancel return RESULT_OK; the caller tells them apart by the
                // "Status" or "status" extra.
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
        mCancel!!.setOnClickListener {
            Log.v("log_tag", "Panel Canceled")
            val data = Bundle()
            // The key here is lowercase "status", unlike the "Status" key that Done sets.
            data.putString("status", "cancel")
            val resultIntent = Intent()
            resultIntent.putExtras(data)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 1 with a non-null Intent is handled; the request code is not checked.
        if (resultCode == 1 && data != null) {
            val byteArray = data.getByteArrayExtra("signature_cust")
            var in_image: Bitmap? = null
            if (byteArray != null) {
                in_image = BitmapFactory.decodeByteArray(data.getByteArrayExtra("signature_cust"), 0, byteArray.size)
            }
            // If the "signature_cust" extra is missing, the image view is cleared and an empty
            // string is stored below, which onCreate treats as no saved image.
            signImage1!!.setImageBitmap(in_image)
            val baos = ByteArrayOutputStream()
            var scaled: Bitmap? = null
            if (in_image != null) {
                scaled = Bitmap.createScaledBitmap(in_image, 960, 960, false)
            }
            scaled?.compress(Bitmap.CompressFormat.PNG, 50, baos)
            val byteImage = baos.toByteArray()
            val imageFile = Base64.encodeToString(byteImage, Base64.DEFAULT)
            val pref = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = pref.edit()
            // This is the same key onCreate reads back, so the image survives a restart of the
            // activity.
            editor.putString("image_data1", imageFile)
            editor.apply()
        }
    }

    /**
     * Declared as an inner class because save() and onTouchEvent use the activity's mBitmap,
     * mContent, mypath and mGetSign.
     */
    inner class signature(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
        // Used to preserve the most recently seen location of a
        // touch event.
        private var lastTouchX = 0f
        private var lastTouchY = 0f

        // Used for drawing a set of line segments that represent a
        // signature.
        private val paint = Paint()
        private val path = Path()

        // Bounding box of the area changed since the last touch event.
        private val dirtyRect = RectF()

        // Width of the stroke used to draw the signature.
        private val STROKE_WIDTH = 5.0f

        // Helper variable that's equal to half of the stroke width.
        private val HALF_STROKE_WIDTH = STROKE_WIDTH / 2

        fun save(v: View?) {
            if (mBitmap == null) {
                // Allocated once, from mContent's current size; a later size change does not
                // resize it.
                mBitmap = Bitmap.createBitmap(mContent!!.width, mContent!!.height, Bitmap.Config.ARGB_8888)
            }
            val canvas = Canvas(mBitmap!!)
            // mContent is laid out at its layout-param size before it is drawn onto the canvas.
            mContent!!.layout(0, 0, mContent!!.layoutParams.width, mContent!!.layoutParams.height)
            try {
                // Output the file
                val mFileOutStream = FileOutputStream(mypath)
                v!!.draw(canvas)
                // Write the bitmap to the file as .png
                mBitmap!!.compress(Bitmap.CompressFormat.PNG, 90, mFileOutStream)
                mFileOutStream.flush()
                mFileOutStream.close()
            } catch (e: Exception) {
                // Any failure, including failure to open mypath, is only logged, and the Done
                // handler still goes on to read mBitmap.
                Log.v("log_tag", e.toString())
            }
        }

        fun clear() {
            path.reset()
            // Repaints the entire view.
            invalidate()
        }

        init {
            paint.isAntiAlias = true
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeWidth = STROKE_WIDTH
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val eventX = event.x
            val eventY = event.y
            // Any touch, even one that is ignored below, enables the Done button.
            mGetSign!!.isEnabled = true
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    path.moveTo(eventX, eventY)
                    lastTouchX = eventX
                    lastTouchY = eventY
                    // Returning true for ACTION_DOWN is what makes the view receive the MOVE and
                    // UP events of the same stroke.
                    return true
                }

                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                    // The dirty rect is reset to span the previous touch point and the new one.
                    resetDirtyRect(eventX, eventY)
                    val historySize = event.historySize
                    var i = 0
                    // MOVE events batch intermediate samples, and replaying each one keeps fast
                    // strokes from being drawn as straight chords.
                    while (i < historySize) {
                        val historicalX = event.getHistoricalX(i)
                        val historicalY = event.getHistoricalY(i)
                        expandDirtyRect(historicalX, historicalY)
                        path.lineTo(historicalX, historicalY)
                        i++
                    }

                    // After replaying history, connect the line to the touch point.
                    path.lineTo(eventX, eventY)
                }

                else -> {
                    debug("Ignored touch event: $event")
                    // Returning false skips the partial invalidate and leaves lastTouchX and
                    // lastTouchY unchanged.
                    return false
                }
            }
            // Example: a last touch at (10,20) and an event at (30,5) give a rect of 10..30 by
            // 5..20, and padding it by 2.5 and truncating gives (7,2,32,22).
            invalidate(
                    (dirtyRect.left - HALF_STROKE_WIDTH).toInt(),
                    (dirtyRect.top - HALF_STROKE_WIDTH).toInt(),
                    (dirtyRect.right + HALF_STROKE_WIDTH).toInt(),
                    (dirtyRect.bottom + HALF_STROKE_WIDTH).toInt())
            // Saved so that the next MOVE resets the dirty rect starting from this point.
            lastTouchX = eventX
            lastTouchY = eventY
            return true
        }

        private fun debug(string: String?) {
        }

        private fun expandDirtyRect(historicalX: Float, historicalY: Float) {
            // The else-if is sufficient because the rect always starts with left <= right and top
            // <= bottom, so a point cannot lie beyond both edges.
            if (historicalX < dirtyRect.left) {
                dirtyRect.left = historicalX
            } else if (historicalX > dirtyRect.right) {
                dirtyRect.right = historicalX
            }
            if (historicalY < dirtyRect.top) {
                dirtyRect.top = historicalY
            } else if (historicalY > dirtyRect.bottom) {
                dirtyRect.bottom = historicalY
            }
        }

        private fun resetDirtyRect(eventX: Float, eventY: Float) {
            // The lastTouchX and lastTouchY were set when the ACTION_DOWN
            // motion event occurred.
            dirtyRect.left = Math.min(lastTouchX, eventX)
            dirtyRect.right = Math.max(lastTouchX, eventX)
            dirtyRect.top = Math.min(lastTouchY, eventY)
            dirtyRect.bottom = Math.max(lastTouchY, eventY)
        }
    }

    override fun onDestroy() {
        Log.w("GetSignature", "onDestory")
        super.onDestroy()
    }

    // Called upon tap on SignButton
    var onButtonClick1: View.OnClickListener = View.OnClickListener {
        val mBundle = Bundle()
        mBundle.putInt("Sign_position", 1)
        val intent = Intent(this@CaptureSignature, Signature::class.java)
        intent.putExtras(mBundle)
        startActivityForResult(intent, 0)
    }

    private fun captureSignature(): Boolean {
        var error = false
        var errorMessage = ""

        val mYourName = yourName!!.text.toString()
        // Only an exactly empty string fails; a name of spaces passes this check but is sent as
        // empty after the trim on Done.
        if (mYourName == "") {
            // With errorMessage empty, trimIndent drops the blank first and last lines and yields
            // "Please enter your Name" followed by one newline.
            errorMessage = """$errorMessage
                Please enter your Name
                
                """.trimIndent()
            error = true
        }
        return if (error) {
            val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 105, 50)
            toast.show()
            error
        } else {
            error
        }
    }

    private val todaysDate: String
        private get() {
            val c = Calendar.getInstance()
            // Calendar.MONTH is zero-based, hence the +1; a four-digit year gives an eight-digit
            // yyyymmdd number.
            val todaysDate = (c[Calendar.YEAR] * 10000
                    + (c[Calendar.MONTH] + 1) * 100 + c[Calendar.DATE])
            Log.w("DATE:", todaysDate.toString())
            return todaysDate.toString()
        }

    private val currentTime: String
        private get() {
            val c = Calendar.getInstance()
            // Example: 14:07:09 becomes 140709, but 09:05:03 becomes 90503, because leading zeros
            // are lost when the number is turned into text.
            val currentTime = (c[Calendar.HOUR_OF_DAY] * 10000
                    + c[Calendar.MINUTE] * 100 + c[Calendar.SECOND])
            Log.w("TIME:", currentTime.toString())
            return currentTime.toString()
        }

    private fun prepareDirectory(): Boolean {
        return try {
            makedirs()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Could not initiate File System.. Is Sdcard mounted properly?", Toast.LENGTH_SHORT).show()
            false
        }
    }

    private fun makedirs(): Boolean {
        val tempdir = File(tempDir)
        // Creates tempDir if it is missing, then deletes every entry in it, so the scratch
        // directory is emptied on each onCreate.
        if (!tempdir.exists()) {
            tempdir.mkdirs()
        }
        if (tempdir.isDirectory) {
            val files = tempdir.listFiles()
            for (file in files) {
                // A non-empty subdirectory cannot be deleted this way; the failure is only
                // printed.
                if (!file.delete()) {
                    println("Failed to delete $file")
                }
            }
        }
        // The result reports whether tempDir exists as a directory once cleanup is done.
        return tempdir.isDirectory
    }

    companion object {
        /**
         * Held in the companion, so it is shared by all instances and is overwritten by each
         * onCreate.
         */
        var tempDir: String? = null
        var list: ListView? = null
        var adp: SignatureAdapter? = null
    }
}

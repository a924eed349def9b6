/*
 * Collects a handwritten signature and returns it to the launching activity as PNG bytes. onCreate
 * reads "Sign_position" from the intent, inflates the layout and adds a SignaturePad to the
 * mysignature container. The pad records finger strokes into one Path and redraws only the area
 * around each new segment. Save stays disabled until the first touch and is disabled again by
 * Clear. Saving renders the whole container into a bitmap, stores the PNG bytes under
 * "signature_cust" and finishes with the stored position as the result code, so the caller can
 * tell which slot the signature belongs to.
 */
package com.rennolin.ylin_yusenexpress.Signature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.LinearLayout

import com.rennolin.ylin_yusenexpress.R

import java.io.ByteArrayOutputStream

class Signature : Activity() {
    var mContent: LinearLayout? = null
    var mSignature: SignaturePad? = null
    var clear: Button? = null
    var save: Button? = null
    var close: Button? = null
    var Sign_Position = 0
    var paint: Paint? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.sign)
        val extras = intent.extras
        // The activity must be started with extras, since the !! throws otherwise; a missing
        // "Sign_position" key yields 0.
        Sign_Position = extras!!.getInt("Sign_position")
        save = findViewById<Button>(R.id.save)
        // Starts disabled so an untouched, empty pad cannot be saved.
        save!!.setEnabled(false)
        clear = findViewById<Button>(R.id.clear)
        close = findViewById<Button>(R.id.close)
        mContent = findViewById<LinearLayout>(R.id.mysignature)
        mSignature = SignaturePad(this, null)
        mContent!!.addView(mSignature)

        // registering for onclick listener for the button
        save!!.setOnClickListener(onButtonClick)
        clear!!.setOnClickListener(onButtonClick)
        close!!.setOnClickListener { finish() }
    }

    /**
     * An inner class, so it can reach the activity's save button, mContent and Sign_Position
     * directly.
     */
    inner class SignaturePad(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
        var path: Path = Path()
        var paint: Paint = Paint()
        var lastTouchX = 0f
        var lastTouchY = 0f
        /**
         * Bounding box of the latest segment, used only to limit how much of the view is redrawn.
         */
        val dirtyRect = RectF()
        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val eventX = event.x
            val eventY = event.y
            // Any touch, even a single tap, enables Save.
            save!!.setEnabled(true)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Starts a new subpath without drawing, so separate strokes are not joined; it
                    // returns before invalidate because nothing is visible yet.
                    path.moveTo(eventX, eventY)
                    lastTouchX = eventX
                    lastTouchY = eventY
                    return true
                }
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                    resetDirtyRect(eventX, eventY)
                    // Fast moves arrive batched, and the intermediate points are added before the
                    // current one so the stroke follows the finger instead of jumping.
                    val historySize = event.historySize
                    for (i in 0 until historySize) {
                        val historicalX = event.getHistoricalX(i)
                        val historicalY = event.getHistoricalY(i)
                        path.lineTo(historicalX, historicalY)
                    }
                    path.lineTo(eventX, eventY)
                }
                else -> {
                }
            }
            // Pads the box by half the stroke width so line edges are repainted; for example, a
            // segment from (100,40) to (120,60) invalidates 95,35 to 125,65.
            invalidate(
                (dirtyRect.left - HALF_STROKE_WIDTH).toInt(),
                (dirtyRect.top - HALF_STROKE_WIDTH).toInt(),
                (dirtyRect.right + HALF_STROKE_WIDTH).toInt(),
                (dirtyRect.bottom + HALF_STROKE_WIDTH).toInt()
            )
            // Kept as the start point for the next event's dirty box.
            lastTouchX = eventX
            lastTouchY = eventY
            return true
        }

        /**
         * Spans the previous and current touch points, in whichever order they lie.
         */
        private fun resetDirtyRect(eventX: Float, eventY: Float) {
            dirtyRect.left = Math.min(lastTouchX, eventX)
            dirtyRect.right = Math.max(lastTouchX, eventX)
            dirtyRect.top = Math.min(lastTouchY, eventY)
            dirtyRect.bottom = Math.max(lastTouchY, eventY)
        }

        /**
         * Drops every stroke, repaints the whole view and disables Save again.
         */
        fun clear() {
            path.reset()
            invalidate()
            save!!.setEnabled(false)
        }

        /**
         * Captures the whole container, including the pad and any other children, at its current
         * on-screen size.
         */
        fun save() {
            val bitmap = Bitmap.createBitmap(
                mContent!!.width,
                mContent!!.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Paint the layout's background first, or white when it has none
            val background: Drawable? = mContent!!.background
            if (background != null) {
                background.draw(canvas)
            } else {
                // Without a background, the bitmap would keep transparent pixels behind the
                // strokes.
                canvas.drawColor(Color.WHITE)
            }
            mContent!!.draw(canvas)

            val out = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 50 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, out)
            val returnIntent = Intent()
            returnIntent.putExtra("signature_cust", out.toByteArray())
            // The position, not a standard OK code, is the result code the caller receives.
            setResult(Sign_Position, returnIntent)
            finish()
        }

        init {
            // Set up the paint with which to draw the Canvas
            paint.setAntiAlias(true)
            paint.setColor(Color.BLACK)
            paint.setStyle(Paint.Style.STROKE)
            paint.setStrokeJoin(Paint.Join.ROUND)
            paint.setStrokeWidth(STROKE_WIDTH)
        }
    }

    /**
     * One listener serves both buttons and tells them apart by object identity; Close has its own
     * lambda.
     */
    var onButtonClick = OnClickListener { v ->
        if (v === clear) {
            mSignature!!.clear()
        } else if (v === save) {
            mSignature!!.save()
        }
    }

    companion object {
        const val STROKE_WIDTH = 10f
        /**
         * Evaluates to 5, used to pad the redraw box around each segment.
         */
        const val HALF_STROKE_WIDTH = STROKE_WIDTH / 2
    }
}

/*
 * Shows a detail screen with an HTML title and an image decoded from a data-URI extra, and
 * animates the image from the thumbnail rectangle passed in the intent to its laid-out position
 * while a black background fades in. On a fresh start, onCreate reads the extras and registers a
 * one-shot pre-draw listener. That listener measures the laid-out image and stores offset and
 * scale deltas in fields. enterAnimation and exitAnimation both read those fields. Pressing back
 * plays the reverse animation and finishes the activity when it ends.
 */
package com.rennolin.ylin_yusenexpress.Activity

import android.animation.ObjectAnimator
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.util.Base64
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rennolin.ylin_yusenexpress.R

class DetailsActivity : AppCompatActivity() {

    /**
     * Duration in milliseconds, shared by the image and background animators so both end together.
     */
    companion object {
        private val ANIM_DURATION = 600
    }

    /**
     * Screen rectangle of the thumbnail, read from the "top", "left", "width" and "height" extras.
     */
    private var thumbnailTop: Int = 0
    private var thumbnailLeft: Int = 0
    private var thumbnailWidth: Int = 0
    private var thumbnailHeight: Int = 0
    /**
     * Thumbnail position minus the image's laid-out screen position, e.g. thumbnail left 40 and
     * image left 0 give mLeftDelta 40.
     */
    private var mLeftDelta: Int = 0
    private var mTopDelta: Int = 0
    /**
     * Thumbnail size over laid-out size, e.g. 200 / 800 gives 0.25.
     */
    private var mWidthScale: Float = 0f
    private var mHeightScale: Float = 0f
    private var titleTextView: TextView? = null
    private var imageView: ImageView? = null
    private var frameLayout: FrameLayout? = null
    private var colorDrawable: ColorDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_view)
        val b = intent.extras
        // Throws if started without extras; getInt yields 0 for a missing key.
        thumbnailTop = b!!.getInt("top")
        thumbnailLeft = b.getInt("left")
        thumbnailWidth = b.getInt("width")
        thumbnailHeight = b.getInt("height")
        val title = b.getString("title")

        titleTextView = findViewById(R.id.title)
        titleTextView!!.text = Html.fromHtml(title)

        imageView = findViewById(R.id.grid_item_image)
        // The image extra is a data URI; the Base64 payload follows the comma
        val base64Image = b.getString("image")!!.split(",").toTypedArray()
        // Index 1 is the text after the first comma. A string with no comma shows no image.
        var imageAsBytes = Base64.decode(base64Image.getOrNull(1) ?: "", Base64.DEFAULT)
        imageView!!.setImageBitmap(
            BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
        )

        frameLayout = findViewById(R.id.main_background)
        colorDrawable = ColorDrawable(Color.BLACK)
        frameLayout!!.background = colorDrawable

        // The enter animation is set up only on a fresh start, not after the activity is
        // recreated.
        if (savedInstanceState == null) {
            imageView!!.viewTreeObserver
                    .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                        override fun onPreDraw(): Boolean {
                            // Removing the listener first makes the measurement and animation run
                            // once rather than before every frame.
                            imageView!!.viewTreeObserver.removeOnPreDrawListener(this)

                            val screenLocation = IntArray(2)
                            imageView!!.getLocationOnScreen(screenLocation)
                            mLeftDelta = thumbnailLeft - screenLocation[0]
                            mTopDelta = thumbnailTop - screenLocation[1]

                            // Float division keeps fractional ratios that integer division would
                            // drop.
                            mWidthScale = thumbnailWidth.toFloat() / imageView!!.width
                            mHeightScale = thumbnailHeight.toFloat() / imageView!!.height

                            enterAnimation()

                            // Returning true lets this first frame draw, already set to the
                            // thumbnail geometry.
                            return true
                        }
                    })
        }
    }

    fun enterAnimation() {
        // A top-left pivot keeps that corner fixed while scaling, so the translation alone lines
        // it up with the thumbnail's corner.
        imageView!!.pivotX = 0f
        imageView!!.pivotY = 0f
        // The image snaps to the thumbnail geometry, then animates back to scale 1 and no offset.
        imageView!!.scaleX = mWidthScale
        imageView!!.scaleY = mHeightScale
        imageView!!.translationX = mLeftDelta.toFloat()
        imageView!!.translationY = mTopDelta.toFloat()

        val sDecelerator = DecelerateInterpolator()
        imageView!!.animate().setDuration(ANIM_DURATION.toLong()).scaleX(1f).scaleY(1f)
                .translationX(0f).translationY(0f).interpolator = sDecelerator

        // Alpha rises from 0 to 255, fading in the black background.
        val bgAnim = ObjectAnimator.ofInt(colorDrawable, "alpha", 0, 255)
        bgAnim.duration = ANIM_DURATION.toLong()
        bgAnim.start()
    }

    fun exitAnimation(endAction: Runnable) {

        val sInterpolator = AccelerateInterpolator()
        // The enter motion is reversed with acceleration, and endAction runs once the image
        // animation completes.
        imageView!!.animate().setDuration(ANIM_DURATION.toLong()).scaleX(mWidthScale)
                .scaleY(mHeightScale).translationX(mLeftDelta.toFloat())
                .translationY(mTopDelta.toFloat())
                .setInterpolator(sInterpolator).withEndAction(endAction)

        // With one value, the alpha animates from its current value down to 0.
        val bgAnim = ObjectAnimator.ofInt(colorDrawable, "alpha", 0)
        bgAnim.duration = ANIM_DURATION.toLong()
        bgAnim.start()
    }

    override fun onBackPressed() {
        // finish is deferred until the exit animation ends.
        exitAnimation(Runnable { finish() })
    }
}

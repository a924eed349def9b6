/*
 * Shows one fixed web page inside a WebView, with a close button that finishes the activity. The
 * inner client keeps every link navigation inside the same WebView. It hides the progress bar when
 * a page finishes loading.
 */
package com.rennolin.ylin_yusenexpress.Activity

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import com.rennolin.ylin_yusenexpress.R

class WebViewActivity : AppCompatActivity() {

    private var mWebview: WebView? = null
    private var progressBar: ProgressBar? = null
    private var imgClose: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        mWebview = findViewById<WebView>(R.id.mWebview)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        imgClose = findViewById<ImageView>(R.id.imgClose)

        // This is the inner class below, which shares the platform class's name, not
        // android.webkit.WebViewClient itself.
        mWebview!!.webViewClient = WebViewClient()
        mWebview!!.loadUrl("https://tms.carrier.example/Privacy/")

        imgClose!!.setOnClickListener { finish() }
    }

    /**
     * Declared inner so it can reach the activity's progressBar.
     */
    inner class WebViewClient : android.webkit.WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Loads every URL in this view and returns true, so links never leave the WebView for
         * another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Nothing shown here makes the bar visible again for later pages.
            progressBar!!.visibility = View.GONE
        }
    }
}

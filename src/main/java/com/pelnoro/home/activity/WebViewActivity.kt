/*
 * Shows a web page inside the app, with the screen title and the address taken from the launching
 * intent's "title" and "webUrl" extras. The back arrow closes the screen. The WebView is set up
 * with JavaScript, DOM storage and fit-to-screen scaling before the page loads, and links the page
 * opens load in the same WebView instead of going to another app.
 */
package com.pelnoro.home.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.pelnoro.R
import com.pelnoro.common.activity.BaseActivity

/**
 * Description:  webview加载h5页面显示
 */
class WebViewActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg_agreement)
        initView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        findViewById<TextView>(R.id.tv_center_title).setText(intent.getStringExtra("title"))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val settings = findViewById<WebView>(R.id.webView).settings
        settings.setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).settings.setCacheMode(
            2
        )
        findViewById<WebView>(R.id.webView).settings.setDomStorageEnabled(true)
        findViewById<WebView>(R.id.webView).requestFocus()
        // Wide viewport and overview mode lay the page out at its declared width and then scale it
        // down to fit the screen. Pinch zoom stays allowed while the on-screen zoom buttons are
        // off.
        findViewById<WebView>(R.id.webView).settings.setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(false)
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById<WebView>(R.id.webView).settings.setMixedContentMode(
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            )
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Loading the requested address here and returning true keeps navigations started by
            // the page inside this WebView.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }

        }

        // The page starts loading only after the settings and client above are in place, so its
        // first navigation already goes through them.
        findViewById<WebView>(R.id.webView).loadUrl(intent.getStringExtra("webUrl"))
    }
}

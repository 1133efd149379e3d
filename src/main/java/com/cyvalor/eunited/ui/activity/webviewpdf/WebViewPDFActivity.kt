package com.cyvalor.eunited.ui.activity.webviewpdf

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView

/**
 * The simple reader (reading setting "toggles"/useSimpleReader): shows the PDF file at [uri],
 * set by PDFUtilities.openMuPDF before the start, in a plain WebView.
 */
class WebViewPDFActivity : Activity() {

    companion object {
        var uri: Uri? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.allowFileAccess = true
        setContentView(webView)
        webView.loadUrl(uri.toString())
    }
}

/*
 * Shows the terms web page full screen with the action bar hidden, plus a back image that closes
 * the activity. The layout is set in onCreate before initWebView and ImageViewClick look up their
 * views in it.
 */
package com.cyvalor.eunited.ui.activity.membership;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvalor.eunited.R;

public class TermsRegisterActivity extends Activity {
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_terms_layout);

        getActionBar().hide();

        initWebView();
        ImageViewClick();
    }

    /**
     * Initialize our WebView for Terms page.
     */
    private void initWebView() {
        WebView webView = (WebView) findViewById(R.id.terms_webview);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Overview mode with the wide viewport opens a page wider than the screen zoomed out to
        // fit its width.
        webView.getSettings().setUseWideViewPort(true);
        //Allowing web to use js
        webView.getSettings().setJavaScriptEnabled(true);
        // Starting to load web url and display the html
        webView.loadUrl(getString(R.string.term_url));
    }

    private void ImageViewClick() {
        backButton = (ImageView) findViewById(R.id.terms_register_backimage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the caller with no result set.
                finish();
            }
        });
    }
}

/*
 * Shows the server's subscription-plan page for the signed-in user in a WebView, with JavaScript
 * on and the loading indicator hidden once the page finishes.
 */
package com.cyvalor.eunited.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvalor.eunited.R;

/**
 * The subscription plans page of the server for the current user, opened by the profile page's
 * subscribe link.
 */
public class SubscriptionPlan extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper_purchase_history);
        final View progress = findViewById(R.id.webview_loading_indi);
        WebView webView = findViewById(R.id.sinchew_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        // The address is the API base URL followed by the url_subscription_plan_php template,
        // which formatString fills with the user id.
        webView.loadUrl(formatString(getSinChewURL().getAPIURL() + getString(R.string.url_subscription_plan_php),
                currentUser.getUserID()));
        findViewById(R.id.backImg).setOnClickListener(v -> finish());
    }
}

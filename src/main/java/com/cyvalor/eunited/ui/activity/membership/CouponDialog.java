/*
 * Shows a coupon page in a web view inside a dialog-style window and reports the outcome to the
 * caller. onCreate must run initWindow first, because requestWindowFeature has to come before
 * setContentView and the other steps look up views in that layout. The web view's client checks
 * each url for "fail" or "success" and writes state and message into the activity's own intent.
 * Once the next page has loaded, it returns that intent with RESULT_OK.
 */
package com.cyvalor.eunited.ui.activity.membership;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.activity.BaseActivity;

public class CouponDialog extends BaseActivity {

    private WebView couponWebView;

    /**
     * Two layout ids are used by initWindow, the web view and progress bar ids by getWebView, and
     * the close image id by iniButton.
     */
    private int  LAYOUT_MAIN = R.layout.store_webview_preview,
            LAYOUT_ACTION_BAR = R.layout.store_webview_actionbar_layout,
            LAYOUT_WEBVIEW = R.id.store_purchase_webview,
            LAYOUT_PROGRESS_BAR = R.id.store_purchase_indicator,
            IMAGE_CLOSE_WEBVIEW = R.id.store_webview_close;

    /**
     * Set when a url reports the result and read in onPageFinished, so the activity closes only
     * after that page has loaded.
     */
    private boolean closeWindow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();
        iniButton();
        initCouponView();
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(LAYOUT_MAIN);
        setFinishOnTouchOutside(false);
        // Must follow setContentView; puts the custom title layout into the title area requested
        // above.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                LAYOUT_ACTION_BAR);
    }

    private void iniButton() {
        ImageView closeButton = (ImageView) findViewById(IMAGE_CLOSE_WEBVIEW);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled result carries no intent, so the caller gets no state or message.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private WebView getWebView() {
        // The view is set up once; later calls, including from onBackPressed, reuse the same view
        // and client.
        if (couponWebView == null) {
            couponWebView = (WebView) findViewById(LAYOUT_WEBVIEW);
            final ProgressBar progressBar = (ProgressBar)
                    findViewById(LAYOUT_PROGRESS_BAR);

            couponWebView.getSettings().setJavaScriptEnabled(true);
            couponWebView.getSettings().setLoadWithOverviewMode(true);
            couponWebView.getSettings().setUseWideViewPort(true);
            couponWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // When url has "fail" keyword, we need to get the state and message
                    if (url.toLowerCase().contains("fail")) {
                        Uri uri = Uri.parse(url); // Parse the url to uri
                        String state = uri.getQueryParameter("state");
                        String message = uri.getQueryParameter("message");
                        // This branch is tested first, so a url containing both "fail" and
                        // "success" counts as a failure; a missing query parameter stores null.
                        closeWindow = true;
                        // Put the state and message into intent
                        getIntent().putExtra("state", state);
                        getIntent().putExtra("message", message);
                    }
                    // When url has "success" keyword
                    else if (url.toLowerCase().contains("success")) {
                        // On success the url's query is ignored and fixed strings from resources
                        // are used instead.
                        closeWindow = true;
                        getIntent().putExtra("state", getString(R.string.store_purchase_success_title));
                        getIntent().putExtra("message", getString(R.string.store_purchase_success_message));
                    }

                    // Let the web load the next url
                    view.loadUrl(url);
                    // Each url, result or not, is loaded in this same view, and returning true
                    // stops the default load so it is not loaded twice.
                    return true; // true: the url loading is handled here
                }

                @Override
                public void onPageStarted(final WebView view, String url, Bitmap favIcon) {
                    super.onPageStarted(view, url, favIcon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);

                    // onPageFinished runs for every page; only once a result url has set the flag
                    // does it hand the extras back.
                    if (closeWindow) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            });
        }
        return couponWebView;
    }

    /**
     * Appends the coupon path resource to the API base url and formats the user id and the
     * "couponKey" extra into it, in that order; a missing extra passes null to the format.
     */
    private void initCouponView() {
        // Build the coupon url from the user id and the coupon key
        String url = String.format(getSinChewURL().getAPIURL() + getString(R.string.url_coupon_php),
                currentUser.getUserID(),
                getIntent().getStringExtra("couponKey"));
        getWebView().loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first and closes the activity only when no earlier
        // page remains.
        if (getWebView().canGoBack()){
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}

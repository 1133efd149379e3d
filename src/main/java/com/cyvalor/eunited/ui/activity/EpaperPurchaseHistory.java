/*
 * Shows the page passed in the "url" extra in a WebView, with the stored bearer token attached to
 * the page request. Only the request for that exact URL is fetched again through OkHttp with an
 * Authorization header read from the "authbearer" preference. Everything else the page needs loads
 * through the WebView's normal path. An error or HTTP error status on the main frame hides the
 * WebView and shows the no-internet text instead. Opening the screen logs a view_screen analytics
 * event.
 */
package com.cyvalor.eunited.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.utils.App;
import com.cyvalor.eunited.utils.AppPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EpaperPurchaseHistory extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_epaper_purchase_history);
        WebView mWebView = findViewById(R.id.sinchew_webView);
        TextView NoInternert = findViewById(R.id.tv_no_internet);

        WebSettings webSettings = mWebView.getSettings();
        // Makes the status bar black. From M onward the theme-aware getColor is used, on Lollipop
        // the older one, and earlier versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black,getTheme()));
        } else  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        Intent receivedIntent = getIntent();
        String receivedURL = receivedIntent.getStringExtra("url");
        // JavaScript is on, and the wide viewport with overview mode scales the page to fit the
        // screen width; pinch zoom is also enabled.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setBuiltInZoomControls(true);

        final ProgressBar pb = findViewById(R.id.webview_loading_indi);

        mWebView.loadUrl(receivedURL);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                //hide the progressbar on completion of page load
                pb.setVisibility(View.INVISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // only the page itself is fetched with the session token; its scripts, styles and
                // images load as they are
                if (!request.getUrl().toString().equals(receivedURL.trim())) return super.shouldInterceptRequest(view, request);
                try {
                    // Builds a new OkHttp client for each intercepted page load.
                    OkHttpClient httpClient = new OkHttpClient();

                    String JWT = AppPreference.Companion.getInstance(App.instance).getString("authbearer").toString();
                    Response response = httpClient.newCall(new Request.Builder()
                            .url(receivedURL.trim())
                            .addHeader("Authorization", "Bearer "+JWT)
                            .build()
                    ).execute();


                    // Splits the response's content type into a MIME type and a charset. For
                    // example "text/html" with no charset gives "text/html" and "UTF-8"; with no
                    // content type at all the MIME type is null and the charset is "utf-8".
                    MediaType type = response.body().contentType();
                    return new WebResourceResponse(type == null ? null : type.type() + "/" + type.subtype(),
                            type == null ? "utf-8" : type.charset(StandardCharsets.UTF_8).name(), response.body().byteStream());
                } catch (Exception e) {
                    // Any failure, such as no network or no stored token, hands the request back
                    // to the WebView, which loads it without the header.
                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // a missing image or script leaves the page as it is
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    NoInternert.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // An error status on the page itself, such as 401 or 500, is shown the same way as
                // a lost connection.
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    NoInternert.setVisibility(View.VISIBLE);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });


        ImageView backButton = findViewById(R.id.backImg);
        backButton.setOnClickListener(v->{
            onBackPressed();
        });

        //Firebase Analytics
        Bundle bundle = new Bundle();
        // The screen is reported under the name "Subscription" in the "view_screen" event.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Subscription");
        mFirebaseAnalytics.logEvent("view_screen", bundle);
    }


}

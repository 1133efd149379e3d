package com.cyvalor.eunited.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;

/**
 * Shows a web page (by default the "url" of the "webview" preferences) with its title and a
 * progress bar while it loads.
 */
public class SinchewWebFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sinchew_web_fragment, container, false);
        webView = view.findViewById(R.id.sinchew_webview);
        progressBar = view.findViewById(R.id.sinchew_web_progress);
        titleView = view.findViewById(R.id.sinchew_web_title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new SinChewWebViewClient());
        webView.loadUrl(getURL());
        return view;
    }

    public WebView getMainWebView() {
        return webView;
    }

    public void reinitWebViewClient(SinChewWebViewClient client) {
        webView.setWebViewClient(client);
    }

    protected String getURL() {
        return requireContext().getSharedPreferences("webview", Context.MODE_PRIVATE).getString("url", null);
    }

    /** The title shown above the page: the page's own title. */
    protected String getTitle() {
        return webView.getTitle();
    }

    /** Keeps links in the WebView, shows the progress bar while a page loads, then its title. */
    public class SinChewWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            titleView.setText(getTitle());
        }
    }
}

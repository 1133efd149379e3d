/*
 * Opens a store info page in the shared Sinchew web screen. createFragment passes the URL from the
 * intent extra to getInstance, which stores it in the fragment's arguments, and getURL reads it
 * back from there. On each resume the fragment turns off zoom controls and installs a new web
 * client that keeps the base link handling.
 */
package com.cyvalor.eunited.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.ui.fragment.SinchewWebFragment;

public class SinChewEcomerceStoreInfoActivity extends SinchewWebActivity {

    /**
     * The same key is used for the intent extra and for the fragment argument.
     */
    public static String ECOMMERCE_STORE_INFO_URL = "store_info_url";

    @Override
    protected Fragment createFragment() {
        return SinChewEcommerceInfoFragment.getInstance(getIntent().getStringExtra(ECOMMERCE_STORE_INFO_URL));
    }

    public static class SinChewEcommerceInfoFragment extends SinchewWebFragment {

        @Override
        public void onResume() {
            super.onResume();
            getMainWebView().getSettings().setBuiltInZoomControls(false);
            // A new client is installed on every resume. Its override only hands the link to the
            // base handling.
            reinitWebViewClient(new SinChewWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }

        @Override
        protected String getURL() {
            return getArguments().getString(SinChewEcomerceStoreInfoActivity.ECOMMERCE_STORE_INFO_URL);
        }

        @Override
        protected String getTitle() {
            // An empty title is shown for this page.
            return "";
        }

        /**
         * Passing the URL through arguments lets it survive when the system recreates the
         * fragment, since arguments are restored with it.
         */
        public static SinChewEcommerceInfoFragment getInstance(String storeInfoUrl) {
            SinChewEcommerceInfoFragment sinChewEcommerceInfoFragment = new SinChewEcommerceInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ECOMMERCE_STORE_INFO_URL, storeInfoUrl);
            sinChewEcommerceInfoFragment.setArguments(bundle);
            return sinChewEcommerceInfoFragment;
        }
    }
}

/*
 * Backs a ViewPager with one WebView per URL in links, and each page's index is its index in the
 * list. instantiateItem builds, loads and attaches a new WebView each time the pager asks for a
 * page, and destroyItem detaches it. isViewFromObject compares by identity because the WebView
 * itself is the page's key object.
 */
package com.cyvalor.eunited.view.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One WebView page per link of MyShelf.
 */
public class MyShelfPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final ArrayList<String> links;

    public MyShelfPagerAdapter(Activity activity, ArrayList<String> links) {
        this.activity = activity;
        this.links = links;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(links.get(position));
        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Checks several web-backed screens under Robolectric: the URLs their WebViews load, how the
 * purchase-history WebViewClient treats page and image requests, how MyShelf pages a list of links
 * and closes its banner, and that the report screen sends an e-mail intent. Where one screen
 * starts another, the next activity is built from the intent queued on the first one's shadow, so
 * each step follows what the app itself started. Pages are never rendered: the assertions read the
 * shadow WebView's last loaded URL, and the client callbacks are called directly with hand-built
 * requests.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.fragment.SinchewWebFragment;
import com.cyvalor.eunited.utils.AppPreference;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.URLHelp;
import com.cyvalor.eunited.view.customviews.AdBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J19: the web page screen, the newsstand popups, MyShelf and the e-mailed report. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void subscribePopupLeadsToTheNewsstandPage() {
        // A plain Activity hosts the popups; the web screen is later built from the intent that
        // the agree click asked it to start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.INSTANCE.subscribeDialogAndRedirect(host);
        // The subscribe image opens a second dialog, so getLatestDialog is read again after the
        // click to reach the newsstand one.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_newsstand_subscribe).performClick();
        Dialog newsstand = ShadowDialog.getLatestDialog();
        newsstand.findViewById(R.id.iv_newsstand_agree).performClick();

        SinchewWebActivity web = Robolectric.buildActivity(SinchewWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        SinchewWebFragment page = (SinchewWebFragment) web.getSupportFragmentManager().findFragmentById(R.id.sinchewactivity_sinchewwebfragment);
        // The fragment is found by its layout id in the activity's fragment manager, and the
        // shadow WebView reports the URL passed to its last loadUrl.
        assertEquals("https://newsstand.example/upaper", shadowOf(page.getMainWebView()).getLastLoadedUrl());
    }

    @Test
    public void storeInfoPageLoadsItsOwnUrl() {
        // A different URL is stored under the "webview" preferences first, so the assertion shows
        // that the screen loads the URL from its intent extra and not the stored one.
        RuntimeEnvironment.getApplication().getSharedPreferences("webview", Context.MODE_PRIVATE).edit().putString("url", "https://news.example/1").commit();
        String url = "http://127.0.0.1:8089/epaper/store-info?x=1";
        SinChewEcomerceStoreInfoActivity info = Robolectric.buildActivity(SinChewEcomerceStoreInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SinChewEcomerceStoreInfoActivity.class)
                .putExtra(SinChewEcomerceStoreInfoActivity.ECOMMERCE_STORE_INFO_URL, url)).setup().get();
        SinchewWebFragment page = (SinchewWebFragment) info.getSupportFragmentManager().findFragmentById(R.id.sinchewactivity_sinchewwebfragment);
        assertEquals(url, shadowOf(page.getMainWebView()).getLastLoadedUrl());
    }

    @Test
    public void purchaseHistoryFetchesOnlyItsPageAndKeepsItWhenAnImageIsMissing() {
        // The page URL points at the API base, so StubBackend is started and an auth bearer is
        // saved before the activity is built.
        StubBackend.start();
        AppPreference.Companion.getInstance(RuntimeEnvironment.getApplication()).putString("authbearer", "session");
        String url = new URLHelp(RuntimeEnvironment.getApplication()).getAPIURL() + "subscriptionHistoryList.php?id=1001";
        EpaperPurchaseHistory history = Robolectric.buildActivity(EpaperPurchaseHistory.class, new Intent(RuntimeEnvironment.getApplication(),
                EpaperPurchaseHistory.class).putExtra("url", url)).setup().get();
        WebView web = history.findViewById(R.id.sinchew_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A main-frame request for the page gets a non-null response from the client itself, while
        // a non-main-frame request for an image gets null and is left to the WebView.
        assertNotNull(client.shouldInterceptRequest(web, request(url, true)));
        String icon = new URLHelp(RuntimeEnvironment.getApplication()).getAPIURL() + "icon.png";
        assertNull(client.shouldInterceptRequest(web, request(icon, false)));
        // A 404 on the image, which is not a main-frame request, must leave the WebView visible.
        client.onReceivedHttpError(web, request(icon, false), new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * Only the URL and the main-frame flag vary; every request reports GET, no headers, no
     * redirect and no gesture.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void myShelfPagesTheLinksUnderAClosableBanner() {
        // Three links opened at position 1 should put the pager on the second page and show a page
        // total of "3".
        ArrayList<String> links = new ArrayList<>(Arrays.asList("https://news.example/1", "https://news.example/2", "https://news.example/3"));
        MyShelf shelf = Robolectric.buildActivity(MyShelf.class, new Intent(RuntimeEnvironment.getApplication(), MyShelf.class)
                .putExtra("position", 1).putStringArrayListExtra("linkarray", links)).setup().get();
        ViewPager pager = shelf.findViewById(R.id.myViewPager2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("3", ((TextView) shelf.findViewById(R.id.total_page_textview)).getText().toString());
        Set<String> loaded = new HashSet<>();
        // The pager's children are the WebViews it has built; with the middle page current and
        // ViewPager's default offscreen limit of one, all three exist, so the loaded URLs equal
        // the link set.
        for (int i = 0; i < pager.getChildCount(); i++) loaded.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
        assertEquals(new HashSet<>(links), loaded);

        shelf.findViewById(R.id.myshelf_share_button).performClick();
        // The share click starts a chooser, and the wrapped EXTRA_INTENT carries the current
        // page's link, index 1, as its text.
        Intent shared = shadowOf(shelf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(links.get(1), shared.getStringExtra(Intent.EXTRA_TEXT));

        ViewGroup content = shelf.findViewById(android.R.id.content);
        // The banner is taken as the last child of the content frame, and its second child acts as
        // the close control.
        AdBanner banner = (AdBanner) content.getChildAt(content.getChildCount() - 1);
        banner.getChildAt(1).performClick();
        // Closing must detach the banner from its parent and set hide_view to GONE.
        assertNull(banner.getParent());
        assertEquals(View.GONE, shelf.findViewById(R.id.hide_view).getVisibility());
    }

    @Test
    public void reportIsSentByEmail() {
        // The static currentUser is set before setup so that the report screen finds a user when
        // it is created.
        BaseActivity.currentUser = new LoginUser(RuntimeEnvironment.getApplication());
        EpaperSendReportActivity report = Robolectric.buildActivity(EpaperSendReportActivity.class).setup().get();
        report.findViewById(R.id.feedback_check).performClick();
        report.findViewById(R.id.btn_send).performClick();

        // The send button also starts a chooser; the wrapped intent must be a SENDTO with mailto
        // data built from the report address resource and the feedback subject chosen by the
        // checked box.
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + report.getString(R.string.report_email), mail.getDataString());
        assertEquals(report.getString(R.string.report_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

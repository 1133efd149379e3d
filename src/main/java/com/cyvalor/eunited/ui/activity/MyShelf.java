/*
 * Page viewer over the list of links passed in the "linkarray" extra, opened at the index given by
 * the "position" extra. A ViewPager with MyShelfPagerAdapter shows the pages, and two text views
 * show the 1-based current page and the total. The share button reads the current page number back
 * from the counter text to pick the link it shares. A closable ad banner is added on top of the
 * layout once the pager is set up.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.view.adapters.MyShelfPagerAdapter;
import com.cyvalor.eunited.view.customviews.AdBanner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShelf extends BaseActivity {

    WebView webView;

    ImageView share, back;

    MyShelfPagerAdapter shelf_pageAdapter;
    String currentpage;
    JSONArray jsonArray;
    JSONObject jsonobject;
    ArrayList<String> arrayList;
    ProgressDialog mProgressDialog;
    ViewPager pager;
    public String link;
    int position;
    /**
     * Intent extra key for the single link that is read into link.
     */
    public static String LINK = "link";
    TextView currentpageTextView, totalPageTextView;

    // for adview
    private View hideView;
    String[] linkarray;
    View view;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshelf_layout);

        Intent intent = getIntent();
        link = intent.getStringExtra(LINK);
        // Defaults to 0, the first page. The counter shows position + 1, so position 2 shows "3".
        position = intent.getIntExtra("position", 0);

        arrayList = getIntent().getStringArrayListExtra("linkarray");

        currentpageTextView = (TextView) findViewById(R.id.current_page_text);
        totalPageTextView = (TextView) findViewById(R.id.total_page_textview);
        currentpageTextView.setText((position + 1) + "");


        pager = (ViewPager) findViewById(R.id.myViewPager2);
        shelf_pageAdapter = new MyShelfPagerAdapter(MyShelf.this, arrayList);
        pager.setAdapter(shelf_pageAdapter);
        pager.setCurrentItem(position);
        // The total is the adapter's page count.
        totalPageTextView.setText(pager.getAdapter().getCount()+"");


        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                currentpage = (i + 1) + "";
                currentpageTextView.setText(currentpage);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        hideView = findViewById(R.id.hide_view);


        initButton();
        initAd();

    }

    private void initButton() {

        back = (ImageView) findViewById(R.id.imageView3);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        share = findViewById(R.id.myshelf_share_button);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Turns the counter text back into a 0-based index, for example "3" gives
                // arrayList.get(2).
                sendIntent.putExtra(Intent.EXTRA_TEXT,arrayList.get(Integer.valueOf(currentpageTextView.getText().toString())-1));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.breaking_news_share_title_text));
                startActivity(Intent.createChooser(sendIntent,getString(R.string.breaking_news_dialog_share_text)));
            }
        });
    }

    private void initAd() {
        // The banner is added to the activity's content root, above the inflated layout. Its close
        // button removes it and hides the hide_view placeholder.
        final ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content));
        final AdBanner adBanner = new AdBanner(this);
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.removeView(adBanner);
                hideView.setVisibility(View.GONE);
            }
        });
        adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
        // Ad targeting sends "phone" or "tablet" according to BaseActivity's layout check.
        if (getDeviceLayoutType(this) == PHONE_LAYOUT) {
            adBanner.setCustomTargeting("breakingnewscont", "phone");
        } else {
            adBanner.setCustomTargeting("breakingnewscont", "tablet");
        }
        contentView.addView(adBanner);
        adBanner.loadAd();
    }

    public void switchToFragment() {
        // Jumps to the second page.
        pager.setCurrentItem(1);
    }

    public void switchBackFragment() {
        // ViewPager clamps a negative index to 0, so this shows the first page.
        pager.setCurrentItem(-1);
    }


}

/*
 * Renders one article page: title, optional subtitle, date, optional image caption, an HTML body
 * in a WebView and an image decoded from a file path. It also shows and hides the activity's bars
 * through BarControl. A short tap on the page flips the bars, and scrolling hides or shows them
 * once enough distance builds up in one direction, with the bars forced visible near the top. The
 * text zoom can be set from outside before or after the view exists; the value is stored and
 * applied to the WebView when it is created.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.artifex.mupdfdemo.R;

import java.io.FileInputStream;

public class TextSpeechObjectFragment extends Fragment {

    /**
     * Public so the adapter can read the title for page tabs; set by the constructor or, after
     * recreation, restored from the "tso" argument.
     */
    public TextSpeechObject mTso;

    private TextView tsoCaption;
    private WebView tsoContent;
    private TextView tsoDate;
    private ImageView tsoImage;
    private ScrollView tsoScroll;
    private TextView tsoTitle;

    private InteractiveTextToSpeechActivity.BarControl mBarControl;
    private TextView tsoSubTitle;
    /**
     * Percent text zoom for the WebView; kept here so a size set before onCreateView is applied
     * once the view exists.
     */
    private int fontSizePercentage = 100;
    /**
     * Pixel height of a 48dp band at the top of the scroll view, set in onCreateView from screen
     * density, e.g. 48 * 2.0 = 96 px at density 2; inside it taps don't hide the bars and
     * scrolling forces them visible.
     */
    private float topPaddingHeight = 0f;

    /**
     * Used by the fragment manager when it recreates the page; onCreateView then takes the article
     * from the arguments and the bar control from the activity.
     */
    public TextSpeechObjectFragment() {
    }

    /**
     * The article goes into the arguments so the empty-constructor path can rebuild the page; the
     * bar control is not stored there and is looked up from the activity instead.
     */
    public TextSpeechObjectFragment(TextSpeechObject tso, InteractiveTextToSpeechActivity.BarControl barControl) {
        mTso = tso;
        mBarControl = barControl;
        Bundle args = new Bundle();
        args.putParcelable("tso", tso);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null after recreation through the empty constructor, so both values are restored here;
        // the cast requires the host to be InteractiveTextToSpeechActivity.
        if (mTso == null) {
            mTso = getArguments().getParcelable("tso");
            mBarControl = ((InteractiveTextToSpeechActivity) getActivity()).mBarControl;
        }
        final View view = inflater.inflate(R.layout.textspeechobject_fragment, container, false);
        final View article = view.findViewById(R.id.tso_article);

        topPaddingHeight = 48 * getActivity().getResources().getDisplayMetrics().density;

        tsoCaption = (TextView) view.findViewById(R.id.tso_image_caption);
        tsoContent = (WebView) view.findViewById(R.id.tso_text);
        tsoDate = (TextView) view.findViewById(R.id.tso_datetime);
        tsoImage = (ImageView) view.findViewById(R.id.tso_image);
        tsoScroll = (ScrollView) view.findViewById(R.id.tso_scroll);
        tsoTitle = (TextView) view.findViewById(R.id.tso_title);
        tsoSubTitle = (TextView) view.findViewById(R.id.tso_sub_title);

        // with a base URL the HTML is taken as it is, so '%' and '#' in the article stay text
        tsoContent.loadDataWithBaseURL(null, mTso.getMessage(), "text/html", "utf-8", null);
        // Applies any zoom that was set before the WebView existed.
        setFontSize();

        tsoTitle.setText(mTso.getTitle());
        String sub = mTso.getSub();
        // A missing or empty subtitle collapses its view instead of leaving a blank line; the
        // caption below follows the same rule.
        if(sub != null && !sub.isEmpty()){
            tsoSubTitle.setText(sub);
        }else{
            tsoSubTitle.setVisibility(View.GONE);
        }

        tsoDate.setText(mTso.getDate());

        String imageCaption = mTso.getArticleCaption();

        if(imageCaption != null && !imageCaption.isEmpty()) {
            tsoCaption.setText(imageCaption);
        }else{
            tsoCaption.setVisibility(View.GONE);
        }

        final View.OnClickListener pageClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBarControl.barsVisible()) {
                    // Near the top the bars stay visible, matching the scroll listener, which
                    // forces them shown in that band.
                    if (tsoScroll.getScrollY() < topPaddingHeight) {
                        // if the scroll is at the top, we ignore the touch
                        return;
                    }
                    mBarControl.hideBars();
                } else {
                    mBarControl.showBars();
                }
            }
        };
        article.setOnClickListener(pageClickedListener);
        // Taps on the text count as a down followed by an up within MAX_TOUCH_DURATION ms, e.g.
        // down at 5000 and up at 5080 toggles the bars, while an up at 5200 does not.
        tsoContent.setOnTouchListener(new View.OnTouchListener() {
            private long m_DownTime;
            private static final long MAX_TOUCH_DURATION = 100;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        m_DownTime = event.getEventTime();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        if (event.getEventTime() - m_DownTime <= MAX_TOUCH_DURATION) {
                            pageClickedListener.onClick(tsoContent);
                        }
                    }
                }
                // The listener has not consumed the event, e.g. still let the WebView process it
                return false;
            }
        });

        // Accumulates scroll only in the direction that would change the bars: downward while
        // visible, upward while hidden. For example, with the bars visible, steps of +20 and +15
        // bring scrollDistance to 35, and the next step sees 35 > 30, hides the bars and resets it
        // to 0. Upward steps must then sum below -50 before the bars show again.
        tsoScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            private static final int HIDE_THRESHOLD = 30;
            private static final int SHOW_THRESHOLD = 50;
            private int lastY = 0;
            private int scrollDistance = 0;
            @Override
            public void onScrollChanged() {
                int currentY = tsoScroll.getScrollY();
                if (currentY != lastY) {
                    boolean onTopOfList = currentY < topPaddingHeight;
                    if (onTopOfList) {
                        /*
                         * if we reach the top of the text view, always make
                         * sure the navigation buttons are visible
                         */
                        if (!mBarControl.barsVisible()) {
                            mBarControl.showBars();
                        }
                    } else if (scrollDistance > HIDE_THRESHOLD && mBarControl.barsVisible()) {
                        mBarControl.hideBars();
                        scrollDistance = 0;
                    } else if (scrollDistance < -SHOW_THRESHOLD && !mBarControl.barsVisible()) {
                        mBarControl.showBars();
                        scrollDistance = 0;
                    }
                    int direction = currentY - lastY;
                    if ((mBarControl.barsVisible() && direction > 0) || (!mBarControl.barsVisible() && direction < 0)) {
                        scrollDistance += direction;
                    }
                }
                lastY = currentY;
            }
        });

        // Any failure opening or decoding the file is only logged, and the image view is left
        // without a bitmap.
        try {
            FileInputStream fis = new FileInputStream(mTso.getImage());
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            fis.close();
            tsoImage.setImageBitmap(bmp);

        } catch(Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Called by the adapter for every page, including pages whose view has not been created yet.
     */
    public void setFontSize(int percentage) {
        fontSizePercentage = percentage;
        setFontSize();
    }

    private void setFontSize() {
        // Values below 10 are ignored and the previous zoom stays. A null WebView means the view
        // does not exist yet, and onCreateView applies the stored value later.
        if (fontSizePercentage >= 10 && tsoContent != null) {
            tsoContent.getSettings().setTextZoom(fontSizePercentage);
        }
    }
}

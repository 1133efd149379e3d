package com.cyvalor.eunited.view.customviews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalor.eunited.R;

/**
 * Ad banner at the bottom of the screen. The ad service is not rebuilt: this is a plain
 * placeholder banner naming its ad unit, with a close button.
 */
public class AdBanner extends LinearLayout {

    private final TextView label;
    private final ImageView closeButton;
    private String adUnitId;

    public AdBanner(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.LTGRAY);
        label = new TextView(context);
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription(context.getString(R.string.ad_placeholder_close));
        addView(closeButton);
    }

    public void setAdCloseBtnClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Targeting only matters to the ad service, which is not rebuilt. */
    public void setCustomTargeting(String key, String value) {
    }

    public void loadAd() {
        label.setText(getContext().getString(R.string.ad_placeholder_message, adUnitId));
    }
}

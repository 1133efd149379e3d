package com.cyvalor.eunited.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.activity.BaseActivity;

/**
 * The start-up ad popup. Stand-in: the ad service behind it is not rebuilt, so the popup is a plain
 * placeholder that names its ad unit. It shows once per run of the app (BaseActivity.adShown).
 */
public class AdDialog {

    private final Activity activity;
    private final String adUnitId;
    private boolean deferPopup;

    public AdDialog(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /** With true, show() waits until the screen behind has been laid out. */
    public void setDeferPopup(boolean deferPopup) {
        this.deferPopup = deferPopup;
    }

    public void show() {
        if (BaseActivity.adShown) {
            return;
        }
        BaseActivity.adShown = true;
        Runnable popup = () -> {
            if (!activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.ad_placeholder_title)
                        .setMessage(activity.getString(R.string.ad_placeholder_message, adUnitId))
                        .setPositiveButton(R.string.ad_placeholder_close, null)
                        .show();
            }
        };
        if (deferPopup) {
            activity.getWindow().getDecorView().post(popup);
        } else {
            popup.run();
        }
    }
}

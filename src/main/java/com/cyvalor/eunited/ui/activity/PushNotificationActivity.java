/*
 * Hosts PushNotificationHistoryFragment in the push_history_container of the setting_activity
 * layout, with the window title bar removed.
 */
package com.cyvalor.eunited.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.fragment.PushNotificationHistoryFragment;

public class PushNotificationActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);

        PushNotificationHistoryFragment fragment = new PushNotificationHistoryFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.push_history_container, fragment).commit();
    }

}

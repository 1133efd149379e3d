/*
 * Hosts one SinchewWebFragment, placed into the sinchewactivity_sinchewwebfragment container of
 * the sichew_web_activity layout on every onCreate.
 */
package com.cyvalor.eunited.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.fragment.SinchewWebFragment;

public class SinchewWebActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sichew_web_activity);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = createFragment();

        fm.beginTransaction()
                .replace(R.id.sinchewactivity_sinchewwebfragment,fragment)
                .commit();

    }

    /**
     * A subclass can override this to place a different fragment in the same container.
     */
    protected Fragment createFragment(){
        return new SinchewWebFragment();
    }
}

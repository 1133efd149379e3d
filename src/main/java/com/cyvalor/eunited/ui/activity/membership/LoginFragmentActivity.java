/*
 * Hosts the login fragment declared in its layout, with the action bar hidden, and passes activity
 * results on to it.
 */
package com.cyvalor.eunited.ui.activity.membership;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.fragment.membership.LoginFragment;

public class LoginFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_fragment_activity_layout);

        getActionBar().hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for activities started through this activity arrive here and are forwarded to
        // the fragment in membership_loginFragment only when it is a LoginFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id
                .membership_loginFragment);
        if (fragment instanceof LoginFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

package com.cyvalor.eunited.view.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyvalor.eunited.store.StoreMainFragmentContainer;
import com.cyvalor.eunited.ui.fragment.EpaperContactUsFragment;
import com.cyvalor.eunited.ui.fragment.EpaperSettingsFragment;
import com.cyvalor.eunited.ui.fragment.membership.LoginFragment;

/**
 * The screen behind each drawer row. Rows without a fragment (0 the header, 2 the newsstand, 5 the
 * web news) give null; MainActivity handles those itself.
 */
public class DrawerFragmentAdapter {

    public static final int LOGIN_TAB = 4;

    /** The manager MainActivity commits the returned fragments to; nothing here needs it. */
    public DrawerFragmentAdapter(FragmentManager fragmentManager) {
    }

    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new StoreMainFragmentContainer();
            case 3:
                return new EpaperSettingsFragment();
            case LOGIN_TAB:
                return new LoginFragment();
            case 6:
                return new EpaperContactUsFragment();
            default:
                return null;
        }
    }
}

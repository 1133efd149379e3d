package com.cyvalor.eunited.store;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The three tabs of the store container: 0 the store with a section filter, 1 the library, 2 the
 * store for all sections. Each position keeps its fragment.
 */
public class StoreFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] tabs = new Fragment[3];

    public StoreFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (tabs[position] == null)
            tabs[position] = position == 1 ? new LibraryFragment() : new StoreFragment();
        return tabs[position];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}

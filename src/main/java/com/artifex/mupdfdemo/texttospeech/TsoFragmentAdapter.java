/*
 * Builds one TextSpeechObjectFragment per article up front and serves them to the pager by index,
 * with the article title as each page title. A font size change is pushed to every fragment held,
 * so pages whose view is not yet created pick it up when it is built.
 */
package com.artifex.mupdfdemo.texttospeech;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TsoFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<TextSpeechObjectFragment> mData = new ArrayList<>();

    public TsoFragmentAdapter(FragmentManager fm, ArrayList<TextSpeechObject> tsoData, InteractiveTextToSpeechActivity.BarControl barControl) {
        super(fm);
        for (TextSpeechObject tso : tsoData) {
            mData.add(new TextSpeechObjectFragment(tso, barControl));
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Fragment getItem(int i) {
        return mData.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mData.get(position).mTso.getTitle();
    }

    public void setFontSize(int percentage) {
        for (TextSpeechObjectFragment frag : mData) {
            frag.setFontSize(percentage);
        }
    }
}

/*
 * Shows the simple-reader switch and keeps it in step with the "useSimpleReader" flag of the
 * "toggles" preferences file, reading the flag when the view is built and writing each change
 * back.
 */
package com.cyvalor.eunited.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;

/**
 * Reading settings: the simple-reader switch ("toggles"/"useSimpleReader"), which PDFUtilities.openMuPDF reads.
 */
public class EpaperReadingFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public EpaperReadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epaper_reading, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences("toggles", Context.MODE_PRIVATE);
        CompoundButton simpleReader = view.findViewById(R.id.simple_reader_switch);
        // With no stored value, the switch starts off, matching the false default.
        simpleReader.setChecked(prefs.getBoolean("useSimpleReader", false));
        // apply() writes to disk in the background, so flipping the switch does not block the UI
        // thread, while later reads through the same preferences see the new value at once.
        simpleReader.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean("useSimpleReader", checked).apply());
        return view;
    }
}

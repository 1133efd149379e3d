/*
 * Inflates the contact-us layout and wires its report button to start EpaperSendReportActivity;
 * the fragment keeps no state of its own.
 */
package com.cyvalor.eunited.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.activity.EpaperSendReportActivity;

/**
 * Contact us: the contact text and a button that opens the report form (EpaperSendReportActivity).
 */
public class EpaperContactUsFragment extends Fragment {

    /**
     * Callback type for a host activity; nothing in this fragment calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public EpaperContactUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epaper_contact_us, container, false);
        view.findViewById(R.id.send_report_button).setOnClickListener(v -> startActivity(new Intent(getActivity(), EpaperSendReportActivity.class)));
        return view;
    }
}

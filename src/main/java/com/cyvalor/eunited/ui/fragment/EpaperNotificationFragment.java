/*
 * Hosts the push notification history inside the notification settings screen by putting a
 * PushNotificationHistoryFragment into notification_history_frame through the child fragment
 * manager.
 */
package com.cyvalor.eunited.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;

/**
 * Notification settings: shows the notification history (PushNotificationHistoryFragment).
 */
public class EpaperNotificationFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public EpaperNotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epaper_notification, container, false);
        // The history is added only on a fresh creation, because after recreation the child
        // manager restores the one already added, and adding again would stack a second copy in
        // the frame.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().add(R.id.notification_history_frame, new PushNotificationHistoryFragment()).commit();
        return view;
    }
}

package com.cyvalor.eunited.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.activity.MainActivity;

/**
 * Settings list: Reading, Notifications, Download settings, Storage, Contact us; a row opens its
 * screen in content_frame on the back stack.
 */
public class EpaperSettingsFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // Set once a row has opened its screen, so coming back restores the menu icon.
    private boolean openedChild = false;

    public EpaperSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epaper_settings, container, false);
        ListView list = view.findViewById(R.id.settings_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.settings_items)));
        list.setOnItemClickListener((parent, row, position, id) -> open(position));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Back pops the settings screens again (the store sets it to leave for home instead).
        activity.setZero();
        if (openedChild)
            activity.setNav();
    }

    private void open(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new EpaperReadingFragment();
                break;
            case 1:
                fragment = new EpaperNotificationFragment();
                break;
            case 2:
                fragment = new EpaperDownloadSettingFragment();
                break;
            case 3:
                fragment = new EpaperStorageInfoFragment();
                break;
            default:
                fragment = new EpaperContactUsFragment();
        }
        openedChild = true;
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        ((MainActivity) getActivity()).setBack(fragment);
    }
}

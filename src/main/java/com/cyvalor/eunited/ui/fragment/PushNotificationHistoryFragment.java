/*
 * Builds a plain list of stored push messages by reading one string from each of three preference
 * files. They are shown in a ListView made in code, with no layout resource.
 */
package com.cyvalor.eunited.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Lists the push messages kept on the device: the actions GCMIntentService stores and the link
 * MyGcmListenerService stores.
 */
public class PushNotificationHistoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> messages = new ArrayList<>();
        // The call order is the row order: the two "action" values come first, then the "webview"
        // url.
        add(messages, "PushNotificationPref", "action");
        add(messages, "CustomTabPush", "action");
        add(messages, "webview", "url");
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, messages));
        return list;
    }

    private void add(ArrayList<String> messages, String file, String key) {
        String value = requireContext().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        // A file or key that holds nothing gives null and adds no row, so with nothing stored the
        // list is empty.
        if (value != null) {
            messages.add(value);
        }
    }
}

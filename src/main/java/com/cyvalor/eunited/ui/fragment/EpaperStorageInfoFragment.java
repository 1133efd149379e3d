/*
 * Shows where downloaded papers are stored, how much space they take and how much is free, and
 * offers a delete-all button. showStorage fills the three text views from ExternalStorageHelper
 * and ScheduledDownloadService. Once the user confirms in the two-button dialog,
 * SettingFragment_right.deleteAllBook removes the books and showStorage runs again, so the figures
 * follow the emptied folder.
 */
package com.cyvalor.eunited.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.downloadModule.ScheduledDownloadService;
import com.cyvalor.eunited.ui.fragment.settings.SettingFragment_right;
import com.cyvalor.eunited.utils.DialogUtilities;

import java.io.File;

/**
 * Storage settings: where the papers are kept, the space they use, the free space, and delete-all.
 */
public class EpaperStorageInfoFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Kept so showStorage can reach the text views after onCreateView, including from the dialog
     * callback.
     */
    private View view;

    public EpaperStorageInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_epaper_storage_info, container, false);
        showStorage();
        view.findViewById(R.id.delete_all_button).setOnClickListener(v -> DialogUtilities.showTwoButtonDialog(getActivity(),
                getString(R.string.settings_delete_all), getString(R.string.settings_delete_all_message), new DialogUtilities.TwoButtonCallback() {
                    @Override
                    public void onYesClicked() {
                        // Deletion comes first and the figures are recomputed right after it, so
                        // the screen shows the used space dropping and the free space growing.
                        SettingFragment_right.deleteAllBook(getActivity());
                        showStorage();
                    }

                    @Override
                    public void onNoClicked() {
                    }
                }));
        return view;
    }

    private void showStorage() {
        ExternalStorageHelper storageHelper = ExternalStorageHelper.init(getActivity());
        String path = storageHelper.getStoragePath();
        // The place is labelled external only when the flag equals USE_EXTERNAL_STORAGE_TRUE, and
        // any other value, null included, labels it internal.
        boolean external = ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE.equals(storageHelper.getUseExternalStorageFlag());
        ((TextView) view.findViewById(R.id.storage_place_text)).setText(getString(external ? R.string.settings_storage_external : R.string.settings_storage_internal, path));
        ((TextView) view.findViewById(R.id.storage_used_text)).setText(getString(R.string.settings_storage_used,
                Formatter.formatFileSize(getActivity(), ScheduledDownloadService.getFolderSize(new File(path)))));
        ((TextView) view.findViewById(R.id.storage_free_text)).setText(getString(R.string.settings_storage_free,
                Formatter.formatFileSize(getActivity(), ExternalStorageHelper.getStorageFreeSpace(path))));
    }
}

package com.cyvalor.eunited.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;

import java.io.File;

/**
 * Checks that the folder the papers are kept in is there (and writable when needed).
 */
public class SDCardChecking {

    /** True when the storage folder exists or can be made, and can be written when needWrite; otherwise false, after an alert when showAlert. */
    public static boolean checkStorage(Context context, boolean showAlert, boolean needWrite) {
        File dir = new File(ExternalStorageHelper.init(context).getStoragePath());
        boolean ready = (dir.isDirectory() || dir.mkdirs()) && (!needWrite || dir.canWrite());
        if (!ready && showAlert) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.storage_unavailable_title)
                    .setMessage(R.string.storage_unavailable_message)
                    .setPositiveButton(R.string.dialog_ok, null)
                    .show();
        }
        return ready;
    }
}

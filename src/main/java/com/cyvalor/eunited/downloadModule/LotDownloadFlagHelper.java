/*
 * Stores one boolean per edition in its own preferences file, keyed by the edition id as a decimal
 * string; for example, id 12 is stored under "12".
 */
package com.cyvalor.eunited.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per edition id, whether the scheduled download fetches that edition's papers (off until chosen).
 */
public class LotDownloadFlagHelper {

    public static final String LOT_DOWNLOAD_FLAG_FILE = "lot_download_flag.data";

    private SharedPreferences preferences;

    public LotDownloadFlagHelper(Context context) {
        preferences = context.getSharedPreferences(LOT_DOWNLOAD_FLAG_FILE, Context.MODE_PRIVATE);
    }

    public boolean getDownloadFlag(int editionCategoryId) {
        return preferences.getBoolean(String.valueOf(editionCategoryId), false);
    }

    public void setDownloadFlag(int editionCategoryId, boolean downloadFlag) {
        // commit writes before returning, so a following getDownloadFlag sees the new value.
        preferences.edit().putBoolean(String.valueOf(editionCategoryId), downloadFlag).commit();
    }
}

/*
 * Round-trips the list through one SharedPreferences string. setEditionCategories serialises each
 * entry with getJSONObject, and getEditionCategories parses them back with the
 * DownloadEditionCategory JSON constructor.
 */
package com.cyvalor.eunited.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the editions last listed by the server as a JSON array of DownloadEditionCategory, so the
 * download settings can offer them offline.
 */
public class EditionCategorySettingsHelper {

    public static final String EDITION_CATEGORY_FILE = "edition_category_settings.data";
    public static final String EDITION_CATEGORY_KEY = "edition_categories";

    private SharedPreferences preferences;

    public EditionCategorySettingsHelper(Context context) {
        preferences = context.getSharedPreferences(EDITION_CATEGORY_FILE, Context.MODE_PRIVATE);
    }

    public ArrayList<DownloadEditionCategory> getEditionCategories() {
        ArrayList<DownloadEditionCategory> editions = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list. On a parse error the stack
            // trace is printed and the entries read before it are returned.
            JSONArray array = new JSONArray(preferences.getString(EDITION_CATEGORY_KEY, "[]"));
            for (int i = 0; i < array.length(); i++)
                editions.add(new DownloadEditionCategory(array.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return editions;
    }

    public void setEditionCategories(List<DownloadEditionCategory> editions) {
        JSONArray array = new JSONArray();
        for (DownloadEditionCategory edition : editions)
            array.put(edition.getJSONObject());
        // commit writes synchronously, so a read right after sees the new list. The whole array
        // replaces the one stored before.
        preferences.edit().putString(EDITION_CATEGORY_KEY, array.toString()).commit();
    }
}

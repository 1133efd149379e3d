package com.cyvalor.jsonDownloader;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

/**
 * JsonDownloader's cache: each URL's reply, its "version" field and the time it expires, kept in
 * one preferences file (the one getCacheList names, which BaseActivity.clearSharedPreferences
 * deletes). An expired entry counts as absent.
 */
public class CacheJsonSharePre {

    private static final String CACHE_NAME = "CacheJson";

    public static Set<String> getCacheList(Context context) {
        return Collections.singleton(CACHE_NAME);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    private static boolean isValid(SharedPreferences preferences, String url) {
        return System.currentTimeMillis() < preferences.getLong(url + "#expires", 0);
    }

    public static String getCacheData(Context context, String url) {
        SharedPreferences preferences = preferences(context);
        return isValid(preferences, url) ? preferences.getString(url, null) : null;
    }

    /** "0" when nothing valid is cached, so the server sends the whole reply. */
    public static String getCacheDataVersion(Context context, String url) {
        SharedPreferences preferences = preferences(context);
        return isValid(preferences, url) ? preferences.getString(url + "#version", "0") : "0";
    }

    public static void cacheCurrentData(Context context, String url, String json, int cacheInMinute) {
        String version;
        try {
            version = new JSONObject(json).optString("version", "0");
        } catch (JSONException e) {
            version = "0";
        }
        preferences(context).edit().putString(url, json).putString(url + "#version", version)
                .putLong(url + "#expires", System.currentTimeMillis() + cacheInMinute * 60000L).apply();
    }
}

package com.cyvalor.eunited.utils;

import android.content.Context;

import com.cyvalor.eunited.R;

/**
 * The bases of the backend's URLs, on the stored "mainBaseUrl" (Splash stores it from base_config)
 * or else the api_base_url setting. The bases end without a slash; the url_* strings put after
 * them start with one.
 */
public class URLHelp {

    private final String baseUrl;

    public URLHelp(Context context) {
        this(context, storedBaseUrl(context));
    }

    public URLHelp(Context context, String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    private static String storedBaseUrl(Context context) {
        String stored = AppPreference.Companion.getInstance(context).getString("mainBaseUrl");
        return stored != null ? stored : context.getString(R.string.api_base_url);
    }

    public String getAPIURL() {
        return baseUrl + "epaper/e-commerce/api_v3";
    }

    public String getBaseURLStore() {
        return baseUrl + "epaper/mobimax";
    }

    /** A format string: with a book id as its %s it is the base of that book's files. */
    public String getBaseDownloadURL() {
        return baseUrl + "epaper/mobimax/download/%s";
    }
}

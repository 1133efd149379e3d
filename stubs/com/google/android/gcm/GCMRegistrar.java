/*
 * Stand-in for the legacy GCM client library's GCMRegistrar: the registration id is kept in the
 * "com.google.android.gcm" preferences; it is "" until GCMBaseIntentService handles a
 * registration Intent.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
    }
}

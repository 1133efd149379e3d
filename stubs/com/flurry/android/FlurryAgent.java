/*
 * Stand-in for the Flurry analytics SDK (Flurry's servers cannot be reached): the events the app
 * logs are written to the device log once init has run.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;
    private static boolean initialized;

    /** Turns the agent's own diagnostic messages on or off. */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        initialized = true;
        if (logEnabled) {
            Log.d(TAG, "init " + apiKey);
        }
    }

    public static void logEvent(String eventId) {
        if (initialized) {
            Log.i(TAG, eventId);
        }
    }
}

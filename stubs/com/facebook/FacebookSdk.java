/*
 * Stand-in for the Facebook SDK entry point (the SDK needs Facebook's servers): the sign-in
 * stand-ins answer from the account held in LoginManager, so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}

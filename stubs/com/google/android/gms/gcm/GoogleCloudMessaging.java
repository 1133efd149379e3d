/* Stand-in for Play services' GoogleCloudMessaging (GCM is shut down): the instance and the token scope. */
package com.google.android.gms.gcm;

import android.content.Context;

public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }
}

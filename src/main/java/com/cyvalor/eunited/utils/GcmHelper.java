package com.cyvalor.eunited.utils;

import android.app.Activity;

/**
 * Registers this device's push token, with the device type it was built for, on the server.
 */
public class GcmHelper {

    public static final String GCM_DEVICE_TYPE_PHONE = "Mobile";
    public static final String GCM_DEVICE_TYPE_TABLET = "Tablet";

    /** Device type of the last helper built; GCMIntentService registers with it. */
    public static String deviceType = GCM_DEVICE_TYPE_PHONE;

    private final Activity activity;

    public GcmHelper(Activity activity, String deviceType) {
        this.activity = activity;
        GcmHelper.deviceType = deviceType;
    }

    /** Blocking network call: run it off the main thread. */
    public void registerDeviceAndUser(String regId) {
        ServerUtilities.register(activity, deviceType, regId);
    }
}

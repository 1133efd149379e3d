/*
 * Sends push token registrations and removals to the backend synchronously. register and
 * unregister each build a Retrofit call from ApiServices with the store type and version, and send
 * executes it on the calling thread and logs the outcome.
 */
package com.cyvalor.eunited.utils;

import android.content.Context;
import android.util.Log;

import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import java.io.IOException;

import retrofit2.Call;

/**
 * Adds this device's push token to the server and deletes it there (blocking calls).
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    public static void register(Context context, String deviceType, String registrationId) {
        // Only registration sends the device id, which it reads from a new LoginUser for this
        // context.
        send(api().addDeviceToken(registrationId, deviceType, new LoginUser(context).getDeviceID(), "Android",
                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION()));
    }

    public static void unregister(Context context, String deviceType, String registrationId) {
        send(api().deleteDeviceToken(registrationId, deviceType,
                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION()));
    }

    private static ApiServices api() {
        return ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
    }

    private static void send(Call<?> call) {
        try {
            // execute() blocks until the server answers, so callers must be off the main thread,
            // and an HTTP error status is only logged here, while network failures land in the
            // catch below.
            int code = call.execute().code();
            Log.d(TAG, call.request().url().encodedPath() + " answered " + code);
        } catch (IOException e) {
            Log.e(TAG, "push token not sent", e);
        }
    }
}

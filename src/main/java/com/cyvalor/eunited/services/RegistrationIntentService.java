/*
 * Registers this device for push messages on an IntentService worker thread, where the blocking
 * token fetch is allowed. The token goes to the app server through ServerUtilities.register before
 * topics are subscribed. A subscription failure therefore leaves the server registration done but
 * the completion broadcast unsent. The broadcast goes through LocalBroadcastManager, so only
 * receivers in this process see it.
 */
package com.cyvalor.eunited.services;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvalor.eunited.utils.GcmHelper;
import com.cyvalor.eunited.utils.ServerUtilities;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Fetches a GCM token, subscribes it to each topic, and broadcasts "COMPLETE" when both succeed.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each name is prefixed with "/topics/", so "global" becomes "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        // A failure in fetching or subscribing is printed, and "COMPLETE" is not broadcast.
        try {
            final InstanceID instanceID = InstanceID.getInstance(this);
            // getToken with scope "GCM" performs network I/O and throws IOException when it fails.
            final String userToken = instanceID
                    .getToken("YOUR_GCM_SENDER_ID",
                            "GCM", null);
            sendRegistrationToServer(userToken);
            subscribeTopics(userToken);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void subscribeTopics(String token) throws IOException {
        final GcmPubSub pubSub;
        pubSub = GcmPubSub.getInstance(this);

        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    private void sendRegistrationToServer(String token) {
        ServerUtilities.register(this, GcmHelper.deviceType, token);
    }

}

/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase's servers cannot be
 * reached): started with the library's intents, it calls onMessageReceived for a
 * "com.google.android.c2dm.intent.RECEIVE" Intent (its extras are the message) and onNewToken for
 * a "com.google.firebase.messaging.NEW_TOKEN" Intent (extra "token"). A test may also call
 * onMessageReceived(new RemoteMessage(bundle)) on the created service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras() == null ? new Bundle() : intent.getExtras()));
        } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

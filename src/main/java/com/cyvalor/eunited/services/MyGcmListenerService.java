/*
 * Receives Firebase Cloud Messaging callbacks and turns every message into one notification that
 * opens SplashScreenActivity. A "webview" entry in the message data is saved to the "webview"
 * SharedPreferences file with a showNotificationURL flag, and is also passed as an intent extra.
 * Refreshed tokens are only logged.
 */
package com.cyvalor.eunited.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.ui.activity.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        Log.e("NEW_TOKEN", "Firebase token refreshed");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Log.d("TAG", "Firebase " + message.getData());
        sendNotification(message);
    }

    private void sendNotification(@NonNull RemoteMessage message) {
        // getNotification() is null for data-only messages, which show the app's name alone.
        final RemoteMessage.Notification notification = message.getNotification();
        final String title = notification != null ? notification.getTitle() : getString(R.string.app_name);
        final String body = notification != null ? notification.getBody() : null;
        final Intent intent = new Intent(this, SplashScreenActivity.class);

        Log.d("TAG", "Firebase " + message.getData());
        if (message.getData() != null &&
                message.getData().get("webview") != null) {
            final SharedPreferences sharedPref = getSharedPreferences(
                    "webview", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPref.edit();

            // Both values go through the same editor, so the single apply() stores the URL and the
            // flag together, asynchronously.
            editor.putString("url", message.getData().get("webview"));
            editor.putBoolean("showNotificationURL", true).apply();

            Log.d("TAG", "Firebase " + message.getData().get("webview"));
            intent.putExtra("webview", message.getData().get("webview"));
            // CLEAR_TOP is added only for webview messages. A SplashScreenActivity already in the
            // task is then brought forward and the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // FLAG_ONE_SHOT lets this pending intent be sent only once, so a tap launches the screen a
        // single time.
        final PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0 /* Request code */,
                        intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Channel "eunited" must exist on Android O and later for the notification to show. The
        // priority set here only matters below O, where channels do not apply.
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "eunited")
                        .setSmallIcon(R.drawable.sinchew)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        final NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists keeps its existing importance and user settings,
        // so running this for every message changes nothing after the first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel
                    ("eunited",
                            "United Daily channel",
                            NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Id 0 means each new message replaces the one still shown from before.
        notificationManager
                .notify(0 /* ID of notification */,
                        notificationBuilder.build());
    }
}

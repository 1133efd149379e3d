/*
 * Reacts to a broadcast by starting the daytime scheduled download, but only when the
 * auto-download setting is on. It first posts a notification that opens MainActivity, then starts
 * ScheduledDownloadService with "key_isnight" set to false. NightBroadcastReceiver does the same
 * with true.
 */
package com.cyvalor.eunited.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.eunited.downloadModule.ScheduledDownloadService;
import com.cyvalor.eunited.ui.activity.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MorningBroadcastReceiver extends BroadcastReceiver {

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        // With auto-download off, nothing is shown and no service is started.
        if (!(new AutoDownloadSettingsHelper(context).getAutoDownloadFlag()))
            return;
        int icon = R.drawable.noti_icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notificationNewVersion;
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        // Below Jelly Bean the notification is built through reflection with the fixed "Title" and
        // "Text". A missing setLatestEventInfo only prints its exception, and the notification is
        // still posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notificationNewVersion = new Notification(icon, "Title", when);
            try {
                Method deprecatedMethod = notificationNewVersion.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                deprecatedMethod.invoke(notificationNewVersion, context, "Title", "Text", contentIntent);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // The text carries the time the broadcast arrived, formatted in the default locale,
            // for example "7:05 AM" for five past seven in the morning.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            String stringTime = sdf.format(new Date());
            notificationNewVersion = new NotificationCompat.Builder(context)
                    .setContentTitle("Morning News Automatic Download")
                    .setContentText("Automatic download starts at \uff1a " + stringTime)
                    .setSmallIcon(R.drawable.noti_icon)
                    .setContentIntent(contentIntent)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .build();
        }
        // Auto-cancel and default sound are added after building, so both branches end with the
        // same flags. Id 0 replaces any earlier notification this app posted with id 0.
        notificationNewVersion.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationNewVersion.defaults |= Notification.DEFAULT_SOUND;
        notificationManager.notify(0, notificationNewVersion);

        // The service is started only after the notification has been posted, with "key_isnight"
        // set to false.
        Intent serviceIntent = new Intent(context, ScheduledDownloadService.class);
        serviceIntent.putExtra("key_isnight", false);
        context.startService(serviceIntent);
    }

}

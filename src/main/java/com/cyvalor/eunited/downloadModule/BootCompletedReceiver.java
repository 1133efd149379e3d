/*
 * Re-registers the daily download alarms on any broadcast it receives, without checking the
 * action. AlarmManager alarms are cleared when the device restarts.
 */
package com.cyvalor.eunited.downloadModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmHelper.createDownloadAlarm(context);
    }
}

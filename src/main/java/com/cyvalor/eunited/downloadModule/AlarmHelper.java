/*
 * Schedules two daily repeating wake-up alarms from the auto-download settings. One sends a
 * broadcast to MorningBroadcastReceiver and the other to NightBroadcastReceiver, and each first
 * fires at the next occurrence of its configured hour and minute. A separate check tests a fixed
 * day window that does not depend on the stored settings.
 */
package com.cyvalor.eunited.downloadModule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvalor.eunited.services.MorningBroadcastReceiver;
import com.cyvalor.eunited.services.NightBroadcastReceiver;

import java.util.Calendar;

public class AlarmHelper {

    public static void createDownloadAlarm(Context context) {

        AutoDownloadSettingsHelper autoDownloadSettingsHelper = new AutoDownloadSettingsHelper(context);
        int morningHour = autoDownloadSettingsHelper.getMorningHour();
        int morningMinutes = autoDownloadSettingsHelper.getMorningMinute();

        int eveningHour = autoDownloadSettingsHelper.getEveningHour();
        int eveningMinutes = autoDownloadSettingsHelper.getEveningMinute();

        Calendar morningCalendar = Calendar.getInstance();
        morningCalendar.set(Calendar.HOUR_OF_DAY, morningHour);
        morningCalendar.set(Calendar.MINUTE, morningMinutes);
        morningCalendar.set(Calendar.SECOND, 0);

        // A time equal to or earlier than now is moved a day ahead. For example, with a morning
        // time of 6:30 and the clock at 7:00, the alarm first fires at 6:30 the next day.
        if (Calendar.getInstance().after(morningCalendar) || Calendar.getInstance().equals(morningCalendar))
            morningCalendar.add(Calendar.DAY_OF_WEEK, 1); // set trigger on next day

        Calendar eveningCalendar = Calendar.getInstance();
        eveningCalendar.set(Calendar.HOUR_OF_DAY, eveningHour);
        eveningCalendar.set(Calendar.MINUTE, eveningMinutes);
        eveningCalendar.set(Calendar.SECOND, 0);

        if (Calendar.getInstance().after(eveningCalendar) || Calendar.getInstance().equals(eveningCalendar))
            eveningCalendar.add(Calendar.DAY_OF_WEEK, 1); // set trigger on next day

        // Both values are absolute wall-clock times, matching RTC_WAKEUP below.
        long morningTime = morningCalendar.getTimeInMillis();
        long eveningTime = eveningCalendar.getTimeInMillis();

        // Download on day time
        {
            Intent intent = new Intent(context, MorningBroadcastReceiver.class);
            // The request code is fixed, so calling this again yields an equal PendingIntent and
            // AlarmManager replaces the earlier alarm instead of adding a second one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 234324243, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, morningTime, AlarmManager.INTERVAL_DAY, alarmIntent);
        }

        // Download on night time
        {
            Intent intent = new Intent(context, NightBroadcastReceiver.class);
            // Uses a different request code and receiver from the morning alarm, so the two alarms
            // stay separate.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 123213132, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // trigger every day
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, eveningTime, AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

    /**
     * Returns true from 6:00 inclusive up to 18:30 exclusive on the current day, ignoring the
     * configured morning and evening times. At 18:30:00 it returns false.
     */
    public static boolean checkIsDay() {
        // 6:00 - 18:30
        Calendar dayStartCalendar = Calendar.getInstance();
        dayStartCalendar.set(Calendar.HOUR_OF_DAY, 6);
        dayStartCalendar.set(Calendar.MINUTE, 0);
        dayStartCalendar.set(Calendar.SECOND, 0);

        Calendar dayEndCalendar = Calendar.getInstance();
        dayEndCalendar.set(Calendar.HOUR_OF_DAY, 18);
        dayEndCalendar.set(Calendar.MINUTE, 30);
        dayEndCalendar.set(Calendar.SECOND, 0);

        long startTimeMilli = dayStartCalendar.getTimeInMillis();
        long endTimeMilli = dayEndCalendar.getTimeInMillis();
        long currentMilli = System.currentTimeMillis();

        // All three values are epoch milliseconds, so the window follows the local time set on the
        // calendars.
        return (currentMilli >= startTimeMilli && currentMilli < endTimeMilli);
    }
}

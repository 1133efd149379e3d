package com.cyvalor.eunited.downloadModule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyvalor.eunited.services.MorningBroadcastReceiver;
import com.cyvalor.eunited.services.NightBroadcastReceiver;

import java.util.Calendar;

public class AlarmHelper {

    /**
     * Schedules two daily RTC_WAKEUP alarms from the saved morning and evening times. Calling this
     * again replaces them, because the same receiver and request code give an equal PendingIntent.
     */
    public static void createDownloadAlarm(Context context) {

        AutoDownloadSettingsHelper autoDownloadSettingsHelper = new AutoDownloadSettingsHelper(context);
        int morningHour = autoDownloadSettingsHelper.getMorningHour();
        int morningMinutes = autoDownloadSettingsHelper.getMorningMinute();

        int eveningHour = autoDownloadSettingsHelper.getEveningHour();
        int eveningMinutes = autoDownloadSettingsHelper.getEveningMinute();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, morningHour);
        calendar.set(Calendar.MINUTE, morningMinutes);
        calendar.set(Calendar.SECOND, 0);

        // A time already passed today moves to tomorrow, since a past first trigger would fire at
        // once. For example, at 07:00 with morning 06:30, the first alarm is 06:30 the next day.
        if (Calendar.getInstance().after(calendar) || Calendar.getInstance().equals(calendar))
            calendar.add(Calendar.DAY_OF_WEEK, 1); // set trigger on next day

        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, eveningHour);
        calendar1.set(Calendar.MINUTE, eveningMinutes);
        calendar1.set(Calendar.SECOND, 0);

        if (Calendar.getInstance().after(calendar1) || Calendar.getInstance().equals(calendar1))
            calendar1.add(Calendar.DAY_OF_WEEK, 1); // set trigger on next day

        long cT = calendar.getTimeInMillis();
        long cT1 = calendar1.getTimeInMillis();
        long current = System.currentTimeMillis();

        // Download on day time
        {
            long firstTime = cT;
            // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in an int.
            long delta = 1000 * 60 * 60 * 24;
            Intent intent = new Intent(context, MorningBroadcastReceiver.class);
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 234324243, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, delta, sentIntent);
        }

        // Download on night time
        {
            long firstTime = cT1;
            long delta = 1000 * 60 * 60 * 24; // trigger every day
            Intent intent = new Intent(context, NightBroadcastReceiver.class);
            PendingIntent sentIntent = PendingIntent.getBroadcast(context, 123213132, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, delta, sentIntent);
        }
    }

    /**
     * The window is fixed local time, from 06:00 inclusive to 18:30 exclusive. It ignores the
     * saved morning and evening settings.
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

        boolean isDay = (currentMilli >= startTimeMilli && currentMilli < endTimeMilli);

        Calendar time = Calendar.getInstance();
        return isDay;
    }
}

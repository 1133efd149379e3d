/*
 * Loads the auto-download settings from a private SharedPreferences file once, in the constructor,
 * and holds them in fields that callers read and change through getters and setters; saveChanges
 * writes them all back. Every setter marks the object dirty, and saveChanges writes only when that
 * mark is set, so changes are lost unless saveChanges is called after them. Each instance keeps
 * its own copy. Another instance sees the changes only once they are saved and that instance is
 * constructed afterwards.
 */
package com.cyvalor.eunited.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

public class AutoDownloadSettingsHelper {

    public static final String AUTODOWNLOAD_SETTING_FILE = "autodownload_settings.data";

    public final static String AUTODOWNLOAD_MORNING_HOUR = "autodownload_morning_hour";
    public final static  String AUTODOWNLOAD_MORNING_MINUTE = "autodownload_morning_minute";

    public final static  String AUTODOWNLOAD_EVENING_HOUR = "autodownload_evening_hour";
    public final static  String AUTODOWNLOAD_EVENING_MINUTE = "autodownload_evening_minute";

    public final static  String AUTODOWNLOAD_FLAG="autodownload_flag";
    public final static String AUTODELETE_FLAG = "autodelete_flag";

    public final static  String WIFIDOWNLOAD_FLAG="wifidownload_flag";

    public final static String MAX_USED_SPACE_PARAM = "max_used_space";
    /**
     * Fallback when no value has been stored.
     */
    public static int DEFAULT_MAX_USED_SPACE = 500;
    /**
     * Lower bound applied when loading: a stored value below it is raised to it on read.
     */
    public static int MIN_USED_SPACE = 100;

    private int morningHour, morningMinute;
    private int eveningHour, eveningMinute;
    private boolean autoDownloadFlag;
    private boolean autoDeleteFlag;
    private boolean wifiDownloadFlag;
    /**
     * setMaxUsedSpace keeps whatever value it is given; MIN_USED_SPACE is enforced only in the
     * constructor.
     */
    private int max_used_space;

    public int getMaxUsedSpace() {
        return max_used_space;
    }

    public void setMaxUsedSpace (int maxUsedSpace) {
        // Setters mark the object dirty even when the new value equals the old one.
        isDirtyFlag=true;
        max_used_space = maxUsedSpace;
    }

    public boolean getWifiDownloadFlag() {
        return wifiDownloadFlag;
    }

    public void setWifiDownloadFlag(boolean wifiDownloadFlag) {
        this.isDirtyFlag = true;
        this.wifiDownloadFlag = wifiDownloadFlag;
    }

    public boolean getAutoDownloadFlag() {
        return autoDownloadFlag;
    }

    public void setAutoDownloadFlag(boolean autoDownloadFlag) {
        this.isDirtyFlag = true;
        this.autoDownloadFlag = autoDownloadFlag;
    }

    public boolean getAutoDeleteFlag() {
        return autoDeleteFlag;
    }

    public void setAutoDeleteFlag(boolean autoDeleteFlag) {
        isDirtyFlag =true ;
        this.autoDeleteFlag = autoDeleteFlag;
    }

    public int getMorningHour() {
        return morningHour;
    }

    public void setMorningHour(int morningHour) {
        this.isDirtyFlag = true;
        this.morningHour = morningHour;
    }

    public int getMorningMinute() {
        return morningMinute;
    }

    public void setMorningMinute(int morningMinute) {
        this.isDirtyFlag = true;
        this.morningMinute = morningMinute;
    }

    public int getEveningHour() {
        return eveningHour;
    }

    public void setEveningHour(int eveningHour) {
        this.isDirtyFlag = true;
        this.eveningHour = eveningHour;
    }

    public int getEveningMinute() {
        return eveningMinute;
    }

    public void setEveningMinute(int eveningMinute) {
        this.isDirtyFlag = true;
        this.eveningMinute = eveningMinute;
    }

    /**
     * Set by any setter and cleared by saveChanges; it stops saveChanges from writing when no
     * setter was called.
     */
    private boolean isDirtyFlag = false;

    private Context context;

    public AutoDownloadSettingsHelper(Context context){
        this.context = context;

        SharedPreferences preferences= context.getSharedPreferences(AUTODOWNLOAD_SETTING_FILE,Context.MODE_PRIVATE);
        // Defaults when nothing is stored are morning 6:30, evening 18:30, auto download off, auto
        // delete on, Wi-Fi download off and max used space 500.
        morningHour =preferences.getInt(AUTODOWNLOAD_MORNING_HOUR,6);
        morningMinute =preferences.getInt(AUTODOWNLOAD_MORNING_MINUTE,30);

        eveningHour = preferences.getInt(AUTODOWNLOAD_EVENING_HOUR,18);
        eveningMinute = preferences.getInt(AUTODOWNLOAD_EVENING_MINUTE,30);

        autoDownloadFlag =preferences.getBoolean(AUTODOWNLOAD_FLAG,false);
        autoDeleteFlag = preferences.getBoolean(AUTODELETE_FLAG,true);

        wifiDownloadFlag = preferences.getBoolean(WIFIDOWNLOAD_FLAG,false);
        max_used_space = preferences.getInt(MAX_USED_SPACE_PARAM, DEFAULT_MAX_USED_SPACE);
        // For example, a stored 50 becomes 100 here, while a stored 300 is kept.
        if (max_used_space < MIN_USED_SPACE)
            max_used_space = MIN_USED_SPACE;
    }

    public void saveChanges(){

        // Nothing is written for an instance whose setters were never called.
        if (isDirtyFlag) {

            // The flag is cleared before writing, so a failed commit still leaves the object
            // marked clean.
            isDirtyFlag = false;
            // Every field is written, not only the changed ones, so this instance's values
            // overwrite all the keys in the file.
            SharedPreferences preferences = context.getSharedPreferences(AUTODOWNLOAD_SETTING_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(AUTODOWNLOAD_MORNING_HOUR, morningHour);
            editor.putInt(AUTODOWNLOAD_MORNING_MINUTE, morningMinute);

            editor.putInt(AUTODOWNLOAD_EVENING_HOUR, eveningHour);
            editor.putInt(AUTODOWNLOAD_EVENING_MINUTE, eveningMinute);

            editor.putBoolean(AUTODOWNLOAD_FLAG, autoDownloadFlag);
            editor.putBoolean(AUTODELETE_FLAG, autoDeleteFlag);

            editor.putBoolean(WIFIDOWNLOAD_FLAG, wifiDownloadFlag);
            editor.putInt(MAX_USED_SPACE_PARAM, max_used_space);
            // commit writes synchronously, and its result is ignored.
            editor.commit();

        }
    }
}

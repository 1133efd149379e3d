package com.cyvalor.eunited.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The store's date label: the same dd-MM-yyyy form AppUtils.convertDateForDisplay gives after a
 * date change.
 */
public class LunarCalenderTranslate {

    public static String getChineseTypeCalender(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
    }
}

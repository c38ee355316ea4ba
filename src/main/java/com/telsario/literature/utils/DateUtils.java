/*
 * Formats times as text and gives the length of the current month.
 */
package com.telsario.literature.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * A new formatter is made on each call, so no formatter state is shared; the time zone is the
     * device's.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** The number of days in the current month. */
    public static int getDaysOfMonth() {
        // The result depends on the date, e.g. 29 in a leap-year February and 31 in March.
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}

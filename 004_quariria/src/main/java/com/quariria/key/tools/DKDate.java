/*
 * Holds millisecond constants for time units and formats an epoch-millisecond timestamp with a
 * SimpleDateFormat pattern under the Chinese locale.
 */
package com.quariria.key.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DKDate {

    public final static long SECOND = 1000;

    public final static long MINUTE = SECOND * 60;

    public final static long HOUR = MINUTE * 60;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    public final static long DAY = HOUR * 24;


    public final static String TIME_FORMAT_0 = "yyyy-MM-dd HH:mm:ss";
    public final static String TIME_FORMAT_1 = "";
    public final static String TIME_FORMAT_2 = "";


    public static String formatTime(String format, long milliseconds) {
        // A new SimpleDateFormat is made on every call, so no instance of this non-thread-safe
        // class is shared. It uses the default time zone.
        DateFormat df = new SimpleDateFormat(format, Locale.CHINA);
        Date sysDate = new Date();
        sysDate.setTime(milliseconds);
        String dateString = df.format(sysDate);
        return dateString;
    }


}

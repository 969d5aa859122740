/*
 * Converts between the device clock, epoch seconds or millis, and date text; each call builds a
 * fresh SimpleDateFormat with the CHINA locale and the default time zone.
 */
package com.up366.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device time and date text.
 */
public class TimeUtils {

    public static int getCurrentTimeInSeconds() {
        // The int cast keeps only the low 32 bits once the seconds count passes Integer.MAX_VALUE.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static long getCurrentTimeInMillSeconds() {
        return System.currentTimeMillis();
    }

    public static String getDateTimeStringInSeconds(int seconds) {
        // 1000L makes the multiplication long, so a large seconds value does not overflow int
        // first.
        return getTimeStringByMill(seconds * 1000L, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss": homework times are sent and compared with the time of day.
     */
    public static String getDateStringY_M_D(long millis) {
        return getTimeStringByMill(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateString(long seconds) {
        return getTimeStringByMill(seconds * 1000L, "yyyy-MM-dd");
    }

    /**
     * A null millis throws NullPointerException when it is unboxed for new Date.
     */
    public static String getTimeStringByMill(Long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" text in millis.
     */
    public static long getDateTimeInMillSeconds(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
    }
}

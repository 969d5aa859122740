package com.up366.logic.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time corrected by the server clock (TimeMgr) and date text.
 */
public class TimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static long getCurrentTimeNtpInMillis() {
        return System.currentTimeMillis() + TimeMgr.getOffset();
    }

    public static long getCurrentTimeNtpInSeconds() {
        return getCurrentTimeNtpInMillis() / 1000;
    }

    public static String getTimeStringByMill(long millis, String pattern) {
        return getDateTimeString(new Date(millis), pattern);
    }

    /**
     * Takes millisecond text or "yyyy-MM-dd HH:mm:ss" text (stored homework times are either).
     */
    public static String getTimeStringByMill(String millis, String pattern) {
        if (millis.contains(":")) {
            return getDateStringToPatternStr(millis, pattern);
        }
        return getTimeStringByMill(Long.parseLong(millis), pattern);
    }

    public static String getDateTimeString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getCurrentDateTimeString() {
        return getCurrentDateTimeString(DATE_TIME);
    }

    public static String getCurrentDateTimeString(String pattern) {
        return getTimeStringByMill(getCurrentTimeNtpInMillis(), pattern);
    }

    /**
     * 0 when the text doesn't match the pattern.
     */
    public static long getDateTimeInMill(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" text in another pattern, e.g. "2024/05/01 08:30".
     */
    public static String getDateStringToPatternStr(String text, String pattern) {
        return getTimeStringByMill(getDateTimeInMill(text, DATE_TIME), pattern);
    }

    /**
     * The default end time: one month from now, "yyyy-MM-dd  HH:mm".
     */
    public static String getPreMonthTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentTimeNtpInMillis());
        calendar.add(Calendar.MONTH, 1);
        return getDateTimeString(calendar.getTime(), "yyyy-MM-dd  HH:mm");
    }

    /**
     * Millis left until the end time; 0 or less once it has passed.
     */
    public static long getJudgeTime(long endMillis) {
        return endMillis - getCurrentTimeNtpInMillis();
    }

    public static String getEndTime(long endMillis) {
        return getTimeStringByMill(endMillis, "yyyy-MM-dd HH:mm");
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前", "2天前", older than a week the date.
     */
    public static String getCreateTime(long millis) {
        long minutes = (getCurrentTimeNtpInMillis() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return getTimeStringByMill(millis, "yyyy-MM-dd");
    }
}

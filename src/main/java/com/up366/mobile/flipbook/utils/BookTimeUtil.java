package com.up366.mobile.flipbook.utils;

import com.up366.logic.common.utils.TimeUtils;

import java.util.Date;

public class BookTimeUtil {

    /**
     * How long ago the book was last studied, as the chapter list header shows it.
     */
    public static String getLastTimeStr(long studyTime) {
        long passed = System.currentTimeMillis() - studyTime;
        String dayForWeek = TimeUtils.getDateTimeString(new Date(studyTime), "E");
        // Zero means never studied. Otherwise the units go from largest down, with a month as 30
        // days and a year as 360; e.g. 25 hours gives 1 day and the weekday text, and 90 minutes
        // gives 1 hour.
        if (studyTime == 0) {
            return "未开始";
        } else if (passed > 12 * 30 * 24 * 60 * 60 * 1000L) {
            return passed / 12 / 30 / 24 / 60 / 60 / 1000L + "年前 " + dayForWeek;
        } else if (passed > 30 * 24 * 60 * 60 * 1000L) {
            return passed / 30 / 24 / 60 / 60 / 1000L + "月前 " + dayForWeek;
        } else if (passed > 24 * 60 * 60 * 1000L) {
            return passed / 24 / 60 / 60 / 1000L + "天前 " + dayForWeek;
        } else if (passed > 60 * 60 * 1000L) {
            return passed / (60 * 60 * 1000L) + "小时前";
        } else if (passed > 60 * 1000L) {
            return passed / (60 * 1000L) + "分钟前";
        }
        return "刚刚";
    }
}

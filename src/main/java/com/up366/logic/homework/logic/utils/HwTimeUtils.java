/*
 * Time checks for a homework: how long until it starts, whether it has run past its deadline or
 * time limit, and turning stored time text into milliseconds.
 */
package com.up366.logic.homework.logic.utils;

import com.up366.common.utils.StringUtils;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.homework.db.homework.Homework;

public class HwTimeUtils {

    /**
     * 距作业开始的毫秒数, 不大于 0 表示已开始
     */
    public static long judgeHomeStart(Homework homework) {
        return toMillis(homework.getBeginTime()) - TimeUtils.getCurrentTimeNtpInMillis();
    }

    /**
     * 未交的作业已过结束时间, 或限时作业的作答时长已用完
     */
    public static boolean judgeIfOutDuration(Homework homework) {
        // Any status above HAS_START is never treated as out of time.
        if (homework.getStatus() > Homework.HAS_START)
            return false;
        long end = toMillis(homework.getEndTime());
        // An empty end time gives 0 and so sets no deadline.
        if (end > 0 && end < TimeUtils.getCurrentTimeNtpInMillis())
            return true;
        // Duration 30 runs out at a stay time of 1800; a duration of 0 sets no limit.
        return homework.getDuration() > 0 && homework.getStayTime() >= homework.getDuration() * 60;
    }

    /**
     * 毫秒数文本或 "yyyy-MM-dd HH:mm:ss", 空为 0
     */
    public static long toMillis(String time) {
        if (StringUtils.isEmptyOrNull(time))
            return 0;
        if (time.contains(":"))
            return TimeUtils.getDateTimeInMill(time, "yyyy-MM-dd HH:mm:ss");
        // Text without a colon is read as a millisecond count; non-numeric text makes parseLong
        // throw.
        return Long.parseLong(time);
    }
}

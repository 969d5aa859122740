/*
 * Drives per-second homework timing. Each onTimeStart call adds one second of stay time at most
 * once per second, throttled by HwData.lastTimer, and reports elapsed seconds for untimed homework
 * or remaining seconds for timed homework, together with a timeout flag. Stay time is saved at
 * most every 10 seconds.
 */
package com.up366.mobile.homework.exercise.helper;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.logic.utils.HwTimeUtils;

public class HwTimeHelper {
    public interface IHwTimeHelper {
        void onResult(int minusLastTime, boolean timeOut);
    }

    /**
     * Hours are not wrapped, so 3725 becomes 01:02:05 and 90000 becomes 25:00:00.
     */
    public String formatTimeToHmS(int time){
        int h = time / 3600;
        int m = time / 60 % 60;
        int s = time % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public void onTimeStart(HwHelper.HwData hwData, HwHelper hwHelper, IHwTimeHelper callback){
        int duration = hwData.homework.getDuration(); // 时间
        // A duration of 0 means the homework has no time limit.
        if (duration == 0)
            noTimeDuration(hwData, callback);
        else
            hasTimeDuration(hwData, hwHelper, callback);

        // This check runs on every call, even when the one-second throttle skipped counting.
        if (hwData.isTimeOut10Sec()) {
            ContextMgr.getService(ICourseHomeMgr.class).updateHWStayTime(hwData.homework);
        }
    }

    private void noTimeDuration(HwHelper.HwData hwData, IHwTimeHelper callback){
        // Calls within one second of the last counted one are ignored, so stay time matches real
        // seconds only if callers tick at least once a second.
        if (System.currentTimeMillis() - hwData.lastTimer < 1000)
            return;
        boolean timeOver = false;
        long endDateTimeInSeonds = HwTimeUtils.toMillis(hwData.homework.getEndTime()) / 1000;
        if (endDateTimeInSeonds != 0L){
            // Time is over once the NTP-based current time passes the end time; an end time that
            // converts to 0 never times out here.
            long over = TimeUtils.getCurrentTimeNtpInSeconds() - endDateTimeInSeonds;
            if (over > 0){
                timeOver = true;
            }
        }
        hwData.setLastTime();
        hwData.homework.setStayTime(hwData.homework.getStayTime() + 1);
        callback.onResult(hwData.homework.getStayTime(), timeOver);
    }

    private void hasTimeDuration(HwHelper.HwData hwData, HwHelper hwHelper, IHwTimeHelper callback){
        if (System.currentTimeMillis() - hwData.lastTimer < 1000)
            return;
        // The remaining time is computed before stay time is incremented, and 0 or fewer seconds
        // left counts as a timeout.
        int minusLastTime = hwHelper.getCountTime(hwData.homework.getDuration(), hwData.homework);
        hwData.setLastTime();
        hwData.homework.setStayTime(hwData.homework.getStayTime() + 1);
        callback.onResult(minusLastTime, minusLastTime < 1);
    }
}

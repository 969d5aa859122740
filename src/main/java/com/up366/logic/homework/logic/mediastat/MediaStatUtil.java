/*
 * Tracks video watching in a homework through static state. A homework id must be registered
 * first; then each start call opens a MediaLog, and a matching end call closes it and passes it to
 * the course-homework manager. Only one log is open at a time, and clearing the id also drops any
 * open log.
 */
package com.up366.logic.homework.logic.mediastat;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.util.UUID;

/**
 * 作业中的视频观看统计: 播放开始到暂停为一条 MediaLog
 */
public class MediaStatUtil {
    /**
     * While testId is null, start calls do nothing, so nothing is logged outside a registered
     * homework.
     */
    private static String testId;
    private static MediaLog curLog;

    /**
     * 只统计课程作业中的视频
     */
    public static void needStaticMedia(String homeworkId) {
        testId = homeworkId;
    }

    public static void onDestroyClearTestId() {
        testId = null;
        curLog = null;
    }

    /**
     * A new start replaces any log still open, so an unclosed stretch is dropped without being
     * sent.
     */
    public static void prepareStatisticData(String mediaKey, long startTime, int logType, String lessonId) {
        if (testId == null)
            return;
        UserInfo user = ContextMgr.getService(IAuthMgr.class).getUserInfo();
        curLog = new MediaLog();
        curLog.setGuid(UUID.randomUUID().toString().replaceAll("-", ""));
        curLog.setUuid(user.getUuid());
        curLog.setClassid("" + user.getClassId());
        curLog.setTestid(testId);
        curLog.setLenssonId(lessonId);
        curLog.setLogtype(logType);
        curLog.setStarttime(startTime);
        curLog.setLogtime1(startTime / 1000);
    }

    public static void endStatisticData(long endTime, int logType) {
        MediaLog log = curLog;
        // Only a log of the same type is closed; a mismatched end leaves the open log in place.
        if (log == null || log.getLogtype() != logType)
            return;
        // Cleared before the hand-off, so a repeated end call cannot send the same log twice.
        curLog = null;
        log.setEndtime(endTime);
        log.setLogtime2(endTime / 1000);
        ContextMgr.getService(ICourseHomeMgr.class).logMediaStatisData(log);
    }
}

/*
 * Runs the same three pending uploads, in a fixed order, after a manual login succeeds and after
 * the network state changes: course homework data, started tests, then book task logs.
 */
package com.up366.mobile.common.task;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.flipbook.logic.gjsbook.booklog.IBookLogMgr;

public class AutoTaskHelper {
    public static void onMenallyLoginSuccess() {
        doTask();
    }
    public static void onNetWorkChanged() {
        doTask();
    }


    private static void doTask() {
        ContextMgr.getService(ICourseHomeMgr.class).uploadToServer();//任务
        ContextMgr.getService(ICourseHomeMgr.class).submitStartTest();
        ContextMgr.getService(IBookLogMgr.class).submitBookTasklogV2ToServer();
    }
}

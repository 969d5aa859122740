/*
 * Declares the fetch of a student's statistics for a course and book, delivered to CountInfoResult
 * with a code, an info string and a UrlCountInfo.
 */
package com.up366.logic.course.logic.detail.count;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * A student's course statistics.
 */
public interface ICountMgr extends IBaseMgr {

    void getCountInfoFromWeb(int courseId, String bookId, CountInfoResult result);

    interface CountInfoResult {
        void onResult(int code, String info, UrlCountInfo countInfo);
    }
}

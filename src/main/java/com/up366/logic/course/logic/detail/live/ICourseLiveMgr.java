package com.up366.logic.course.logic.detail.live;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * 课程直播课
 */
public interface ICourseLiveMgr extends IBaseMgr {

    /**
     * 取课程的直播课列表并存入 course_live
     */
    void loadCourseLiveList(String courseId);
}

/*
 * Gives each course-detail tab the course held by its host activity, read again on every call, so
 * the fragment keeps no copy of its own.
 */
package com.up366.mobile.course.detail;

import com.up366.logic.course.db.CourseInfo;
import com.up366.mobile.common.ui.baseui.BaseFragment;

/**
 * 课程详情里的标签页，课程取自所在的 DetailCourseMainActivity
 */
public class BaseCourseFragment extends BaseFragment {

    public CourseInfo getCourseInfo() {
        // Needs the fragment attached to a DetailCourseMainActivity; with any other host the cast
        // fails.
        return ((DetailCourseMainActivity) getActivity()).getCourseInfo();
    }

    public int getCourseId() {
        return getCourseInfo().getCourseId();
    }
}

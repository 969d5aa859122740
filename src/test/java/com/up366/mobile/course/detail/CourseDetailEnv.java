package com.up366.mobile.course.detail;

import android.content.Intent;

import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.course.ICourseMgr;

import org.robolectric.Robolectric;

/** Course 3 of the signed-in user's course list, opened on a tab of its detail. */
public class CourseDetailEnv {

    public static DetailCourseMainActivity open(int page) throws Exception {
        final ICourseMgr courseMgr = ContextMgr.getService(ICourseMgr.class);
        courseMgr.getStudentCourseListFromWeb("label", CourseInfo.CURRENT_COURSE_STATUS);
        TestEnv.waitFor(() -> courseMgr.getCourseInfoByCourseIdFromDb(3) != null);
        Intent intent = new Intent().putExtra("course", courseMgr.getCourseInfoByCourseIdFromDb(3)).putExtra("page", page);
        return Robolectric.buildActivity(DetailCourseMainActivity.class, intent).setup().get();
    }
}

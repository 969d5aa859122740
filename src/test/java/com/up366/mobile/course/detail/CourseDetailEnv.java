package com.up366.mobile.course.detail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.course.ICourseMgr;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Course 3 of the signed-in user's course list, opened on a tab of its detail. */
public class CourseDetailEnv {

    public static DetailCourseMainActivity open(int page) throws Exception {
        final ICourseMgr courseMgr = ContextMgr.getService(ICourseMgr.class);
        courseMgr.getStudentCourseListFromWeb("label", CourseInfo.CURRENT_COURSE_STATUS);
        TestEnv.waitFor(() -> courseMgr.getCourseInfoByCourseIdFromDb(3) != null);
        Intent intent = new Intent().putExtra("course", courseMgr.getCourseInfoByCourseIdFromDb(3)).putExtra("page", page);
        return Robolectric.buildActivity(DetailCourseMainActivity.class, intent).setup().get();
    }

    /** Every text shown under root, in view order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}

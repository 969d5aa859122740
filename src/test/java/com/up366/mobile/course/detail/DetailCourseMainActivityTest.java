package com.up366.mobile.course.detail;

import static com.up366.mobile.course.CourseTestEnv.texts;
import static com.up366.mobile.course.CourseTestEnv.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.CourseTestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class DetailCourseMainActivityTest {
    private CourseTestEnv env;

    @After
    public void tearDown() {
        env.stop();
    }

    /** Loads the user's running courses as the course tab does and opens the first on a page. */
    private DetailCourseMainActivity open(String user, int page) throws Exception {
        env = new CourseTestEnv(user);
        final ICourseMgr courseMgr = ContextMgr.getService(ICourseMgr.class);
        courseMgr.getStudentCourseListFromWeb("label", CourseInfo.CURRENT_COURSE_STATUS);
        waitFor(() -> last(courseMgr.getCourseListFromDB(1)).getActivityDoingNum() > 0);
        Intent intent = new Intent().putExtra("course", last(courseMgr.getCourseListFromDB(1))).putExtra("page", page);
        return Robolectric.buildActivity(DetailCourseMainActivity.class, intent).setup().get();
    }

    private static CourseInfo last(List<CourseInfo> courses) {
        return courses.isEmpty() ? new CourseInfo() : courses.get(courses.size() - 1);
    }

    @Test
    public void studentSwitchesTabsWithBadges() throws Exception {
        DetailCourseMainActivity a = open("student01", R.id.d_c_btn_active);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iscdm_active_num).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iscdm_question_num).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iscdm_homework_num).getVisibility());
        View content = a.findViewById(R.id.d_c_fragment_container);
        waitFor(() -> texts(content).contains("你最常用的英语学习方式") && texts(content).contains("展示你的英语手抄报"));

        a.findViewById(R.id.d_c_btn_question).performClick();
        waitFor(() -> texts(content).contains("现在完成时怎么用？"));
        assertEquals(false, a.findViewById(R.id.d_c_btn_question).isEnabled());
    }

    @Test
    public void teacherSeesOwnCoursesNewestFirstAndUnreleasedBadge() throws Exception {
        DetailCourseMainActivity a = open("teacher01", R.id.d_c_btn_active);
        List<CourseInfo> courses = ContextMgr.getService(ICourseMgr.class).getCourseListFromDB(1);
        assertEquals(9, courses.get(0).getCourseId());
        assertEquals(3, a.getCourseInfo().getCourseId());
        View tabs = a.findViewById(R.id.act_sort_tablayout);
        waitFor(() -> texts(tabs).containsAll(java.util.Arrays.asList("未发布", "1", "进行中", "2")));
    }
}

package com.up366.mobile.course.courselist;

import static com.up366.mobile.course.CourseTestEnv.texts;
import static com.up366.mobile.course.CourseTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.CourseTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.CourseArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class CourseFragmentTest {
    private CourseTestEnv env;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        env = new CourseTestEnv("student01");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourseFragment()).commitNow();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void listsMyCoursesWithCountersAndJoinsByCode() throws Exception {
        View list = activity.findViewById(R.id.course_list);
        waitFor(() -> texts(list).contains("八年级英语") && texts(list).contains("活动 2"));
        assertTrue(texts(list).contains("答疑 1"));

        activity.findViewById(R.id.course_add).performClick();
        ((EditText) activity.findViewById(R.id.isscf_course_code)).setText("KC0009");
        activity.findViewById(R.id.isscf_find).performClick();
        View title = activity.findViewById(R.id.isscf_result_title);
        waitFor(() -> texts(title).contains("英语听说训练营"));
        activity.findViewById(R.id.isscf_join).performClick();
        waitFor(() -> texts(list).contains("英语听说训练营"));
        assertEquals(1001, env.server.area(CourseArea.class).course(9).getJSONArray("members").getJSONObject(0).getIntValue("uid"));
    }

    @Test
    public void wrongCourseCodeShowsTheServersMessage() throws Exception {
        activity.findViewById(R.id.course_add).performClick();
        ((EditText) activity.findViewById(R.id.isscf_course_code)).setText("KC9999");
        activity.findViewById(R.id.isscf_find).performClick();
        View title = activity.findViewById(R.id.isscf_result_title);
        waitFor(() -> texts(title).contains("课程码不存在，请核对后重新输入"));
        assertEquals(View.GONE, activity.findViewById(R.id.isscf_join).getVisibility());
    }
}

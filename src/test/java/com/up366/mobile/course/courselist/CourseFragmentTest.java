/*
 * Robolectric tests of the course tab in the main activity, run against the stub server after
 * signing in as student01. They read the rendered list through texts. They check that a row's
 * counters are right and that clicking one opens the course detail on the matching page. They also
 * check that joining by course code adds both a list row and a server-side membership, that an
 * unknown code shows the server's message, and that the list empties on sign-out and refills for
 * the next user.
 */
package com.up366.mobile.course.courselist;

import static com.up366.TestEnv.texts;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.course.db.CourseInfo;
import com.up366.mobile.R;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CourseArea;

@RunWith(RobolectricTestRunner.class)
public class CourseFragmentTest {
    @Rule
    public final TestEnv env = new TestEnv();
    private MainVKActivity activity;

    @Before
    public void setUp() throws Exception {
        // Sign-in happens before the activity is built, so the tab's first load already has a
        // user.
        TestEnv.login("student01", "123456");
        activity = Robolectric.buildActivity(MainVKActivity.class).setup().get();
    }

    @Test
    public void listsMyCoursesWithCountersOpensOneAndJoinsByCode() throws Exception {
        RecyclerView list = activity.findViewById(R.id.course_list);
        // Waiting for both the course name and an activity counter makes sure the row's counters
        // have arrived, not only its title.
        waitFor(() -> texts(list).contains("八年级英语") && texts(list).contains("活动 2"));
        // texts lists a row's strings in order, so the string right after "活动 2" is expected to be
        // the next counter, "答疑 1".
        assertEquals("答疑 1", texts(list).get(texts(list).indexOf("活动 2") + 1));
        list.getChildAt(0).findViewById(R.id.course_item_activity).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The first row is course 3, and clicking its activity counter opens the detail with the
        // activity button as the starting page.
        assertEquals(3, ((CourseInfo) detail.getSerializableExtra("course")).getCourseId());
        assertEquals(R.id.d_c_btn_active, detail.getIntExtra("page", 0));

        activity.findViewById(R.id.course_add).performClick();
        ((EditText) activity.findViewById(R.id.isscf_course_code)).setText("KC0009");
        activity.findViewById(R.id.isscf_find).performClick();
        View title = activity.findViewById(R.id.isscf_result_title);
        waitFor(() -> texts(title).contains("英语听说训练营"));
        activity.findViewById(R.id.isscf_join).performClick();
        waitFor(() -> texts(list).contains("英语听说训练营"));
        // The join is checked on the server too: the first member of course 9 must be uid 1001,
        // the stub server's id for student01.
        assertEquals(1001, env.server.area(CourseArea.class).course(9).getJSONArray("members").getJSONObject(0).getIntValue("uid"));
    }

    @Test
    public void wrongCourseCodeShowsTheServersMessage() throws Exception {
        activity.findViewById(R.id.course_add).performClick();
        ((EditText) activity.findViewById(R.id.isscf_course_code)).setText("KC9999");
        activity.findViewById(R.id.isscf_find).performClick();
        View title = activity.findViewById(R.id.isscf_result_title);
        waitFor(() -> texts(title).contains("课程码不存在，请核对后重新输入"));
        // With an unknown code the join button stays hidden, so only the message is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.isscf_join).getVisibility());
    }

    @Test
    public void followsSignOutAndTheNextSignIn() throws Exception {
        RecyclerView list = activity.findViewById(R.id.course_list);
        waitFor(() -> texts(list).contains("八年级英语"));
        ContextMgr.getService(IAuthMgr.class).logout();
        // After logout the course tab button is clicked so the fragment reloads, and the previous
        // user's course must then disappear.
        activity.findViewById(R.id.bml_f_course).performClick();
        waitFor(() -> !texts(list).contains("八年级英语"));
        TestEnv.login("teacher01", "123456");
        waitFor(() -> texts(list).contains("八年级英语"));
        // The teacher sees the same course but not the add-course button.
        assertEquals(View.GONE, activity.findViewById(R.id.course_add).getVisibility());
    }
}

package com.up366.mobile.course.detail.homework;

import static com.up366.TestEnv.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.detail.CourseDetailEnv;
import com.up366.mobile.course.detail.DetailCourseMainActivity;
import com.up366.mobile.course.detail.homework.list.HwListAdpter;
import com.up366.mobile.course.detail.urged.UrgedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.CourseArea;
import stubserver.CourseHomeworkArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class TeacherHomeworkTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private JSONObject homework(String id) {
        return env.server.area(CourseHomeworkArea.class).homework(id);
    }

    /** The list of tab i: 0 not published, 1 running, 2 ended. */
    private static View list(DetailCourseMainActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.course_hw_viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The names of the homework in the list of tab i. */
    private static List<String> names(DetailCourseMainActivity a, int i) {
        List<String> names = new ArrayList<>();
        RecyclerView view = list(a, i).findViewById(R.id.is_course_hw_fragment_pull_refresh_list);
        for (Homework h : ((HwListAdpter) view.getAdapter()).getDatas()) {
            if (h.getViewType() == 1) {
                names.add(h.getHomeworkName());
            }
        }
        return names;
    }

    /** The row of the homework named name. */
    private static View row(View root, String name) {
        if (root instanceof TextView && name.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private DetailCourseMainActivity openLists() throws Exception {
        TestEnv.login("teacher01", "123456");
        final DetailCourseMainActivity a = CourseDetailEnv.open(R.id.d_c_btn_homework);
        TestEnv.waitFor(() -> names(a, 0).size() == 1 && names(a, 1).size() == 1 && names(a, 2).size() == 1);
        return a;
    }

    @Test
    public void teacherSeesThreeListsWithBadges() throws Exception {
        DetailCourseMainActivity a = openLists();
        assertEquals(Arrays.asList("Unit 1 单词测验"), names(a, 0));
        assertEquals(Arrays.asList("Unit 2 阅读练习"), names(a, 1));
        assertEquals(Arrays.asList("期中测验"), names(a, 2));
        assertEquals(1, texts(list(a, 2)).stream().filter(t -> t.startsWith("参加学员")).count());
        final View tabs = a.findViewById(R.id.course_hw_tablayout);
        TestEnv.waitFor(() -> texts(tabs).containsAll(Arrays.asList("未发布", "1", "进行中", "1", "已结束")));
    }

    @Test
    public void teacherEndsATestEarlyAndPublishesGrades() throws Exception {
        final DetailCourseMainActivity a = openLists();
        View ended = row(list(a, 2), "期中测验");
        assertEquals(View.GONE, ended.findViewById(R.id.has_publish_grade).getVisibility());
        ended.findViewById(R.id.list_item_publish_grade).performClick();
        TestEnv.waitFor(() -> homework("T3103").getIntValue("publish_score") == 1
                && row(list(a, 2), "期中测验").findViewById(R.id.has_publish_grade).isShown());

        row(list(a, 1), "Unit 2 阅读练习").findViewById(R.id.list_item_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok).performClick();
        TestEnv.waitFor(() -> homework("T3102").getLongValue("end_time") <= System.currentTimeMillis()
                && names(a, 2).contains("Unit 2 阅读练习"));
        assertEquals(0, names(a, 1).size());
    }

    @Test
    public void teacherUrgesStudentsWhoHaveNotHandedIn() throws Exception {
        DetailCourseMainActivity a = openLists();
        row(list(a, 1), "Unit 2 阅读练习").performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UrgedActivity.class.getName(), intent.getComponent().getClassName());
        final Activity urged = Robolectric.buildActivity(UrgedActivity.class, intent).setup().get();
        final View all = urged.findViewById(R.id.hw_statistic_not_submit_urged_all);
        TestEnv.waitFor(() -> texts(urged.getWindow().getDecorView()).contains("张小明"));
        all.performClick();
        final List<Object> notices = env.server.area(CourseArea.class).notices;
        TestEnv.waitFor(() -> notices.size() == 1);
        assertEquals(1001, ((JSONObject) notices.get(0)).getIntValue("inviteIds"));
        assertEquals("李老师催你交作业了", ((JSONObject) notices.get(0)).getString("subject"));
    }

    @Test
    public void teacherPublishesToChosenStudents() throws Exception {
        homework("T3101").put("userJoinType", 2);
        homework("T3101").put("students", Arrays.asList(1001, 1002));
        TestEnv.login("teacher01", "123456");
        Intent open = new Intent().putExtra("homeworkId", "T3101");
        final HomeworkDetailActivity a = Robolectric.buildActivity(HomeworkDetailActivity.class, open).setup().get();
        final TextView users = a.findViewById(R.id.hwinfo_joinusers);
        TestEnv.waitFor(() -> "2名学生".equals(users.getText().toString()));

        users.performClick();
        Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals("1001,1002", invite.getStringExtra("invite_people_id"));
        shadowOf(a).receiveResult(invite, Activity.RESULT_OK, new Intent().putExtra("invite_people_id", "1003"));
        assertEquals("1名学生", users.getText().toString());
        ((TextView) a.findViewById(R.id.hwinfo_title)).setText("单词小测");
        a.findViewById(R.id.confirm_publish).performClick();
        TestEnv.waitFor(() -> homework("T3101").getIntValue("status") == 2);
        assertEquals("单词小测", homework("T3101").getString("test_name"));
        assertEquals("[1003]", homework("T3101").getJSONArray("students").toString());
        TestEnv.waitFor(a::isFinishing);
    }
}

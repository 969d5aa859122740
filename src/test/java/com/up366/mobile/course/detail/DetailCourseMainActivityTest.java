/*
 * Robolectric tests of the course detail screen and its activity tabs, run against the stub
 * server's CourseArea. open loads the user's running courses through ICourseMgr, as the course tab
 * would, and starts the detail on the last cached course. list takes the RecyclerView of one
 * activity tab out of the ViewPager's fragment. shows looks for an activity in the adapter data,
 * and row looks among laid-out rows. The tests cover tab badges, course order for a teacher,
 * paging of the running list, a refused end request, and creating, publishing and copying
 * activities, checking both the UI and the server's stored JSON.
 */
package com.up366.mobile.course.detail;

import static com.up366.TestEnv.texts;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseAct;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.mobile.R;
import com.up366.mobile.course.detail.active.main.list.ActListAdapter;
import com.up366.mobile.course.detail.question.publish.QuestionPublishActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.CourseArea;

@RunWith(RobolectricTestRunner.class)
public class DetailCourseMainActivityTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /** Loads the user's running courses as the course tab does and opens the first on a page. */
    private DetailCourseMainActivity open(String user, int page) throws Exception {
        TestEnv.login(user, "123456");
        final ICourseMgr courseMgr = ContextMgr.getService(ICourseMgr.class);
        courseMgr.getStudentCourseListFromWeb("label", CourseInfo.CURRENT_COURSE_STATUS);
        // Waiting on getActivityDoingNum, rather than on a non-empty list, makes sure the course's
        // counters have been stored and not just its row.
        waitFor(() -> last(courseMgr.getCourseListFromDB(1)).getActivityDoingNum() > 0);
        // The intent carries the cached CourseInfo itself, plus the id of the tab button the
        // detail should start on.
        Intent intent = new Intent().putExtra("course", last(courseMgr.getCourseListFromDB(1))).putExtra("page", page);
        return Robolectric.buildActivity(DetailCourseMainActivity.class, intent).setup().get();
    }

    private static CourseInfo last(List<CourseInfo> courses) {
        // An empty list yields a fresh CourseInfo, so the wait condition can be checked before any
        // course is cached instead of failing on get(-1).
        return courses.isEmpty() ? new CourseInfo() : courses.get(courses.size() - 1);
    }

    /** The activity list of a tab (0 not released, 1 running, 2 ended). */
    private static RecyclerView list(Activity a, int tab) {
        ViewPager pager = a.findViewById(R.id.act_sort_viewpager);
        // getItem(tab).getView() needs the tab fragment's view to exist, so this is only called
        // after the activity is set up.
        return ((SimpleFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.act_fragment_pull_refresh_list);
    }

    private static boolean shows(RecyclerView list, String activityId) {
        // shows reads the adapter's data, so it finds activities whether or not their row is laid
        // out. row, below, only sees the children the RecyclerView has laid out.
        for (CourseAct act : ((ActListAdapter) list.getAdapter()).getDatas()) {
            if (activityId.equals(act.getActivityId())) {
                return true;
            }
        }
        return false;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity started(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The next started activity is rebuilt from its recorded intent, with the class taken from
        // the intent's component name.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    private CourseArea area() {
        return env.server.area(CourseArea.class);
    }

    @Test
    public void studentSwitchesTabsWithBadges() throws Exception {
        DetailCourseMainActivity a = open("student01", R.id.d_c_btn_active);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iscdm_active_num).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iscdm_question_num).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iscdm_homework_num).getVisibility());
        View content = a.findViewById(R.id.d_c_fragment_container);
        // Both running activities must appear in the content area before the ask button is tried.
        waitFor(() -> texts(content).contains("你最常用的英语学习方式") && texts(content).contains("展示你的英语手抄报"));
        a.findViewById(R.id.curse_detail_ask_question).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionPublishActivity.class.getName(), ask.getComponent().getClassName());
        // For a student, the ask button starts the question editor for course 3.
        assertEquals(3, ask.getIntExtra("courseId", 0));

        a.findViewById(R.id.d_c_btn_question).performClick();
        waitFor(() -> texts(content).contains("现在完成时怎么用？"));
        // The question tab's button is disabled once it is the current tab.
        assertEquals(false, a.findViewById(R.id.d_c_btn_question).isEnabled());
    }

    @Test
    public void teacherSeesOwnCoursesNewestFirstAndUnreleasedBadge() throws Exception {
        DetailCourseMainActivity a = open("teacher01", R.id.d_c_btn_active);
        List<CourseInfo> courses = ContextMgr.getService(ICourseMgr.class).getCourseListFromDB(1);
        // The teacher's cached list starts with course 9, the newest, while open takes the last
        // entry, course 3.
        assertEquals(9, courses.get(0).getCourseId());
        assertEquals(3, a.getCourseInfo().getCourseId());
        View tabs = a.findViewById(R.id.act_sort_tablayout);
        // Tab titles and their counts are separate strings here: one unreleased activity and two
        // running ones.
        waitFor(() -> texts(tabs).containsAll(Arrays.asList("未发布", "1", "进行中", "2")));
    }

    @Test
    public void runningListPagesOnAfterTheLastActivityShown() throws Exception {
        JSONObject vote = area().act("101");
        // Twelve copies of vote 101 get ids 200 to 2011 and release times one to twelve minutes
        // earlier than 101's, so they follow it in the order 200, 201 and on.
        for (int i = 0; i < 12; i++) {
            JSONObject a = vote.clone();
            a.put("activityId", "20" + i);
            a.put("activityName", "活动" + i);
            a.put("releaseTime", vote.getLongValue("releaseTime") - 60000 * (i + 1));
            area().activities.add(a);
        }
        RecyclerView running = list(open("teacher01", R.id.d_c_btn_active), 1);
        // The first page is expected to end at 207, and 102 is removed on the server only after
        // that page is shown.
        waitFor(() -> shows(running, "207"));
        // Dropping 102 moves every later activity up one place. A next page taken by position
        // would therefore start at 209, so waiting for 208 checks that paging continues after the
        // last activity shown.
        area().activities.remove(area().act("102"));
        running.scrollBy(0, 100000);
        // Waiting for 2011 as well checks that the remaining copies arrive on this second page.
        waitFor(() -> shows(running, "208") && shows(running, "2011"));
        running.scrollBy(0, 100000);
        // A third request has nothing left, so the list shows its end text.
        waitFor(() -> texts(running).contains("到底了"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void serverRefusesAStudentEndingAnActivity() throws Exception {
        DetailCourseMainActivity a = open("student01", R.id.d_c_btn_active);
        waitFor(() -> row(list(a, 1), "你最常用的英语学习方式") != null);
        row(list(a, 1), "你最常用的英语学习方式").findViewById(R.id.act_list_item_over_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok).performClick();
        // The student's end request reaches the server and is refused. The app reports 设置失败, and
        // activity 101 keeps status 1.
        waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, CourseArea.status(area().act("101")));
    }

    @Test
    public void teacherCreatesShowFromTheMenu() throws Exception {
        DetailCourseMainActivity a = open("teacher01", R.id.d_c_btn_active);
        a.findViewById(R.id.curse_detail_ask_question).performClick();
        // For a teacher, the ask button opens a popup menu, and its item is found by the numeric
        // id the menu gives it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(2).performClick();
        Activity create = started(a);
        ((EditText) create.findViewById(R.id.act_show_create_title_et)).setText("朗读比赛");
        ((EditText) create.findViewById(R.id.act_show_create_content_et)).setText("录一段课文朗读");
        create.findViewById(R.id.act_show_submit_btn).performClick();
        waitFor(() -> create.isFinishing() && row(list(a, 1), "朗读比赛") != null);
        // The stub server appends new activities, so the last entry is the one just created.
        JSONObject show = area().activities.getJSONObject(area().activities.size() - 1);
        assertEquals(1, show.getIntValue("activityType"));
        // The new activity is stored with type 1 and status 1, and the running tab at index 1
        // lists it.
        assertEquals(1, CourseArea.status(show));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void teacherPublishesADraftAndCopiesAnEndedShow() throws Exception {
        DetailCourseMainActivity a = open("teacher01", R.id.d_c_btn_active);
        waitFor(() -> row(list(a, 0), "期中复习安排") != null && row(list(a, 2), "寒假英语日记") != null);
        row(list(a, 0), "期中复习安排").findViewById(R.id.act_list_item_edit_tv).performClick();
        Activity publish = started(a);
        // Seeing an option text confirms that the draft's saved options were loaded into the
        // editor before publishing.
        waitFor(() -> texts(publish.findViewById(R.id.act_vote_add_select_new_ll)).contains("周五"));
        publish.findViewById(R.id.act_vote_submit_publish_btn).performClick();
        waitFor(() -> publish.isFinishing());
        // Publishing moves draft 103 from status 0 to 1.
        assertEquals(1, CourseArea.status(area().act("103")));

        row(list(a, 2), "寒假英语日记").findViewById(R.id.act_list_item_copy_tv).performClick();
        Activity copy = started(a);
        // The copy editor opens already filled from the ended activity.
        waitFor(() -> texts(copy.findViewById(R.id.act_show_create_title_et)).contains("寒假英语日记"));
        copy.findViewById(R.id.act_show_submit_btn).performClick();
        waitFor(() -> copy.isFinishing());
        JSONObject copied = area().activities.getJSONObject(area().activities.size() - 1);
        assertEquals("寒假英语日记", copied.getString("activityName"));
        assertEquals(1, CourseArea.status(copied));
        // Copying creates a new running activity, while the ended 104 keeps status 2.
        assertEquals(2, CourseArea.status(area().act("104")));
        // Both the published draft and the copy then appear in the running tab.
        waitFor(() -> row(list(a, 1), "期中复习安排") != null && row(list(a, 1), "寒假英语日记") != null);
    }
}

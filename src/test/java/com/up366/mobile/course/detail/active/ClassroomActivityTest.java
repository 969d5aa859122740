/*
 * Robolectric tests of single activity screens and of IActivityMgr against the stub server's
 * CourseArea. They cover creating and editing votes, voting and viewing voters, replying to a show
 * with attachments, a failed refresh, cache separation between courses, ending and deleting, and
 * urging students. Screens are built directly from intents, mostly made by act, so the tests skip
 * the course list. Picked pictures are passed through the static Bimp.tempSelectBitmap, which
 * tearDown empties so one test's picks do not carry into the next.
 */
package com.up366.mobile.course.detail.active;

import static com.up366.TestEnv.texts;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseAct;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.mobile.R;
import com.up366.mobile.course.detail.active.show.showdetail.ActShowActivity;
import com.up366.mobile.course.detail.active.vote.ActVoteActivity;
import com.up366.mobile.course.detail.active.vote.ActVoteCreateActivity;
import com.up366.mobile.course.detail.active.vote.votepeople.ActVotePeopleActivity;
import com.up366.mobile.course.detail.addimg.util.Bimp;
import com.up366.mobile.course.detail.addimg.util.ImageItem;
import com.up366.mobile.course.detail.urged.UrgedActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.CourseArea;

@RunWith(RobolectricTestRunner.class)
public class ClassroomActivityTest {
    @Rule
    public final TestEnv env = new TestEnv();

    @After
    public void tearDown() {
        Bimp.tempSelectBitmap.clear();
    }

    private CourseArea area() {
        return env.server.area(CourseArea.class);
    }

    /**
     * Every screen opened this way is for course 3, with the given activity id and status.
     */
    private static Intent act(String activityId, int status) {
        return new Intent().putExtra("activityId", activityId).putExtra("courseId", 3)
                .putExtra("activityStatus", status).putExtra("courseName", "八年级英语").putExtra("activityName", "a");
    }

    private static String picture(String name) throws Exception {
        // The file name is appended straight to getImgCacheDir, so that path is expected to end
        // with a separator.
        File f = new File(FileHelper.getImgCacheDir() + name);
        // The file content is arbitrary; the tests only check names and paths.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f.getPath();
    }

    @Test
    public void teacherCreatesVoteWithPictureAndParticipants() throws Exception {
        TestEnv.login("teacher01", "123456");
        Activity a = Robolectric.buildActivity(ActVoteCreateActivity.class,
                new Intent().putExtra("courseId", 3).putExtra("type", 1)).setup().get();
        ((EditText) a.findViewById(R.id.act_vote_create_title_et)).setText("周末活动");
        ((EditText) a.findViewById(R.id.act_vote_create_content_et)).setText("选一个");
        ViewGroup rows = a.findViewById(R.id.act_vote_add_select_new_ll);
        ((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).setText("看展");
        ((EditText) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).setText("读书");
        // The count taken before the first submit shows that the refused vote sent nothing to the
        // server.
        int count = area().activities.size();
        a.findViewById(R.id.act_vote_submit_btn).performClick();
        TestEnv.idle(10);
        // The option field act_vote_create_select1_et is still empty, so the form is refused with
        // 选项不能为空 and stays open.
        assertEquals("选项不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(count, area().activities.size());
        ((EditText) a.findViewById(R.id.act_vote_create_select1_et)).setText("爬山");
        a.findViewById(R.id.act_vote_ower_tv).performClick();
        // The participant picker is answered by hand: receiveResult returns two user ids and names
        // to the intent the owner button started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("invite_people_id", "1001,1003").putExtra("invite_people_name", "张小明,赵大伟"));
        // The picture reaches the vote screen through Bimp.tempSelectBitmap, not through an intent
        // extra.
        Bimp.tempSelectBitmap.add(new ImageItem("", picture("vote.png")));
        a.findViewById(R.id.act_vote_submit_btn).performClick();
        waitFor(() -> a.isFinishing());
        JSONObject vote = area().activities.getJSONObject(area().activities.size() - 1);
        assertEquals("周末活动", vote.getString("activityName"));
        assertEquals(3, vote.getJSONArray("options").size());
        // The comma-separated ids from the picker arrive on the server as a JSON number array.
        assertEquals("[1001,1003]", vote.getJSONArray("joinUserIds").toJSONString());
        // The stub server stores the upload under a /files/ path, and the vote links to it.
        assertTrue(vote.getString("pictureUrl").startsWith("/files/"));
        assertEquals(1, CourseArea.status(vote));
    }

    @Test
    public void editingKeepsEndTimeAndMaxChoices() throws Exception {
        TestEnv.login("teacher01", "123456");
        JSONObject draft = area().act("103");
        // The expected end time is the stored one cut to whole minutes; for example, 125000 ms
        // gives 120000. Submitting the unchanged form must save exactly that value.
        long end = draft.getLongValue("endTime") / 60000 * 60000;
        Activity a = Robolectric.buildActivity(ActVoteCreateActivity.class, new Intent().putExtra("courseId", 3)
                .putExtra("type", 4).putExtra("activityId", "103")).setup().get();
        // The select-count field showing 2 means the draft's maximum choices were loaded before
        // submitting.
        waitFor(() -> texts(a.findViewById(R.id.act_vote_select_num_tv)).contains("2"));
        a.findViewById(R.id.act_vote_submit_btn).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals(end, draft.getLongValue("endTime"));
        assertEquals(2, draft.getIntValue("selectNum"));
        // Saving an edited draft keeps it unreleased, with status 0.
        assertEquals(0, draft.getIntValue("activityStatus"));
    }

    @Test
    public void studentVotesOnceWithinTheRules() throws Exception {
        TestEnv.login("student01", "123456");
        Activity a = Robolectric.buildActivity(ActVoteActivity.class, act("101", 1)).setup().get();
        ViewGroup options = a.findViewById(R.id.act_vote_option_ll);
        waitFor(() -> options.getChildCount() == 3);
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        ((CheckBox) options.getChildAt(2)).setChecked(true);
        // Checking option 2 unchecks option 0, so only one choice stays selected.
        assertEquals(false, ((CheckBox) options.getChildAt(0)).isChecked());
        a.findViewById(R.id.act_vote_vote_btn).performClick();
        View results = a.findViewById(R.id.act_vote_result_ll);
        // The server's voter list looked up with "1013" must hold exactly one entry, and the
        // results must show 看英文电影 followed by 1票.
        waitFor(() -> area().voters(area().act("101"), "1013").size() == 1 && texts(results).contains("看英文电影")
                && texts(results).get(texts(results).indexOf("看英文电影") + 1).equals("1票"));
        // After voting, the option boxes are hidden.
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void teacherSeesWhoChoseAnOption() throws Exception {
        TestEnv.login("teacher01", "123456");
        Activity vote = Robolectric.buildActivity(ActVoteActivity.class, act("101", 1)).setup().get();
        ViewGroup results = vote.findViewById(R.id.act_vote_result_ll);
        waitFor(() -> results.getChildCount() == 3);
        // Clicking the second result row opens the voter list for that option.
        results.getChildAt(1).performClick();
        Intent next = shadowOf(vote).getNextStartedActivity();
        Activity people = Robolectric.buildActivity(ActVotePeopleActivity.class, next).setup().get();
        View content = people.findViewById(android.R.id.content);
        waitFor(() -> texts(content).contains("王小红") && texts(content).contains("共1人投票"));
    }

    @Test
    public void studentRepliesToShowWithPhotoAndVideo() throws Exception {
        TestEnv.login("student01", "123456");
        ActShowActivity a = Robolectric.buildActivity(ActShowActivity.class, act("102", 1)).setup().get();
        View list = a.findViewById(R.id.is_act_refresh_list);
        waitFor(() -> texts(list).contains("我的手抄报和朗读"));
        list.findViewById(R.id.is_act_show_zan_num).performClick();
        // The like is stored on the first reply as uid 1001, the signed-in student.
        waitFor(() -> area().act("102").getJSONArray("replies").getJSONObject(0).getJSONArray("likes").contains(1001));
        a.findViewById(R.id.is_act_show_et_short_message).performClick();
        // Tapping the message box shows its submit button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.is_act_show_add_submit).getVisibility());
        ((EditText) a.findViewById(R.id.is_act_show_et_short_message)).setText("我的朗读视频");
        Bimp.tempSelectBitmap.add(new ImageItem("", picture("photo.png")));
        Bimp.tempSelectBitmap.add(new ImageItem("", picture("clip.jpg")));
        // clip.jpg is picked while clip.mp4 is only written next to it. The reply's second
        // attachment is expected to be clip.mp4, so the test expects the video to be sent in place
        // of the picked image.
        picture("clip.mp4");
        a.findViewById(R.id.is_act_show_add_submit).performClick();
        waitFor(() -> area().act("102").getJSONArray("replies").size() == 2);
        JSONObject reply = area().act("102").getJSONArray("replies").getJSONObject(1);
        assertEquals("我的朗读视频", reply.getString("content"));
        assertEquals("photo.png", reply.getJSONArray("attachments").getJSONObject(0).getString("fileName"));
        assertEquals("clip.mp4", reply.getJSONArray("attachments").getJSONObject(1).getString("fileName"));
        waitFor(() -> texts(list).contains("我的朗读视频"));
        IActivityMgr mgr = ContextMgr.getService(IActivityMgr.class);
        // The cached running list must then hold two activities, with a joined count of 2 on the
        // first.
        waitFor(() -> mgr.getActListFormDB(3, 1).size() == 2 && mgr.getActListFormDB(3, 1).get(0).getJoinedCount() == 2);

        // A refresh that fails ends the pull at once.
        env.server.stop();
        View pull = a.findViewById(R.id.is_act_pull_layout);
        long t = SystemClock.uptimeMillis();
        // A finger goes down at y 10, moves to 900 and lifts there, and the test expects this pull
        // to start a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        assertTrue(texts(pull).contains("正在刷新..."));
        waitFor(() -> "刷新失败！网络异常".equals(ShadowToast.getTextOfLatestToast()));
        TestEnv.idle(100);
        assertFalse(texts(pull).contains("正在刷新..."));
    }

    @Test
    public void firstPageOfOneCourseKeepsAnotherCoursesCache() throws Exception {
        TestEnv.login("teacher01", "123456");
        // A copy of 101 is moved into course 9, so that course has exactly one activity.
        JSONObject other = area().act("101").clone();
        other.put("activityId", "901");
        other.put("courseId", 9);
        area().activities.add(other);
        IActivityMgr mgr = ContextMgr.getService(IActivityMgr.class);
        mgr.getActListFromWeb(3, null, 1, 1, "label");
        waitFor(() -> mgr.getActListFormDB(3, 1).size() == 2);
        mgr.getActListFromWeb(9, null, 1, 1, "label");
        waitFor(() -> mgr.getActListFormDB(9, 1).size() == 1);
        // Loading course 9's first page must replace only course 9's cached rows; course 3 still
        // has its two.
        assertEquals(2, mgr.getActListFormDB(3, 1).size());
    }

    @Test
    public void teacherEndsAndDeletesActivitiesAndRemovesReply() throws Exception {
        TestEnv.login("teacher01", "123456");
        IActivityMgr mgr = ContextMgr.getService(IActivityMgr.class);
        CourseAct act = new CourseAct();
        act.setActivityId("101");
        // setActOver is given only the activity id, and the server then stores status 2 for 101.
        mgr.setActOver(act);
        waitFor(() -> CourseArea.status(area().act("101")) == 2);
        act.setActivityId("103");
        mgr.setActDelete(act);
        mgr.deleteActReplyToWed("5001", 3);
        // The delete calls are not awaited one by one. This wait checks both: course 3 is down to
        // three activities, and reply 5001 is marked with delFlag 1.
        waitFor(() -> area().courseActs(3).size() == 3 && area().act("102").getJSONArray("replies").getJSONObject(0).getIntValue("delFlag") == 1);
    }

    @Test
    public void teacherUrgesStudentsWhoHaveNotTakenPart() throws Exception {
        TestEnv.login("teacher01", "123456");
        final ICourseMgr courseMgr = ContextMgr.getService(ICourseMgr.class);
        courseMgr.getStudentCourseListFromWeb("label", 1);
        // The course list is loaded into the local DB before the screen opens, and the test waits
        // for course 3 to be there.
        waitFor(() -> courseMgr.getCourseInfoByCourseIdFromDb(3) != null);
        Activity a = Robolectric.buildActivity(UrgedActivity.class, act("102", 1).putExtra("from", 3)
                .putExtra("hasEnd", false)).setup().get();
        View root = a.findViewById(android.R.id.content);
        // Both students who have not taken part are listed.
        waitFor(() -> texts(root).contains("张小明") && texts(root).contains("赵大伟"));
        long replied = area().act("102").getJSONArray("replies").getJSONObject(0).getLongValue("createTime");
        // A submitted reply shows its createTime as a yyyy-MM-dd date in the default time zone.
        assertTrue(texts(root).contains("提交日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(replied))));
        a.findViewById(R.id.hw_statistic_not_submit_urged_all).performClick();
        // Urging all is expected to store two notices on the server, matching the two students
        // listed.
        waitFor(() -> area().notices.size() == 2);
        assertTrue(area().notices.getJSONObject(0).getString("subject").contains("催你参加活动"));
    }
}

/*
 * Tests course questions against the stub server's discussion area under Robolectric. The tests
 * cover loading and deleting questions through the manager, and the question screen's reply, like,
 * delete and close steps on the student's own question. They also cover posting a question from a
 * book page with an invitee, the attachment view's image preview and audio toggle, and storing
 * live lessons. Each test logs in first, and the asynchronous results are awaited with `waitFor`
 * on screen text or on the server's JSON.
 */
package com.up366.mobile.course.detail.question;

import static com.up366.TestEnv.texts;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.db.CourseLive;
import com.up366.logic.course.logic.detail.attachment.IAttachmentAudioMgr;
import com.up366.logic.course.logic.detail.live.ICourseLiveMgr;
import com.up366.logic.course.logic.detail.question.ICourseQuestionMgr;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;
import com.up366.mobile.R;
import com.up366.mobile.course.detail.addimg.activity.PreviewImgActivity;
import com.up366.mobile.course.detail.attachment.AttchmentView;
import com.up366.mobile.course.detail.question.detail.QueShowActivity;
import com.up366.mobile.course.detail.question.publish.QuestionPublishActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import stubserver.DiscussArea;

@RunWith(RobolectricTestRunner.class)
public class CourseQuestionTest {
    @Rule
    public final TestEnv env = new TestEnv();

    private DiscussArea area() {
        return env.server.area(DiscussArea.class);
    }

    /**
     * Builds the question screen for one discussion id with a course name, driven to the resumed
     * state.
     */
    private static QueShowActivity show(String discussId) {
        return Robolectric.buildActivity(QueShowActivity.class,
                new Intent().putExtra("discussId", discussId).putExtra("courseName", "八年级英语")).setup().get();
    }

    @Test
    public void questionListsAndDeletingOnlyMyQuestion() throws Exception {
        TestEnv.login("student01", "123456");
        final ICourseQuestionMgr mgr = ContextMgr.getService(ICourseQuestionMgr.class);
        // Loads the questions of course 3 of type 2 into the local store. The following wait reads
        // them back from that store.
        mgr.loadCourseQuestionFromWeb(null, 1, "3", "", "", 2, "label");
        waitFor(() -> mgr.getCourseQuestionList("3", 2).size() == 1);
        assertEquals("301", mgr.getCourseQuestionList("3", 2).get(0).getDiscussId());
        assertTrue(mgr.getCourseQuestionList("4", 2).isEmpty());
        // Both deletions are requested, yet the server ends up holding only 301. Only 302, the
        // student's own question, is removed.
        mgr.deleteCourseQuestionToWed("301");
        mgr.deleteCourseQuestionToWed("302");
        waitFor(() -> area().questions.size() == 1);
        assertEquals("301", area().questions.getJSONObject(0).getString("discussId"));
    }

    @Test
    public void readReplyLikeDeleteAndCloseMyQuestion() throws Exception {
        TestEnv.login("student01", "123456");
        QueShowActivity other = show("301");
        View list = other.findViewById(R.id.que_show_list);
        waitFor(() -> texts(list).contains("have gone 表示人已经去了还没回来"));
        // Another user's question offers no close button.
        assertEquals(View.GONE, other.findViewById(R.id.que_show_close).getVisibility());

        QueShowActivity mine = show("302");
        View myList = mine.findViewById(R.id.que_show_list);
        // The reply bar appears only once the question has loaded.
        waitFor(() -> mine.findViewById(R.id.que_show_reply_bar).getVisibility() == View.VISIBLE);
        ((EditText) mine.findViewById(R.id.que_show_et_reply)).setText("至少八十个词");
        mine.findViewById(R.id.que_show_submit).performClick();
        waitFor(() -> texts(myList).contains("至少八十个词"));
        // Takes the new reply from the server's JSON after it shows on screen. The like wait and
        // the deletion below read from this object.
        JSONObject reply = area().questions.getJSONObject(1).getJSONArray("replies").getJSONObject(0);
        myList.findViewById(R.id.que_zan_num).performClick();
        waitFor(() -> reply.getJSONArray("likes").contains(1001));
        ContextMgr.getService(ICourseQuestionMgr.class).deleteCourseQuestionReplyToWed(reply.getString("replyId"));
        // A deleted reply stays in the list as a placeholder text.
        waitFor(() -> texts(myList).contains("本条信息已被删除"));

        assertEquals(View.VISIBLE, mine.findViewById(R.id.que_show_close).getVisibility());
        ContextMgr.getService(ICourseQuestionMgr.class).closeCourseQuestion("302");
        waitFor(() -> mine.findViewById(R.id.que_show_closed_tip).getVisibility() == View.VISIBLE);
        // Closing stores status 1 on the server, and the screen shows the closed tip.
        assertEquals(1, area().questions.getJSONObject(1).getIntValue("status"));
    }

    @Test
    public void askFromBookPageWithPictureAndInvitee() throws Exception {
        TestEnv.login("student01", "123456");
        // The extras tie the question to course 3 and to a book, chapter and page, with a display
        // path.
        Activity a = Robolectric.buildActivity(QuestionPublishActivity.class, new Intent()
                .putExtra("fromType", QuestionPublishActivity.COURSE_FLAG).putExtra("courseId", "3")
                .putExtra("bookId", "B1").putExtra("chapterId", "C1").putExtra("pageId", "P1")
                .putExtra("name", "英语八年级上册").putExtra("fullName", "#英语八年级上册 # Unit 1")).setup().get();
        ((EditText) a.findViewById(R.id.que_publish_content_et)).setText("这一页的 used to 怎么用？");
        a.findViewById(R.id.que_publish_invite_tv).performClick();
        // Returns a result as though the invite screen chose student 1002.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("invite_people_id", "1002").putExtra("invite_people_name", "王小红"));
        a.findViewById(R.id.que_publish_submit).performClick();
        // The server starts with two questions, so the new one is at index 2.
        waitFor(() -> area().questions.size() == 3);
        JSONObject q = area().questions.getJSONObject(2);
        assertEquals("#英语八年级上册 # Unit 1", q.getString("fullPath"));
        assertEquals("P1", q.getString("pageId"));
        assertEquals("[1002]", q.getJSONArray("inviteIds").toJSONString());
        waitFor(() -> a.isFinishing());
    }

    @Test
    public void attachmentsPreviewPlayAndPause() throws Exception {
        TestEnv.login("student01", "123456");
        // A bare activity hosts the attachment view.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AttchmentView view = new AttchmentView(a, null);
        ImageAttachInfo image = new ImageAttachInfo();
        image.setFileName("p.png");
        image.setDownloadUrl("http://127.0.0.1/files/F1/p.png");
        ImageAttachInfo audio = new ImageAttachInfo();
        audio.setFileName("r.wav");
        audio.setDownloadUrl("http://127.0.0.1/files/F2/r.wav");
        // Registers the audio URL with Robolectric's media player as 1000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getDownloadUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        view.setTitleName("回复");
        view.setDatas(Arrays.asList(image, audio));
        ((ViewGroup) view.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(PreviewImgActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        view.getChildAt(1).performClick();
        IAttachmentAudioMgr audioMgr = ContextMgr.getService(IAttachmentAudioMgr.class);
        waitFor(() -> audioMgr.isPlaying(audio.getDownloadUrl()));
        // A second click on the playing audio stops it, which is checked without waiting.
        view.getChildAt(1).performClick();
        assertEquals(false, audioMgr.isPlaying(audio.getDownloadUrl()));
    }

    @Test
    public void liveLessonsAreStored() throws Exception {
        TestEnv.login("teacher01", "123456");
        ContextMgr.getService(ICourseLiveMgr.class).loadCourseLiveList("3");
        // Loading course 3's live lessons stores exactly one.
        waitFor(() -> ContextMgr.getService(ICourseLiveMgr.class).findAll(CourseLive.class).size() == 1);
    }
}

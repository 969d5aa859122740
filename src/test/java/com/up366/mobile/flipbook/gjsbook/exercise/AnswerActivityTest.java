/*
 * Robolectric tests of AnswerActivity, the page-answering screen. They call each page's
 * AnswerJSInterface directly, as the page script would, and read the WebView's last loaded URL to
 * see what the activity sent back. setUp signs in and uses Books.open to prepare chapter M1001-L1
 * for course 0. The tests cover text input, audio, saved answers, sub pages and the upload of a
 * task score to the server's BookArea. They also cover video download and full screen, questions
 * asked from a course page, and opening at a scanned page.
 */
package com.up366.mobile.flipbook.gjsbook.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.detail.question.publish.QuestionPublishActivity;
import com.up366.mobile.flipbook.Books;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.video.AnswerVideoView;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.AnswerViewPager;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerJSInterface;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerWebView;
import com.up366.mobile.homework.exercise.DetailMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubserver.BookArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class AnswerActivityTest {
    @Rule
    public TestEnv env = new TestEnv();
    private AnswerActivity activity;

    @Before
    public void setUp() throws Exception {
        Books.signInWithMarket();
        Books.open(0, "M1001", "M1001-L1");
    }

    /**
     * Builds and resumes AnswerActivity for book "M1001". The given BookData is put in place of
     * the "bookData" extra that Books.intent sets.
     */
    private AnswerActivity start(BookData bookData) {
        return Robolectric.buildActivity(AnswerActivity.class,
                Books.intent(AnswerActivity.class, "M1001").putExtra("bookData", bookData)).setup().get();
    }

    /**
     * Each pager page holds a container whose first child is the AnswerWebView. The cast fails if
     * another view comes first.
     */
    static AnswerWebView webViewOf(View page) {
        return (AnswerWebView) ((android.view.ViewGroup) page.findViewById(R.id.isadpi_web_view)).getChildAt(0);
    }

    /** The bridge of the shown page, whose page has "finished loading". */
    private AnswerJSInterface page(int position) {
        AnswerViewPager pager = activity.findViewById(R.id.is_ldx_m_a_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            AnswerWebView web = webViewOf(pager.getChildAt(i));
            // Pages are matched by the file-name suffix "-P<n>.html" with n = position + 1, so
            // position 0 matches "...-P1.html". The result does not depend on the order of the
            // pager's children.
            if (shadowOf(web).getLastLoadedUrl().endsWith("-P" + (position + 1) + ".html")) {
                // Robolectric does not really load pages, so the test reports the finished load to
                // the page's client itself before handing back the bridge registered as "jsObj".
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
                return (AnswerJSInterface) shadowOf(web).getJavascriptInterface("jsObj");
            }
        }
        throw new AssertionError("page not shown: " + position);
    }

    /**
     * Calls into the page made with loadUrl("javascript:...") are also recorded as the last loaded
     * URL, so this returns the most recent call into the page.
     */
    static String lastJs(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void pageIsAnsweredAndItsTaskScoreUploaded() throws Exception {
        // Reuses the BookData that Books.intent already puts in the intent, so the screen opens
        // the same way as a default start.
        BookData bookData = (BookData) Books.intent(AnswerActivity.class, "M1001").getSerializableExtra("bookData");
        activity = start(bookData);
        // Gives the pager time to create its first pages before page(0) looks for them.
        TestEnv.idle(500);
        AnswerJSInterface js = page(0);
        AnswerViewPager pager = activity.findViewById(R.id.is_ldx_m_a_viewpager);
        AnswerWebView web = webViewOf(pager.getChildAt(0));
        // The first page loads straight from the chapter folder as a file URL.
        assertEquals("file:///" + FlipbookFileHelper.getChapterDir("M1001", "M1001-L1") + "M1001-L1-P1.html", lastJs(web));

        // showInput opens the native input field. OK sends the typed text back through
        // onInputCallBack, tagged with the question id "q1".
        js.showInput("q1", "", "写出单词");
        TestEnv.idle(100);
        ((EditText) activity.findViewById(R.id.isbaif_edit)).setText("excuse");
        activity.findViewById(R.id.isbaif_ok).performClick();
        assertEquals("javascript:onInputCallBack('q1','excuse')", lastJs(web));

        String audio = FlipbookFileHelper.getChapterDir("M1001", "M1001-L1") + "a.mp3";
        // The registered media info gives the file a 5000 ms duration. playAudio returns that
        // duration and reports state 1 for "a1" to the page.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertEquals(5000, js.playAudio("a1", "a.mp3", 1, 0));
        assertEquals("javascript:onAudioStateChange('a1',1)", lastJs(web));

        // saveData and loadData round-trip a JSON string, keyed by page id.
        js.saveData("{\"q1\":\"excuse\"}", "M1001-L1-P1");
        assertEquals("{\"q1\":\"excuse\"}", js.loadData("M1001-L1-P1"));

        // openNewPage shows the sub-page overlay and closePage hides it again. Each call needs
        // looper time before the visibility changes.
        js.openNewPage("M1001-L1-P2.html");
        TestEnv.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.islmam_new_page).getVisibility());
        js.closePage();
        TestEnv.idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.islmam_new_page).getVisibility());

        // addAnswers collects the page's answers, and submitTask uploads them together with the
        // score. The server area stores uploads under key 1001 and then by task id.
        js.addAnswers("[{\"id\":\"q1\",\"answer\":\"excuse\",\"score\":100}]");
        js.submitTask("1", 100, 100);
        final BookArea books = env.server.area(BookArea.class);
        // The upload is asynchronous, so the test polls until both keys are present.
        TestEnv.waitFor(() -> books.scores.containsKey(1001) && books.scores.get(1001).containsKey("M1001-L1-T1"));
        JSONObject score = books.scores.get(1001).get("M1001-L1-T1");
        assertEquals(100, score.getIntValue("score"));
        assertEquals("excuse", score.getJSONArray("qstJson").getJSONObject(0).getString("answer"));
        // The uploaded record carries the answers passed to addAnswers and the id of the open
        // chapter.
        assertEquals("M1001-L1", score.getString("chapterId"));
    }

    @Test
    public void pageVideoIsDownloadedPlayedFullScreenAndAsResource() throws Exception {
        activity = start((BookData) Books.intent(AnswerActivity.class, "M1001").getSerializableExtra("bookData"));
        TestEnv.idle(500);
        AnswerJSInterface js = page(0);
        // initVideo for resource "V5001" downloads it to GJSFileHelper.getVideoPath. The wait
        // needs both the finished file and that path set on the VideoView inside the page's
        // AnswerVideoView.
        js.initVideo("v1", "V5001", "greeting.mp4", "", 0, 0, 320, 180);
        final String path = GJSFileHelper.getVideoPath("M1001", "V5001");
        AnswerViewPager pager = activity.findViewById(R.id.is_ldx_m_a_viewpager);
        final AnswerVideoView video = pager.getChildAt(0).findViewById(R.id.isadpi_new_video_content);
        TestEnv.waitFor(() -> new File(path).isFile() && path.equals(shadowOf((VideoView) video.getChildAt(0)).getVideoPath()));

        // fullScreenVideo moves the same AnswerVideoView into the full-screen frame. Back hides
        // the frame and puts the view back in its page.
        js.fullScreenVideo();
        TestEnv.idle(100);
        FrameLayout full = activity.findViewById(R.id.ilmam_full_video);
        assertEquals(video, full.getChildAt(0));
        activity.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(pager.getChildAt(0), video.getParent());

        // playResVideo starts AnswerVideoActivity with the video id, and that activity plays the
        // same downloaded file.
        js.playResVideo("V5001");
        TestEnv.idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("V5001", intent.getStringExtra("video_id"));
        AnswerVideoActivity player = Robolectric.buildActivity(AnswerVideoActivity.class, intent).setup().get();
        VideoView resource = (VideoView) ((AnswerVideoView) player.findViewById(R.id.isbvam_new_video_content)).getChildAt(0);
        assertEquals(path, shadowOf(resource).getVideoPath());
    }

    @Test
    public void questionIsAskedAboutACoursePageAndSimilarOnesPractised() throws Exception {
        // The course book must be in the database before Books.open can prepare it for course 3.
        // getCourseBookList fetches it asynchronously, hence the wait.
        final ICourseBookMgr courseBookMgr = ContextMgr.getService(ICourseBookMgr.class);
        courseBookMgr.getCourseBookList("test", 3);
        TestEnv.waitFor(() -> courseBookMgr.getCourseBookFromDB(3, "B3101") != null);
        Books.open(3, "B3101", "B3101-U1");
        // castFrom("course") with a courseId makes the screen show the course question button.
        BookData bookData = new BookData();
        bookData.castFrom("course");
        bookData.courseId = 3;
        bookData.bookId = "B3101";
        activity = start(bookData);
        TestEnv.idle(500);

        // The question button passes the course id, chapter id and current page id as strings.
        activity.findViewById(R.id.is_course_book_question_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionPublishActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("courseId"));
        assertEquals("B3101-U1", intent.getStringExtra("chapterId"));
        assertEquals("B3101-U1-P1", intent.getStringExtra("pageId"));

        // similarQuestion opens DetailMainActivity with from = 6 and the question id.
        page(0).similarQuestion("q7", 3);
        TestEnv.idle(100);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("from", 0));
        assertEquals("q7", intent.getStringExtra("questionId"));
    }

    @Test
    public void scannedPageOpensWhereItIsAndAMissingChapterSaysSo() throws Exception {
        // castFrom("question") with a pageId opens the pager at that page, so "M1001-L1-P2"
        // becomes item 1.
        BookData bookData = new BookData();
        bookData.castFrom("question");
        bookData.bookId = "M1001";
        bookData.pageId = "M1001-L1-P2";
        activity = start(bookData);
        TestEnv.waitFor(() -> ((AnswerViewPager) activity.findViewById(R.id.is_ldx_m_a_viewpager)).getCurrentItem() == 1);
        assertNotNull(page(1));

        AnswerViewPager pager = activity.findViewById(R.id.is_ldx_m_a_viewpager);
        // Paging to item 2 should show the bundled error page for a chapter that is not on disk.
        // Any laid-out child may hold it, so every child is checked.
        pager.setCurrentItem(2, false);
        TestEnv.idle(100);
        boolean missing = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            missing |= "file:///android_asset/error_no_down.html".equals(lastJs(webViewOf(pager.getChildAt(i))));
        }
        assertTrue(missing);
    }
}

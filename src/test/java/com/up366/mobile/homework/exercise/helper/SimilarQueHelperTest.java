/*
 * Covers the similar-question and self-practice flows, where a single question is answered, marked
 * by the server and reported. A shared helper saves the answer through the page's JavaScript
 * bridge and waits until it is stored. It then taps the floating button to submit and runs the
 * main looper so the click is handled. The tests poll the stub server's practice and report lists.
 */
package com.up366.mobile.homework.exercise.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.mobile.R;
import com.up366.mobile.flipbook.Books;
import com.up366.mobile.flipbook.htmlbook.HtmlBookActivityV1;
import com.up366.mobile.flipbook.htmlbook.HtmlJSInterface;
import com.up366.mobile.homework.HomeworkTestBase;
import com.up366.mobile.homework.exercise.DetailMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.HomeworkArea;

public class SimilarQueHelperTest extends HomeworkTestBase {

    private static void answerAndSubmit(DetailMainActivity activity, final String questionId, String answer) throws Exception {
        // Unlike the homework tests, the answer path is keyed by the question id, and the stored
        // data is read back through ISpeechMgr.
        page(activity, 0, questionId).saveAnswer(questionId, "<answers><answer>" + answer + "</answer></answers>");
        waitFor(() -> String.valueOf(ContextMgr.getService(ISpeechMgr.class).loadData(HwFileUtils.getHomeStuAnswerPath(questionId)))
                .contains(questionId));
        View fab = activity.findViewById(R.id.hw_detail_main_fab);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap; dispatching touches instead of
        // performClick goes through the button's touch handling.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs work posted to the main looper by the tap, so the submit has started when the
        // helper returns.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void similarQuestionIsMarkedSubmittedAndReportedOnLeaving() throws Exception {
        login("student01");
        // Model 6 opens a single similar question for P3101_q2, so all work happens on page 0.
        DetailMainActivity activity = open(intent(6).putExtra("questionId", "P3101_q2"), 1);
        answerAndSubmit(activity, "B_w1", "B");

        final HomeworkArea area = server.area(HomeworkArea.class);
        waitFor(() -> area.practice.size() == 1);
        // The server's result for this wrong answer is "3"; the self-practice test expects "1" for
        // its answer.
        assertEquals("3", area.practice.get(0).getString("result"));
        waitFor(() -> JSON.parseObject(page(activity, 0, "B_w1").loadQuestionData()).getJSONObject("mark") != null);

        // Leaving asks for confirmation; only after OK is the report sent, with one question
        // counted as wrong.
        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));
        waitFor(() -> area.reports.size() == 1);
        Map<String, String> report = area.reports.get(0);
        assertEquals("1", report.get("totalCount"));
        assertEquals("1", report.get("wrongCount"));
    }

    @Test
    public void selfPracticeFetchesQuestionsByKnowledgePoint() throws Exception {
        Books.signInWithMarket();
        HtmlBookActivityV1 catalog = Robolectric.buildActivity(HtmlBookActivityV1.class,
                Books.intent(HtmlBookActivityV1.class, "M1002")).setup().get();
        // The WebView is the first child of the container, not the container itself.
        WebView web = (WebView) ((ViewGroup) catalog.findViewById(R.id.hbc_web_view)).getChildAt(0);
        ((HtmlJSInterface) shadowOf(web).getJavascriptInterface("jsChapterObj")).trainingMode("2", "3", "k_grammar", "", "10");
        shadowOf(getMainLooper()).idle();
        DetailMainActivity activity = open(shadowOf(catalog).getNextStartedActivity(), 1);
        answerAndSubmit(activity, "B_g1", "are");

        final HomeworkArea area = server.area(HomeworkArea.class);
        waitFor(() -> area.practice.size() == 1);
        assertEquals("1", area.practice.get(0).getString("result"));
    }
}

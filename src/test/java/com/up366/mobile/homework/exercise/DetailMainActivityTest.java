/*
 * Drives the homework screen end to end against the stub server: answering, submitting, reopening,
 * auto-submitting on time-up, viewing marks and the report, teacher preview and resending after an
 * offline submit. Each test signs in, opens the activity through HomeworkTestBase helpers, and
 * acts through the page's JavaScript bridge or by clicking views. It then polls files, the WebView
 * or the server's HomeworkArea until the expected state appears. The answer helper persists each
 * answer before the next step relies on it.
 */
package com.up366.mobile.homework.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.asecengine.asecmgr.MediaUtils;
import com.up366.asecengine.englishengine.AsecEngineHelper;
import com.up366.common.bus.NetStatusChangeEvent;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.TimerEvent;
import com.up366.logic.common.event_bus.UploadEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.detail.CourseDetailEnv;
import com.up366.mobile.homework.HomeworkTestBase;
import com.up366.mobile.homework.exercise.viewpager.adapter.SplitPagerAdapter;
import com.up366.mobile.homework.exercise.webview.HWJSInterface;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.CourseHomeworkArea;
import stubserver.HomeworkArea;

public class DetailMainActivityTest extends HomeworkTestBase {

    /**
     * Saves through the page's JavaScript bridge with the fragments wrapped in an answers element.
     * It then polls the on-disk student answer file until it names the question, so a following
     * submit sees the answer. The path is fixed to homework T3102, so it only suits tests on that
     * paper.
     */
    private static void answer(DetailMainActivity activity, int page, String questionId, String answers) throws Exception {
        page(activity, page, questionId).saveAnswer(questionId, "<answers>" + answers + "</answers>");
        waitFor(() -> String.valueOf(FileHelper.getFullPathFile(HwFileUtils.getHomeStuAnswerPath("T3102"))).contains(questionId));
    }

    /**
     * Parses the JSON the page would hand to its script; tests read its "stu", "std" and "mark"
     * objects.
     */
    private static JSONObject question(DetailMainActivity activity, int page, String questionId) throws Exception {
        return JSON.parseObject(page(activity, page, questionId).loadQuestionData());
    }

    @Test
    public void doesHomeworkAndSubmitsAnswers() throws Exception {
        login("student01");
        DetailMainActivity activity = open(intent(1).putExtra("homework", downloaded("T3102")), 8);
        answer(activity, 0, "P3101_q1", "<answer>A</answer>");
        answer(activity, 5, "P3101_q6_1", "<answer>A</answer>");

        // Submitting needs two clicks, the submit button and then the OK of the confirmation
        // dialog it opens.
        click(activity.findViewById(R.id.hw_d_m_submit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));

        final HomeworkArea area = server.area(HomeworkArea.class);
        // The stub server files answers under the homework id joined to 1001, so the test polls
        // for that key before reading it.
        waitFor(() -> area.answers.containsKey("T3102_1001"));
        JSONObject answer = area.answers.get("T3102_1001");
        // markData holds one element per question with score and result, so both a scored answer
        // and an unanswered question can be checked.
        assertTrue(answer.getString("markData").contains("<element id=\"P3101_q6_1\" score=\"10\" result=\"1\"/>"));
        assertTrue(answer.getString("markData").contains("<element id=\"P3101_q2\" score=\"0\" result=\"0\"/>"));
        assertEquals(20, answer.getIntValue("score"));
    }

    /** A microphone giving silence in real time (16 kHz 16-bit), and the speech engine made afresh with its model marker. */
    private static void microphone() throws Exception {
        // The directory must exist before createNewFile, or that call throws.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "asecmodel").mkdirs();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "asecmodel/checkFile").createNewFile();
        Field engine = AsecEngineHelper.class.getDeclaredField("helper");
        engine.setAccessible(true);
        // Clears the static engine instance so the next use builds a new one that finds the marker
        // file just created.
        engine.set(null, null);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16 kHz of 16-bit samples is 32000 bytes a second, or 32 bytes per
                    // millisecond. A 3200-byte read therefore sleeps 100 ms and recording advances
                    // at the pace of real time.
                    Thread.sleep(size / 32);
                } catch (InterruptedException ignored) {
                }
                // Reports every requested byte as read and leaves the buffer untouched.
                return size;
            }
        });
    }

    @Test
    public void photoAndRecordedAnswersAreUploadedWithTheAnswers() throws Exception {
        login("student01");
        microphone();
        DetailMainActivity activity = open(intent(1).putExtra("homework", downloaded("T3102")), 8);
        final SplitPagerAdapter.ItemHolder holder = holder(activity, 6, "P3101_q7");
        // Asking for a photo starts a first activity for result; answering it with RESULT_OK makes
        // the activity start a second one, the crop, whose EXTRA_OUTPUT names the image file.
        holder.top.getJsObj().photo("P3101_q7", "8");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Three bytes stand in for the cropped image so the upload has a file at the output path.
        Files.write(new File(out.getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // The picture is handed back to the page by loading a getPicture script call with question
        // id, the same '8' and the local path.
        waitFor(() -> String.valueOf(shadowOf(holder.top).getLastLoadedUrl()).startsWith("javascript:getPicture('P3101_q7','8','" + out.getPath()));

        answer(activity, 6, "P3101_q7", "<url>" + out.getPath() + "</url>");

        HWJSInterface oral = page(activity, 7, "P3101_q8");
        oral.startRecord("P3101_q8", "q8.txt", 0);
        final File wav = new File(HwFileUtils.getHomePaperRecordDir("T3102") + "rec_P3101_q8.wav");
        // 44 bytes of WAV header plus 32000 bytes, about one second of audio at the rate above, so
        // the recording holds real data before it is stopped.
        waitFor(() -> wav.length() > 44 + 32000);
        oral.endRecord("P3101_q8");
        // Waits until the header reports a non-zero data size, which happens only after endRecord
        // has finished the file.
        waitFor(() -> MediaUtils.getWaveHeader(wav.getPath()).audioSize > 0);
        answer(activity, 7, "P3101_q8", "<answer>0</answer><answer_url/>");

        click(activity.findViewById(R.id.hw_d_m_submit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));
        final HomeworkArea area = server.area(HomeworkArea.class);
        waitFor(() -> area.answers.containsKey("T3102_1001"));
        String sent = area.answers.get("T3102_1001").getString("answerData");
        // The local picture path must have been replaced by a server file URL ending in .png
        // before the answers were sent.
        assertTrue(sent, sent.matches(".*<url>http://127.0.0.1:\\d+/files/F\\d+/.*\\.png</url>.*"));
        // The recorded WAV is sent as an MP3 named after the question, and its URL is filled into
        // the empty answer_url element.
        assertTrue(sent, sent.matches(".*<answer_url>http://127.0.0.1:\\d+/files/F\\d+/rec_P3101_q8\\.mp3</answer_url>.*"));
    }

    @Test
    public void savedAnswersComeBackWhenTheHomeworkIsOpenedAgain() throws Exception {
        login("student01");
        Homework homework = downloaded("T3102");
        DetailMainActivity activity = open(intent(1).putExtra("homework", homework), 8);
        answer(activity, 4, "P3101_q5", "<answer>am</answer><answer>has</answer>");
        // Finishing the first activity leaves only disk state, so the second open proves the
        // answer came back from storage.
        activity.finish();

        activity = open(intent(1).putExtra("homework", homework), 8);
        assertEquals("[\"am\",\"has\"]", question(activity, 4, "P3101_q5").getJSONObject("stu").getString("answers"));
        // The card fragment is taken as the first fragment registered with the support manager.
        DetailCardFragment card = (DetailCardFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(8, card.getNoAnswerNum());
    }

    @Test
    public void submitsByItselfWhenTheTimeIsUp() throws Exception {
        login("student01");
        // The server-side duration is set before downloading so the local homework carries the
        // limit.
        server.area(CourseHomeworkArea.class).homework("T3102").put("duration", 1);
        Homework homework = downloaded("T3102");
        // Stay time is stored through the manager before opening, so a single TimerEvent suffices
        // for the test to expect the limit reached.
        homework.setStayTime(60);
        ContextMgr.getService(ICourseHomeMgr.class).updateHWStayTime(homework);
        DetailMainActivity activity = open(intent(1).putExtra("homework", homework), 8);

        EventBusUtils.post(new TimerEvent());
        final HomeworkArea area = server.area(HomeworkArea.class);
        waitFor(() -> area.answers.containsKey("T3102_1001"));
        // After submitting on its own, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsMarksAndTheReportOfAMarkedHomework() throws Exception {
        login("student01");
        final Homework homework = downloaded("T3103");
        ContextMgr.getService(ICourseHomeMgr.class).loadCourseHomeList("3", 4, "test");
        // Opening must wait for the refreshed list to bring mark data, or the page would lack its
        // "mark" object.
        waitFor(() -> ContextMgr.getService(ICourseHomeMgr.class).findById("T3103").getMarkData() != null);
        DetailMainActivity activity = open(intent(2).putExtra("homework", homework), 8);

        assertEquals("0", question(activity, 1, "P3101_q2").getJSONObject("mark").getString("result"));
        click(activity.findViewById(R.id.hw_d_m_show_report));
        Intent report = shadowOf(activity).getNextStartedActivity();
        // The report intent is only recorded by Robolectric, so the test builds ReportActivity
        // from it by hand.
        final Activity reportActivity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        // Nine rows are expected once the report has loaded asynchronously.
        waitFor(() -> ((LinearLayout) reportActivity.findViewById(R.id.hw_report_list)).getChildCount() == 9);
        assertEquals("书写认真，继续加油！", ((TextView) reportActivity.findViewById(R.id.hw_report_comment)).getText().toString());
        assertEquals("第2题    ✘ 0分", ((TextView) ((LinearLayout) reportActivity.findViewById(R.id.hw_report_list)).getChildAt(1)).getText().toString());
    }

    @Test
    public void teacherPreviewsThePaper() throws Exception {
        login("teacher01");
        final Activity list = CourseDetailEnv.open(R.id.d_c_btn_homework);
        // The homework list fills asynchronously; the row is looked up by its title and clicked
        // only once it exists.
        waitFor(() -> row(list.getWindow().getDecorView(), "Unit 1 单词测验") != null);
        click(row(list.getWindow().getDecorView(), "Unit 1 单词测验").findViewById(R.id.list_item_preview));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);

        DetailMainActivity activity = open(shadowOf(list).getNextStartedActivity(), 13);
        assertEquals("[\"A\"]", question(activity, 2, "P3101_q2").getJSONObject("std").getString("answers"));
    }

    /**
     * Records the status of every UploadEvent in the order the event bus delivers them, once
     * registered through EventBusUtils.
     */
    public static class Uploads {
        public final List<Integer> states = new ArrayList<>();

        public void onEvent(UploadEvent e) {
            states.add(e.getStatus());
        }
    }

    @Test
    public void answersSubmittedOfflineAreSentWhenTheNetworkIsBack() throws Exception {
        login("student01");
        DetailMainActivity activity = open(intent(1).putExtra("homework", downloaded("T3102")), 8);
        answer(activity, 0, "P3101_q1", "<answer>A</answer>");
        final Uploads uploads = new Uploads();
        EventBusUtils.register(uploads);
        int port = Integer.parseInt(System.getProperty(Up366Application.SERVER_PROPERTY).replaceAll(".*:", ""));
        // With the server down the submit cannot reach it; the test goes on once status 5 has been
        // posted.
        server.stop();
        click(activity.findViewById(R.id.hw_d_m_submit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));
        waitFor(() -> uploads.states.contains(5));

        server.start(port);
        // Starting the main activity and posting a network change is what triggers the resend;
        // status 7 is awaited before checking the server.
        Robolectric.setupActivity(MainVKActivity.class);
        EventBusUtils.post(new NetStatusChangeEvent());
        final HomeworkArea area = server.area(HomeworkArea.class);
        waitFor(() -> uploads.states.contains(7));
        assertTrue(area.answers.containsKey("T3102_1001"));
        EventBusUtils.unregister(uploads);
    }
}

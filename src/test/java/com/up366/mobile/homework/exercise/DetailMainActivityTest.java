package com.up366.mobile.homework.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.mobile.R;
import com.up366.mobile.homework.HomeworkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HomeworkArea;

public class DetailMainActivityTest extends HomeworkTestBase {

    @Test
    public void doesHomeworkAndSubmitsAnswers() throws Exception {
        login("student01");
        Homework homework = downloaded("T3102");
        DetailMainActivity activity = open(intent(1).putExtra("homework", homework), 8);

        page(activity, 0, "P3101_q1").saveAnswer("P3101_q1", "<answers><answer>A</answer></answers>");
        page(activity, 5, "P3101_q6_1").saveAnswer("P3101_q6_1", "<answers><answer>A</answer></answers>");
        waitFor(() -> String.valueOf(FileHelper.getFullPathFile(HwFileUtils.getHomeStuAnswerPath("T3102"))).contains("P3101_q6_1"));
        click(activity.findViewById(R.id.hw_d_m_submit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));

        final HomeworkArea area = server.area(HomeworkArea.class);
        waitFor(() -> area.answers.containsKey("T3102_1001"));
        JSONObject answer = area.answers.get("T3102_1001");
        assertTrue(answer.getString("markData").contains("<element id=\"P3101_q6_1\" score=\"10\" result=\"1\"/>"));
        assertTrue(answer.getString("markData").contains("<element id=\"P3101_q2\" score=\"0\" result=\"0\"/>"));
        assertEquals(20, answer.getIntValue("score"));
    }
}

/*
 * Checks how WrongnoteMgr groups the wrong questions of one subject and stage by day and by
 * question type, finds them by type, and deletes one together with its answer records. Three notes
 * belong to subject 3 and one, M1, to subject 2, and each is saved with one answer record, so the
 * subject 3 reports must leave M1 out.
 */
package com.up366.logic.homework.logic.wrongnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.homework.db.dictdata.SubjectInfo;
import com.up366.logic.homework.db.wrongnote.AnswerRecoder;
import com.up366.logic.homework.db.wrongnote.Wrongnote;
import com.up366.logic.homework.logic.wrongnote.model.Report;
import com.up366.mobile.homework.HomeworkTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WrongnoteMgrTest extends HomeworkTestBase {

    /**
     * Saves a wrong note for stage 2 with the given add time, parsed in the default time zone. It
     * also saves one answer record with guid r_ plus the question id.
     */
    private static void note(WrongnoteMgr mgr, String id, int subject, int type, String day) throws Exception {
        Wrongnote note = new Wrongnote();
        note.setQuestionId(id);
        note.setSubjectId(subject);
        note.setStageId(2);
        note.setTypeId(type);
        note.setAddTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day).getTime());
        mgr.saveOrUpdate(note);
        AnswerRecoder record = new AnswerRecoder();
        record.setGuid("r_" + id);
        record.setQuestionId(id);
        mgr.saveOrUpdate(record);
    }

    @Test
    public void groupsBySubjectDayAndTypeAndDeletesWithTheHistory() throws Exception {
        login("student01");
        WrongnoteMgr mgr = (WrongnoteMgr) ContextMgr.getService(IWrongnoteMgr.class);
        note(mgr, "P3101_q2", 3, 1, "2024-05-06 08:30");
        note(mgr, "P3101_q4", 3, 1, "2024-05-07 23:59");
        note(mgr, "P3101_q6_2", 3, 3, "2024-05-06 09:00");
        note(mgr, "M1", 2, 1, "2024-05-08 10:00");
        SubjectInfo english = new SubjectInfo();
        english.setId(3);
        english.setStageid(2);

        // Subject 3 has two days: 05-06 with q2 and q6_2, and 05-07 with q4. The newest day comes
        // first, so the second report counts 2.
        List<Report> byDay = mgr.getReportTimeList(english, 0);
        assertEquals(2, byDay.size());
        assertEquals("2024-05-07", byDay.get(0).getName());
        assertEquals(2, byDay.get(1).getNum());
        // Types 1 and 3 appear, and the first report counts the two type 1 notes, q2 and q4.
        List<Report> byType = mgr.getReportQTypeList(english, 0);
        assertEquals(2, byType.size());
        assertEquals(2, byType.get(0).getNum());
        Map<String, String> params = new HashMap<>();
        params.put("type", "qType");
        params.put("subjectId", "3");
        params.put("stageId", "2");
        params.put("qType", "3");
        assertEquals("P3101_q6_2", mgr.getWrongNoteDatas(params).get(0).getQuestionId());

        final int[] code = {-1};
        mgr.deleteWrongQuestion("P3101_q2", new CommonCallBack<String>() {
            @Override
            public void onResult(int result, String info) {
                code[0] = result;
            }
        });
        waitFor(() -> code[0] == 0);
        // Three of the four notes remain because the count covers every subject. Only q2's answer
        // record is gone, and q4's stays.
        assertEquals(3, mgr.getWrongNum());
        assertTrue(mgr.getAnswerRecoders("P3101_q2").isEmpty());
        assertEquals(1, mgr.getAnswerRecoders("P3101_q4").size());
    }
}

/*
 * Checks ObjectiveJudgeHandle.handleObjectResult on a small paper built from XML strings. A
 * question counts as correct only when all of its answers match, and for the multi-choice item the
 * order of the answers does not matter. The helpers q and a write question and answer elements.
 * The paper has one section plus a group of type 0 that holds one sub-question.
 */
package com.up366.logic.homework.logic.markservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.up366.logic.homework.logic.markservice.bizmodel.TestResultWithBLOBs;

import org.junit.Test;

public class ObjectiveJudgeHandleTest {

    private static String q(String id, int type, int score, String subs) {
        return "<question id=\"" + id + "\" type=\"" + type + "\" score=\"" + score + "\"><content>c</content>" + subs + "</question>";
    }

    private static String a(String id, String... answers) {
        StringBuilder sb = new StringBuilder("<element id=\"" + id + "\"><answers>");
        for (String answer : answers)
            sb.append("<answer>").append(answer).append("</answer>");
        return sb.append("</answers></element>").toString();
    }

    @Test
    public void marksObjectiveQuestionsAllOrNothing() {
        String paper = "<paper><section title=\"s\">" + q("single", 1, 5, "") + q("multi", 2, 5, "") + q("blank", 4, 4, "")
                + q("text", 5, 10, "") + "</section>" + q("group", 0, 0, q("sub", 3, 6, "")) + "</paper>";
        String std = "<elements>" + a("single", "A") + a("multi", "A", "C") + a("blank", "am", "has") + a("text", "x")
                + a("sub", "F") + "</elements>";
        String stu = "<elements>" + a("single", "A") + a("multi", "C", "A") + a("blank", "am", "have") + a("text", "x")
                + "</elements>";

        TestResultWithBLOBs result = ObjectiveJudgeHandle.handleObjectResult(paper, std, stu);

        // The score of 10 is single's 5 plus multi's 5. Blank loses its 4 for one wrong answer,
        // and sub loses its 6 because it has no student answer. The total of 30 adds every
        // question score: 5+5+4+10+6.
        assertEquals(4, result.getSumNum());
        assertEquals(2, result.getCorrectNum());
        assertEquals(10, result.getTestScore().intValue());
        assertEquals(30f, result.getTotalScore(), 0);
        assertTrue(result.getMarkDataO().contains("<element id=\"multi\" score=\"5\" result=\"1\"/>"));
        assertTrue(result.getMarkDataO().contains("<element id=\"blank\" score=\"0\" result=\"0\"/>"));
        assertTrue(result.getMarkDataO().contains("<element id=\"sub\" score=\"0\" result=\"0\"/>"));
        assertEquals("", result.getMarkDataS());
    }
}

/*
 * Marks a paper locally by walking the paper XML down to its leaf questions. Each leaf's standard
 * and student answers are looked up by the question id and compared, and the outcome is gathered
 * into one TestResultWithBLOBs. Every leaf adds its score to the total, but only types 1 to 4 are
 * counted and get a mark element.
 */
package com.up366.logic.homework.logic.markservice;

import com.up366.logic.homework.logic.engine.answer.AnswerBuilder;
import com.up366.logic.homework.logic.markservice.bizmodel.TestResultWithBLOBs;
import com.up366.logic.homework.logic.utils.XmlUtils;

import org.dom4j.Element;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 客观题本地判分: 单选(1)、多选(2, 不计顺序)、判断(3)、填空(4, 每空都对); 全对得满分, 否则 0 分.
 * 其它题型由教师批改. 每道客观题生成 &lt;element id="题id" score="得分" result="1对|0错"/&gt;
 */
public class ObjectiveJudgeHandle {

    /**
     * stdXml and stuXml are indexed by the id attribute of their root's children. A null or
     * unparsable paper gives no questions, so scores and counts stay zero and the mark data is
     * empty.
     */
    public static TestResultWithBLOBs handleObjectResult(String paperXml, String stdXml, String stuXml) {
        Map<String, Element> std = XmlUtils.parseXmlById(stdXml), stu = XmlUtils.parseXmlById(stuXml);
        List<Element> questions = new ArrayList<>();
        Element paper = XmlUtils.parseXmlElement(paperXml);
        if (paper != null)
            collect(paper, questions);
        TestResultWithBLOBs result = new TestResultWithBLOBs();
        StringBuilder marks = new StringBuilder();
        BigDecimal testScore = BigDecimal.ZERO;
        float total = 0;
        int sum = 0, correct = 0;
        for (Element q : questions) {
            String id = q.attributeValue("id");
            String score = q.attributeValue("score", "0");
            // Added before the type check, so teacher-marked questions still raise the total. A
            // missing score counts as 0, but a missing or non-numeric type makes parseInt throw.
            total += Float.parseFloat(score);
            int type = Integer.parseInt(q.attributeValue("type"));
            if (type < 1 || type > 4)
                continue;
            sum++;
            List<Object> right = AnswerBuilder.parseElement(std.get(id)).getJSONArray("answers");
            List<Object> given = AnswerBuilder.parseElement(stu.get(id)).getJSONArray("answers");
            if (type == 2) {
                // Sorting both lists makes multiple choice order-free, e.g. given ["B","A"]
                // matches right ["A","B"].
                Collections.sort((List) right);
                Collections.sort((List) given);
            }
            // An empty standard answer is never correct, even when the student also gave nothing.
            boolean ok = !right.isEmpty() && right.equals(given);
            if (ok) {
                correct++;
                // The earned score is summed as BigDecimal from the score text, while the total is
                // kept as a float.
                testScore = testScore.add(new BigDecimal(score));
            }
            marks.append("<element id=\"").append(id).append("\" score=\"").append(ok ? score : "0")
                    .append("\" result=\"").append(ok ? 1 : 0).append("\"/>");
        }
        result.setAnswerData(stuXml);
        result.setMarkDataO(marks.toString());
        result.setTestScore(testScore);
        result.setTotalScore(total);
        result.setSumNum(sum);
        result.setCorrectNum(correct);
        return result;
    }

    private static void collect(Element parent, List<Element> questions) {
        for (Element e : parent.elements()) {
            if ("section".equals(e.getName())) {
                collect(e, questions);
            } else if ("question".equals(e.getName())) {
                if (e.elements("question").isEmpty())
                    questions.add(e);
                else
                    collect(e, questions);
            }
        }
    }

}

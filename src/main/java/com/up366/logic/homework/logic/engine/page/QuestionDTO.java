/*
 * Keeps the cached page JSON in step with the student answer: the constructor and updateStuAnswer
 * both rebuild it after setting stu.
 */
package com.up366.logic.homework.logic.engine.page;

import com.alibaba.fastjson.JSONObject;
import com.up366.logic.homework.logic.engine.answer.AnswerBuilder;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;

/**
 * 一道题与其学生答案(stu)、标准答案(std)、批改(mark), build() 生成答题页读取的 JSON
 */
public class QuestionDTO {
    private final BaseQuestion question;
    private JSONObject stu;
    private final JSONObject std;
    private final JSONObject mark;
    private String json;

    QuestionDTO(BaseQuestion question, JSONObject stu, JSONObject std, JSONObject mark) {
        this.question = question;
        this.stu = stu;
        this.std = std;
        this.mark = mark;
        build();
    }

    public BaseQuestion getQuestion() {
        return question;
    }

    public boolean hasAnswer() {
        return AnswerBuilder.hasAnswer(stu);
    }

    public void build() {
        // A copy is used so that the stu, std, and mark keys are not written into the question's
        // own data map.
        JSONObject o = (JSONObject) question.getData().clone();
        o.put("stu", stu);
        o.put("std", std);
        o.put("mark", mark);
        json = o.toJSONString();
    }

    public String getJson() {
        return json;
    }

    /**
     * @param answer 页面保存的 &lt;answers&gt;…&lt;/answers&gt;
     */
    public void updateStuAnswer(String answer) {
        // Replaces the whole student answer; for example, "<answer>B</answer>" gives answers
        // ["B"], empty urls, and an empty record.
        stu = AnswerBuilder.parseAnswers(answer);
        build();
    }
}

/*
 * Holds one answer attempt: ids, time added, result code, type and the raw answer text, all fixed
 * at construction. A parsed answer object can be attached later.
 */
package com.up366.mobile.homework.exercise.webview;

import com.alibaba.fastjson.JSONObject;

/**
 * 错题的一次作答记录, 以 JSON 交给答题页(onAnswerHistoryCallBack)
 */
public class PRecorder {
    private final String guid;
    private final String questionId;
    private final long addTime;
    private final int fresult;
    private final int type;
    private final String answerStr;
    /**
     * The only mutable field. It stays null until setAnswer and is not derived from answerStr
     * here.
     */
    private JSONObject answer;

    public PRecorder(String guid, String questionId, long addTime, int fresult, int type, String answerStr) {
        this.guid = guid;
        this.questionId = questionId;
        this.addTime = addTime;
        this.fresult = fresult;
        this.type = type;
        this.answerStr = answerStr;
    }

    /**
     * Returns the raw answer text exactly as given to the constructor. The parsed form comes from
     * getAnswer.
     */
    public String loadAnswerStr() {
        return answerStr;
    }

    public String getGuid() {
        return guid;
    }

    public String getQuestionId() {
        return questionId;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getFresult() {
        return fresult;
    }

    public int getType() {
        return type;
    }

    public JSONObject getAnswer() {
        return answer;
    }

    public void setAnswer(JSONObject answer) {
        this.answer = answer;
    }
}

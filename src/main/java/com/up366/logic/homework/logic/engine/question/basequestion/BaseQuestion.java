/*
 * Thin view over a question's JSON map: the getters read the id, type, and no keys, and the map
 * passed in is kept as the same object, so changes through setQuestionNo show in it.
 */
package com.up366.logic.homework.logic.engine.question.basequestion;

import com.alibaba.fastjson.JSONObject;

/**
 * 试卷中的一道题(或组合题的题干), 属性即答题页 JSON 的字段
 */
public class BaseQuestion {
    protected final JSONObject data;

    public BaseQuestion(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public String getQuestionId() {
        return data.getString("id");
    }

    /**
     * getIntValue returns 0 when type is absent.
     */
    public int getQuestionType() {
        return data.getIntValue("type");
    }

    public String getQuestionNo() {
        return data.getString("no");
    }

    public void setQuestionNo(String questionNo) {
        data.put("no", questionNo);
    }
}

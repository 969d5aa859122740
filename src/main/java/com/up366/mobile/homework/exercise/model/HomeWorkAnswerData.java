/*
 * Keeps the latest submitted result of a textbook task in preferences as JSON, one entry per book
 * and chapter. load builds the key, parses any stored JSON and falls back to a zeroed object when
 * nothing is parsed. save writes the current fields back under the same key, so save relies on an
 * object that came from load.
 */
package com.up366.mobile.homework.exercise.model;

import com.alibaba.fastjson.JSON;
import com.up366.logic.common.utils.PreferenceUtils;

/**
 * 课本任务最近一次提交的成绩, 按书和章节存放
 */
public class HomeWorkAnswerData {
    private String key;
    private float score;
    private float totalScore;
    private int questionNum;
    private int rightNum;

    public static HomeWorkAnswerData load(String bookId, String chapterId) {
        // Example: book "b1" and chapter "c2" give key "hw_answer_data_b1_c2".
        String key = "hw_answer_data_" + bookId + "_" + chapterId;
        HomeWorkAnswerData data = JSON.parseObject(PreferenceUtils.getString(key, null), HomeWorkAnswerData.class);
        if (data == null)
            data = new HomeWorkAnswerData();
        // The key is assigned after parsing, so the value always comes from bookId and chapterId
        // and never from the stored JSON.
        data.key = key;
        return data;
    }

    public void save() {
        PreferenceUtils.putString(key, JSON.toJSONString(this));
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getRightNum() {
        return rightNum;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }
}

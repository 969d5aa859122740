/*
 * Plain holder for one answer record from the answer-data query: answer text, begin and end times,
 * mark data and comment, score and grade, all kept as strings with no parsing or checks.
 */
package com.up366.logic.homework.logic.homework.model;

/**
 * getAnswerDataOfTestV10 的一条作答
 */
public class UrlAnswerDataOfTest {
    /**
     * Every field stays null until set, and times and scores are raw text, so callers must convert
     * them before doing arithmetic or comparisons.
     */
    private String answerData;
    private String beginTime;
    private String endTime;
    private String markData;
    private String markComment;
    private String testScore;
    private String testGrade;

    public String getAnswerData() {
        return answerData;
    }

    public void setAnswerData(String answerData) {
        this.answerData = answerData;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMarkData() {
        return markData;
    }

    public void setMarkData(String markData) {
        this.markData = markData;
    }

    public String getMarkComment() {
        return markComment;
    }

    public void setMarkComment(String markComment) {
        this.markComment = markComment;
    }

    public String getTestScore() {
        return testScore;
    }

    public void setTestScore(String testScore) {
        this.testScore = testScore;
    }

    public String getTestGrade() {
        return testGrade;
    }

    public void setTestGrade(String testGrade) {
        this.testGrade = testGrade;
    }
}

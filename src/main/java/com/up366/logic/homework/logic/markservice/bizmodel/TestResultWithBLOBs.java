/*
 * Result of one marking pass: the student's answer XML, objective and subjective mark fragments,
 * the earned and total scores and question counts, plus a derived percentage.
 */
package com.up366.logic.homework.logic.markservice.bizmodel;

import java.math.BigDecimal;

/**
 * 一次判分结果: markDataS/markDataO 为主观/客观题的 &lt;element&gt; 批改片段(无根元素)
 */
public class TestResultWithBLOBs {
    private String answerData;
    /**
     * Both fragments start as empty strings rather than null; markDataS has no setter in this
     * class.
     */
    private String markDataS = "";
    private String markDataO = "";
    private BigDecimal testScore = BigDecimal.ZERO;
    private float totalScore;
    private int sumNum;
    private int correctNum;

    public String getAnswerData() {
        return answerData;
    }

    public void setAnswerData(String answerData) {
        this.answerData = answerData;
    }

    public String getMarkDataS() {
        return markDataS;
    }

    public String getMarkDataO() {
        return markDataO;
    }

    public void setMarkDataO(String markDataO) {
        this.markDataO = markDataO;
    }

    public BigDecimal getTestScore() {
        return testScore;
    }

    public void setTestScore(BigDecimal testScore) {
        this.testScore = testScore;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public int getSumNum() {
        return sumNum;
    }

    public void setSumNum(int sumNum) {
        this.sumNum = sumNum;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    /**
     * 得分率(0-100)
     */
    public float getPercent() {
        // A total of zero or less gives 0 instead of dividing; e.g. score 6 of total 8 gives 75.0.
        return totalScore > 0 ? testScore.floatValue() * 100 / totalScore : 0;
    }
}

/*
 * Carries one self-study answer as strings: question, batch, type, duration, finish time, result,
 * answer and mark data. It has getters only and no setters.
 */
package com.up366.logic.course.logic.detail.similarquestion;

/**
 * 自主练习的一道题的作答结果
 */
public class SelfStudyInfo {
    private String questionId;
    private String batchId;
    private String typeId;
    /**
     * Duration and finish time are strings, not numbers.
     */
    private String duration;
    private String finishTime;
    private String result;
    private String answer;
    private String markdata;

    public String getQuestionId() {
        return questionId;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getDuration() {
        return duration;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getResult() {
        return result;
    }

    public String getAnswer() {
        return answer;
    }

    public String getMarkdata() {
        return markdata;
    }
}

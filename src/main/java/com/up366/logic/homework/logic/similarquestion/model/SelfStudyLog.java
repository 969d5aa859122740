/*
 * Record of one self-practice answer queued for upload: the guid, question, student, batch and
 * type ids, time spent, finish time, result, the answer and its mark data. Each field is a string
 * with no conversion or checks, so its format is whatever the caller writes.
 */
package com.up366.logic.homework.logic.similarquestion.model;

/**
 * 自主练习作答结果(ILogMgr 队列), 上传 selfStudySubmitResult
 */
public class SelfStudyLog {
    /**
     * Nothing in this class generates guid; it stays null until set.
     */
    private String guid;
    private String questionId;
    private String studentId;
    private String batchId;
    private String typeId;
    /**
     * duration and finishTime are stored as given; no unit or time format is imposed here.
     */
    private String duration;
    private String finishTime;
    private String result;
    private String answer;
    private String markdata;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getMarkdata() {
        return markdata;
    }

    public void setMarkdata(String markdata) {
        this.markdata = markdata;
    }
}

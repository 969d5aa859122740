/*
 * Record of one similar-question answer queued for upload: the guid, question, student and batch
 * ids, a time, the result, the student's answer and the marking result. Unlike SelfStudyLog it has
 * no type id and keeps a single time field instead of duration and finish time.
 */
package com.up366.logic.homework.logic.similarquestion.model;

/**
 * 同类题作答结果(ILogMgr 队列), 上传 selfStudySubmitResult
 */
public class SimilarQueLog {
    /**
     * All fields are strings left null until set; none is generated or checked here.
     */
    private String guid;
    private String questionId;
    private String studentId;
    private String batchId;
    private String time;
    private String result;
    private String studentAnswer;
    private String markResult;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public String getMarkResult() {
        return markResult;
    }

    public void setMarkResult(String markResult) {
        this.markResult = markResult;
    }
}

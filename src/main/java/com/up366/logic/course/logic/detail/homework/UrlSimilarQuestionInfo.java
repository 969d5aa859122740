/*
 * Holds one question for similar or self-study practice. It is filled from the server and then
 * kept in memory while the student works on it. No answer file is used for it.
 */
package com.up366.logic.course.logic.detail.homework;

/**
 * One similar or self-practice question: paper and standard answer XML with the prefix of their
 * relative media urls, plus the student's answer, mark XML and result kept in memory.
 */
public class UrlSimilarQuestionInfo {
    private String questionId;
    private String paperData;
    private String answerData;
    /**
     * SimilarQuestionPathMgr.getExcisePaperDir returns this value as the paper directory.
     */
    private String pathPrefix;
    /**
     * Written and read by SimilarQuestionPathMgr in place of an answer file. It is null until the
     * first save.
     */
    private String stuAnswer;
    /**
     * Set through SimilarQuestionPathMgr.saveMarkDataXml.
     */
    private String markData;
    /**
     * Kept as text. Nothing here checks which values it may take.
     */
    private String resultTOrF;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getPaperData() {
        return paperData;
    }

    public void setPaperData(String paperData) {
        this.paperData = paperData;
    }

    public String getAnswerData() {
        return answerData;
    }

    public void setAnswerData(String answerData) {
        this.answerData = answerData;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public String getStuAnswer() {
        return stuAnswer;
    }

    public void setStuAnswer(String stuAnswer) {
        this.stuAnswer = stuAnswer;
    }

    public String getMarkData() {
        return markData;
    }

    public void setMarkData(String markData) {
        this.markData = markData;
    }

    public String getResultTOrF() {
        return resultTOrF;
    }

    public void setResultTOrF(String resultTOrF) {
        this.resultTOrF = resultTOrF;
    }
}

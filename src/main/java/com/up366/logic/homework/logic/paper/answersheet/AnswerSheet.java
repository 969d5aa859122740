/*
 * One answer-sheet entry, locating a question by its page index (bigPos) and its position within a
 * compound page (smallPos). The constructor and setTitle are package-private, so only code in this
 * package can create entries or give them titles.
 */
package com.up366.logic.homework.logic.paper.answersheet;

/**
 * 答题卡项: type -1 组合题(不显示), -2 大题标题, 其它为小题题型;
 * status 1 已作答, 0 未作答
 */
public class AnswerSheet {
    private int type;
    private String title;
    /**
     * Not set by the constructor; qNum stays null until setqNum is called.
     */
    private String qNum;
    private String questionId;
    private int bigPos;
    private int smallPos;
    private int status;

    AnswerSheet(int type, String questionId, int bigPos, int smallPos) {
        this.type = type;
        this.questionId = questionId;
        this.bigPos = bigPos;
        this.smallPos = smallPos;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getqNum() {
        return qNum;
    }

    public void setqNum(String qNum) {
        this.qNum = qNum;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getBigPos() {
        return bigPos;
    }

    public int getSmallPos() {
        return smallPos;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

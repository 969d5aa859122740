/*
 * xUtils entity for answer_recoder. Each row stores one answer string given to a question, when it
 * was added, and its result flag. Rows are keyed by guid rather than by question, so one
 * questionId can have many rows.
 */
package com.up366.logic.homework.db.wrongnote;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 错题的一次作答记录, fresult 1 对 0 错
 */
@Table(name = "answer_recoder")
public class AnswerRecoder {
    @Id(column = "guid")
    @NoAutoIncrement
    private String guid;

    @Column(column = "question_id")
    private String questionId;

    @Column(column = "answer")
    private String answer;

    /**
     * Stored as a long exactly as the caller sets it; no time unit or conversion is applied here.
     */
    @Column(column = "add_time")
    private long addTime;

    @Column(column = "fresult")
    private int fresult;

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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getFresult() {
        return fresult;
    }

    public void setFresult(int fresult) {
        this.fresult = fresult;
    }
}

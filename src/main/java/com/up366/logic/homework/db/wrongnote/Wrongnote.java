/*
 * xUtils entity for the wrongnote table: one row per question, holding the question's paper text
 * and answer text as plain strings beside integer subject, stage, and type ids and an add time.
 * Nothing here parses or checks those strings; they are stored and returned exactly as set. Unset
 * string columns stay null, and unset int columns stay 0.
 */
package com.up366.logic.homework.db.wrongnote;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 错题本中的一道题(getWrongQuestionsV10)
 */
@Table(name = "wrongnote")
public class Wrongnote {
    @Id(column = "question_id")
    @NoAutoIncrement
    private String questionId;

    @Column(column = "subject_id")
    private int subjectId;

    @Column(column = "stage_id")
    private int stageId;

    @Column(column = "type_id")
    private int typeId;

    /**
     * A long set by the caller; no unit or time zone is applied here.
     */
    @Column(column = "add_time")
    private long addTime;

    @Column(column = "paper_data")
    private String paperData;

    @Column(column = "answer_data")
    private String answerData;

    /**
     * Stored separately from paperData as its own string column; this class never combines the
     * two.
     */
    @Column(column = "path_prefix")
    private String pathPrefix;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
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
}

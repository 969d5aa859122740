/*
 * Maps one book task's answer log to book_task_log_v2: the answers string, the score, two dates
 * and the accumulated study time. Rows are keyed by task id, so the table holds at most one row
 * per task.
 */
package com.up366.logic.flipbook.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The working log of one book task (keyed by task id) while its page is open; a submitted copy
 * gets its own guid and travels through the upload queue as JSON.
 */
@Table(name = "book_task_log_v2")
public class BookTaskLogV2 {
    @Id(column = "task_id")
    private String taskId;
    /**
     * An ordinary column next to the task-id key; two rows with equal guids are not merged.
     */
    @Column(column = "guid")
    private String guid;
    @Column(column = "book_id")
    private String bookId;
    /**
     * Kept as a String here, while BookInfo stores taskNo as an int.
     */
    @Column(column = "task_no")
    private String taskNo;
    @Column(column = "score")
    private float score;
    @Column(column = "study_date")
    private long studyDate;
    @Column(column = "add_time")
    private long addTime;
    @Column(column = "study_time")
    private long studyTime;
    @Column(column = "answers")
    private String answers;

    /**
     * Adds to the running total instead of replacing it. No setter exists, so this is the only way
     * to change studyTime in memory: adding 30 and then 45 leaves 75.
     */
    public void addStudyTime(long time) {
        studyTime += time;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getStudyDate() {
        return studyDate;
    }

    public void setStudyDate(long studyDate) {
        this.studyDate = studyDate;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getStudyTime() {
        return studyTime;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
}

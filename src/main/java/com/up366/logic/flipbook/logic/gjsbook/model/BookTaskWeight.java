/*
 * A row of table book_task_weight, mapped through xUtils DbUtils annotations with the task id as
 * primary key, plus book id, weight, score, a finish flag and an update time. Only setters exist,
 * so the shown code fills rows for saving but reads no field back.
 */
package com.up366.logic.flipbook.logic.gjsbook.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Weight, score and finish state of one book task (id = task id), from the server's task list
 * and from local submissions.
 */
@Table(name = "book_task_weight")
public class BookTaskWeight {
    /**
     * Book id is not part of the key, so there is one row per task id.
     */
    @Id(column = "id")
    private String id;
    @Column(column = "book_id")
    private String bookId;
    @Column(column = "weight")
    private int weight;
    @Column(column = "score")
    private float score;
    @Column(column = "is_finished")
    private int isFinished;
    @Column(column = "update_time")
    private long updateTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

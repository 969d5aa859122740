/*
 * A row of table tree_chapter_with_picture_info, mapped through xUtils DbUtils annotations with
 * the chapter id as primary key, so each chapter has at most one row. Only setters exist: the
 * shown code writes the poster URL and two task counts but reads none of them back.
 */
package com.up366.logic.flipbook.logic.listenbook.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A chapter's poster and task progress, joined into the chapter rows.
 */
@Table(name = "tree_chapter_with_picture_info")
public class TreeChapterWithPictureInfo {
    @Id(column = "chapter_id")
    private String chapterId;
    /**
     * Book id is a plain column, not part of the key.
     */
    @Column(column = "book_id")
    private String bookId;
    @Column(column = "picture_url")
    private String pictureUrl;
    @Column(column = "unit_over_task_num")
    private int unitOverTaskNum;
    @Column(column = "unit_task_num")
    private int unitTaskNum;

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUnitOverTaskNum(int unitOverTaskNum) {
        this.unitOverTaskNum = unitOverTaskNum;
    }

    public void setUnitTaskNum(int unitTaskNum) {
        this.unitTaskNum = unitTaskNum;
    }
}

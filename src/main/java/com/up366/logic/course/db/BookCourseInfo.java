/*
 * An xUtils table row pairing a course with a book id. The course id is the primary key and, with
 * NoAutoIncrement, is stored as set rather than generated, so each course has at most one book
 * here.
 */
package com.up366.logic.course.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 教材对应的课程
 */
@Table(name = "book_course_info")
public class BookCourseInfo {
    @Id(column = "course_id")
    @NoAutoIncrement
    private int courseId;
    @Column(column = "book_id")
    private String bookId;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}

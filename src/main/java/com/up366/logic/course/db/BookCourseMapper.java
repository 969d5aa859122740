/*
 * A link row between books and courses; one book can map to several courses and one course to
 * several books.
 */
package com.up366.logic.course.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 教材与课程的对应关系
 */
@Table(name = "book_course_mapper")
public class BookCourseMapper {
    @Id(column = "id")
    private String id;
    @Column(column = "book_id")
    private String bookId;
    @Column(column = "course_id")
    private int courseId;

    public BookCourseMapper() {
    }

    /**
     * The key joins both ids, e.g. book 'b1' and course 7 give 'b1_7', so the same pair always
     * maps to the same row.
     */
    public BookCourseMapper(String bookId, int courseId) {
        this.id = bookId + "_" + courseId;
        this.bookId = bookId;
        this.courseId = courseId;
    }
}

/*
 * Takes the courseId of a book's course and turns it into a new BookCourseInfo on each call; only
 * courseId is copied, so every other field stays at its default.
 */
package com.up366.logic.course.logic.course.urlmodel;

import com.up366.logic.course.db.BookCourseInfo;

/**
 * 教材对应的课程
 */
public class UrlBookCourseInfo {
    private int courseId;

    public BookCourseInfo getBookCourseInfo() {
        BookCourseInfo info = new BookCourseInfo();
        info.setCourseId(courseId);
        return info;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }
}

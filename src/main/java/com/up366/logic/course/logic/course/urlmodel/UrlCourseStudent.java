/*
 * Maps one student of a course and turns it into a new Student on each call, passing uid and then
 * realname to the constructor.
 */
package com.up366.logic.course.logic.course.urlmodel;

import com.up366.logic.course.logic.model.Student;

/**
 * 课程中的一名学生
 */
public class UrlCourseStudent {
    private String uid;
    private String realname;

    public Student getCourseStudent() {
        return new Student(uid, realname);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}

package com.up366.logic.course.logic.detail.homework;

/**
 * A student taking part in a homework.
 */
public class UrlCourseStudent {
    private int uid;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}

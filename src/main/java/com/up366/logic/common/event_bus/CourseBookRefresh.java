/*
 * Event payload of a course id, a result code and an info text; the id and the code are read
 * through getCourseId and getCode.
 */
package com.up366.logic.common.event_bus;

public class CourseBookRefresh {
    private final int courseId;
    private final int code;
    private final String info;

    public CourseBookRefresh(int courseId, int code, String info) {
        this.courseId = courseId;
        this.code = code;
        this.info = info;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getCode() {
        return code;
    }
}

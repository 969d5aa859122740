/*
 * Event payload of a status, a result code and an info text, all final and each exposed by its own
 * getter.
 */
package com.up366.logic.common.event_bus;

public class CourseQuestionRefresh {
    private final int status;
    private final int code;
    private final String info;

    public CourseQuestionRefresh(int status, int code, String info) {
        this.status = status;
        this.code = code;
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}

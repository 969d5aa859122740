/*
 * Event payload of a status, a result code and an info text, all final and each read through a
 * getter.
 */
package com.up366.logic.common.event_bus;

public class CourseRefreshEvent {
    private final int status;
    private final int code;
    private final String info;

    public CourseRefreshEvent(int status, int code, String info) {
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

/*
 * Event payload carrying a result code, read through getCode, and an info text.
 */
package com.up366.logic.common.event_bus;

public class CourseActSetDeleteEvent {
    private final int code;
    private final String info;

    public CourseActSetDeleteEvent(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }
}

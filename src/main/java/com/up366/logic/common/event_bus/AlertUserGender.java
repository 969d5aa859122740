/*
 * Event payload of a result code and an info text, both final and fixed at construction.
 */
package com.up366.logic.common.event_bus;

public class AlertUserGender {
    private final int code;
    private final String info;

    public AlertUserGender(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}

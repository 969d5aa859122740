/*
 * Event payload of a result code and an info text, both final and set only by the constructor.
 */
package com.up366.logic.common.event_bus;

public class AlertUserEmailPhone {
    private final int code;
    private final String info;

    public AlertUserEmailPhone(int code, String info) {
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

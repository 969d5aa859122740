/*
 * Event payload of a result code, an info text and a type; all three are final and set only at
 * construction.
 */
package com.up366.logic.common.event_bus;

public class ActShowCreateEvent {
    private final int code;
    private final String info;
    private final int type;

    public ActShowCreateEvent(int code, String info, int type) {
        this.code = code;
        this.info = info;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }
}

/*
 * Event payload of a result code, an info text and a status; all three are set in the constructor
 * and only read afterwards.
 */
package com.up366.logic.common.event_bus;

public class ActListUpdateEvent {
    private final int code;
    private final String info;
    private final int status;

    public ActListUpdateEvent(int code, String info, int status) {
        this.code = code;
        this.info = info;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }
}

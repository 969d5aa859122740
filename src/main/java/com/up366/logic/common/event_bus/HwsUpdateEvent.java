/*
 * Event payload of a stat value, a result code and an info text, all final and read through
 * getters.
 */
package com.up366.logic.common.event_bus;

public class HwsUpdateEvent {
    private final int stat;
    private final int code;
    private final String info;

    public HwsUpdateEvent(int stat, int code, String info) {
        this.stat = stat;
        this.code = code;
        this.info = info;
    }

    public int getStat() {
        return stat;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}

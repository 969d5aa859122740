/*
 * Event payload of a guid string and a result code, both final.
 */
package com.up366.logic.common.event_bus;

public class LogUploadEvent {
    private final String guid;
    private final int code;

    public LogUploadEvent(String guid, int code) {
        this.guid = guid;
        this.code = code;
    }
}

/*
 * Event payload of a status and a guid string, both final.
 */
package com.up366.logic.common.event_bus;

public class UploadShowEvent {
    private final int status;
    private final String guid;

    public UploadShowEvent(int status, String guid) {
        this.status = status;
        this.guid = guid;
    }
}

/*
 * Event payload carrying one final int status with its getter.
 */
package com.up366.logic.common.event_bus;

public class UploadVoteEvent {
    private final int status;

    public UploadVoteEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Event payload of a status, a home id and a home name fixed at construction, plus a message that
 * stays null until setMessage is called.
 */
package com.up366.logic.common.event_bus;

public class UploadEvent {
    private final int status;
    private final String homeId;
    private final String homeName;
    private String message;

    public UploadEvent(int status, String homeId, String homeName) {
        this.status = status;
        this.homeId = homeId;
        this.homeName = homeName;
    }

    public int getStatus() {
        return status;
    }

    public String getHomeId() {
        return homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

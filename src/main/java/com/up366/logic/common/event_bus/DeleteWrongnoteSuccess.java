/*
 * Event payload carrying a single resource path string, fixed at construction.
 */
package com.up366.logic.common.event_bus;

public class DeleteWrongnoteSuccess {
    private final String resPath;

    public DeleteWrongnoteSuccess(String resPath) {
        this.resPath = resPath;
    }

    public String getResPath() {
        return resPath;
    }
}

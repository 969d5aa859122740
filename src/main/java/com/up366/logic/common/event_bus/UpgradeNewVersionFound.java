/*
 * Event payload of a description text and a download URL string, both final and read through
 * getters.
 */
package com.up366.logic.common.event_bus;

public class UpgradeNewVersionFound {
    private final String description;
    private final String downUrl;

    public UpgradeNewVersionFound(String description, String downUrl) {
        this.description = description;
        this.downUrl = downUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDownUrl() {
        return downUrl;
    }
}

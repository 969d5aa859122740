/*
 * Event payload carrying a single final int group.
 */
package com.up366.logic.common.event_bus;

public class WnGroupEvent {
    private final int group;

    public WnGroupEvent(int group) {
        this.group = group;
    }
}

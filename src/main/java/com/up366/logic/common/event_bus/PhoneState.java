/*
 * Event payload carrying a single final int state value.
 */
package com.up366.logic.common.event_bus;

public class PhoneState {
    private final int state;

    public PhoneState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}

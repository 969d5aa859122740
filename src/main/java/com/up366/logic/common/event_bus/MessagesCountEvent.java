/*
 * Event payload carrying one int, messagesCountkey, fixed at construction and read through its
 * getter.
 */
package com.up366.logic.common.event_bus;

public class MessagesCountEvent {
    private final int messagesCountkey;

    public MessagesCountEvent(int messagesCountkey) {
        this.messagesCountkey = messagesCountkey;
    }

    public int getMessagesCountkey() {
        return messagesCountkey;
    }
}

/*
 * Event payload of a result code, an info text and a type; the constants below name two values for
 * the type.
 */
package com.up366.logic.common.event_bus;

public class ActVoteCreateEvent {
    public static final int TYPE_CREATE_OR_ALLCHANGE_CREATE = 1;
    public static final int TYPE_TIME_CHANGE = 2;

    private final int code;
    private final String info;
    /**
     * Holds whatever int the sender passed; the constructor does not check it against the
     * constants.
     */
    private final int type;

    public ActVoteCreateEvent(int code, String info, int type) {
        this.code = code;
        this.info = info;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }
}

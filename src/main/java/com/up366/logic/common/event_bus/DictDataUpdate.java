/*
 * Event payload naming which dictionary type changed; SUBJECT is the one type value defined here.
 */
package com.up366.logic.common.event_bus;

public class DictDataUpdate {
    public static final int SUBJECT = 1;

    private final int dictType;

    public DictDataUpdate(int dictType) {
        this.dictType = dictType;
    }

    public int getDictType() {
        return dictType;
    }
}

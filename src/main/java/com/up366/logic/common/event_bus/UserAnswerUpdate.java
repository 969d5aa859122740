/*
 * Event payload of a key, an answer text and a flag telling whether an answer has been given, all
 * final and set by the constructor.
 */
package com.up366.logic.common.event_bus;

public class UserAnswerUpdate {
    private final String key;
    private final String answer;
    private final boolean hasAnswerd;

    public UserAnswerUpdate(String key, String answer, boolean hasAnswerd) {
        this.key = key;
        this.answer = answer;
        this.hasAnswerd = hasAnswerd;
    }

    public String getKey() {
        return key;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isHasAnswerd() {
        return hasAnswerd;
    }
}

/*
 * Event payload pairing a rule id string with an integer score, both fixed when the event is
 * built.
 */
package com.up366.logic.common.event_bus;

public class IntegralIncrease {
    private final String ruleId;
    private final int score;

    public IntegralIncrease(String ruleId, int score) {
        this.ruleId = ruleId;
        this.score = score;
    }

    public String getRuleId() {
        return ruleId;
    }

    public int getScore() {
        return score;
    }
}

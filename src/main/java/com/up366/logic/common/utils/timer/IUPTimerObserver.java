/*
 * Lets an object receive onTimeout from a timer it observes.
 */
package com.up366.logic.common.utils.timer;

public interface IUPTimerObserver {
    void onTimeout();
}

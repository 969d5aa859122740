/*
 * A unit of work; run may throw, and the posting helpers catch it.
 */
package com.up366.common.task;

public abstract class Task {
    public abstract void run() throws Exception;
}

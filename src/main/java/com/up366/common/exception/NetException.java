/*
 * Checked exception holding only a message; it wraps ErrInfo text.
 */
package com.up366.common.exception;

public class NetException extends Exception {
    public NetException(String message) {
        super(message);
    }
}

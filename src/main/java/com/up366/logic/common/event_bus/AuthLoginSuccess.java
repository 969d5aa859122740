/*
 * Marker event with no fields; its type alone carries the message.
 */
package com.up366.logic.common.event_bus;

public class AuthLoginSuccess {
}

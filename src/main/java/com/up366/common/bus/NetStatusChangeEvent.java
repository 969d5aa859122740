/*
 * Empty event-bus marker; receivers react to its type alone.
 */
package com.up366.common.bus;

public class NetStatusChangeEvent {
}

/*
 * Holds a single public string constant named sign, fixed at compile time.
 */
package com.up366.logic.common.config;

public class Constants {
    public static final String sign = "com.up366.mobile";
}

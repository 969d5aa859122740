/*
 * True for null or a zero-length string; whitespace-only text counts as non-empty.
 */
package com.up366.logic.homework.logic.markservice.util;

public class StringUtil {

    public static boolean isEmptyOrNull(String str) {
        return str == null || str.length() == 0;
    }
}

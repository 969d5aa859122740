package com.up366.common.utils;

public class ValidatorUtils {

    /**
     * True when the text holds a character outside the Basic Multilingual Plane or a symbol of the
     * emoji blocks (e.g. U+2600..U+27BF).
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Small string helpers: an empty check, joining, MD5 check codes, formatting and Chinese numerals.
 */
package com.up366.common.utils;

import com.up366.common.digest.MD5;

public class StringUtils {

    /**
     * Indexed by digit value, so charAt(n) is the numeral for n.
     */
    private static final String CH_DIGITS = "零一二三四五六七八九";

    public static boolean isEmptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    public static String join(Object[] items, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * Check code sent beside a payload: MD5 of the text followed by the salt.
     */
    public static String getUt(String text, int salt) {
        // The int salt is concatenated as decimal text; for example, text "ab" with salt 7 hashes
        // "ab7".
        return MD5.md5(text + salt);
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Chinese numeral for 0..99, e.g. 3 gives "三", 12 "十二", 40 "四十".
     */
    public static String ToCH(int number) {
        if (number < 10) {
            return String.valueOf(CH_DIGITS.charAt(number));
        }
        // From 10 to 19 the tens digit is dropped, so 12 gives 十二, not 一十二.
        String tens = number < 20 ? "" : String.valueOf(CH_DIGITS.charAt(number / 10));
        // A zero units digit adds nothing, so 20 gives 二十.
        return tens + "十" + (number % 10 == 0 ? "" : String.valueOf(CH_DIGITS.charAt(number % 10)));
    }
}

package com.up366.logic.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ids of a page's QR code, a URL with the query parameters bookId, pageId, chapterId.
 */
public class QRAnalysisUtils {

    public static String getBookId(String qr) {
        return param(qr, "bookId");
    }

    public static String getPagerId(String qr) {
        return param(qr, "pageId");
    }

    public static String getChapterId(String qr) {
        return param(qr, "chapterId");
    }

    private static String param(String qr, String name) {
        Matcher m = Pattern.compile("[?&]" + name + "=([^&#]*)").matcher(qr);
        return m.find() ? m.group(1) : null;
    }
}

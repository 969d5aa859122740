/*
 * Both methods feed a MessageDigest and format its 16-byte result with Hex, giving 32 characters.
 */
package com.up366.common.digest;

import com.up366.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string (UTF-8) or of a file's bytes; null when it can't be computed.
 */
public class MD5 {

    public static String md5(String text) {
        try {
            // A null text throws inside the try and, like any failure, yields null.
            return Hex.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public static String MD5DigestFile(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A missing or unreadable file also ends in the catch; once the stream is open, the
            // finally closes it.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return Hex.bytesToHexString(digest.digest());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}

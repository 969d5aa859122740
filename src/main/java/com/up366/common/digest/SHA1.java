/*
 * Computes the SHA-1 digest of a string's bytes in a given charset and returns it as the text
 * built by Hex.bytesToHexString; the one-argument overload uses UTF-8.
 */
package com.up366.common.digest;

import com.up366.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1{
	
	public static String sha1(String plain, String myEncoding) {
		byte[] sha1hash;
		String sha1String = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] data = plain.getBytes(myEncoding);
			md.update(data, 0, data.length);
			sha1hash = md.digest();
			sha1String = Hex.bytesToHexString(sha1hash);
		} catch (UnsupportedEncodingException e) {
			Logger.error(e);
		} catch (NoSuchAlgorithmException e) {
			Logger.error(e);
		}

		// Stays null when the charset name is unsupported or SHA-1 is unavailable, because both
		// catches only log; a null plain is not caught and throws NullPointerException.
		return sha1String;
	}
	
	public static String sha1(String plain) {
		return SHA1.sha1(plain, "UTF-8");
	}
	
}

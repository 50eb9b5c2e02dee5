/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, turning checked
 * exceptions into a RuntimeException.
 */
package com.lorretix.utility;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5Util {

	/** 字符串UTF-8字节的MD5，小写十六进制 */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits, and substring(1) drops the leading 1, so
				// 0x0a gives "0a" rather than "a".
				hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * A single null-tolerant blank check that trims before measuring the length.
 */
package com.lorretix.photos.util;

/**
 * 字符串判断
 */
public class StringUtils {

	/** null或只有空白时为true */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}

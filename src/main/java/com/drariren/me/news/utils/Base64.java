/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded text has no line breaks, and turns the
 * platform's IllegalArgumentException on bad input into an IOException.
 */
package com.drariren.me.news.utils;

import java.io.IOException;

/**
 * Base64编解码(标准字母表，不换行)
 */
public class Base64 {

	public static String encodeBytes(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** 不是合法的Base64文本时抛出IOException */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}

/*
 * Turns a byte array into a single standard Base64 string, padded and without line breaks, using
 * Android's Base64.
 */
package com.cyvelix.civ_ex.util;

import android.util.Base64;

public class Base64Encoder {

	/**
	 * 标准Base64编码（带=补位，不换行）
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}

/*
 * Masks signed short and byte values into non-negative ints so header fields read as unsigned.
 */
package com.cyvelix.civ_ex.protocol;

/**
 * 包头中无符号字段的读取：Java的short、byte有符号，这里按无符号取值
 */
public class PacketHelper {

	/** 例如(short)0xFFFF为65535 */
	public static int unsignedShortToInt(short s) {
		return s & 0xFFFF;
	}

	/** 例如(byte)0xFF为255 */
	public static int unsignedByteToInt(byte b) {
		return b & 0xFF;
	}
}

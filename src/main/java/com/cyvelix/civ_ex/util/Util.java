/*
 * Checks user names and password strength, and hashes passwords through WebServerClient.md5 before
 * they are sent.
 */
package com.cyvelix.civ_ex.util;

import com.cyvelix.civ_ex.client.WebServerClient;

import java.security.NoSuchAlgorithmException;

/**
 * 用户名、密码的检查和加密
 */
public class Util {

	/**
	 * 字符串（默认编码的字节）的MD5，32位小写十六进制
	 */
	public static String md5(String s) throws NoSuchAlgorithmException {
		// Delegates to WebServerClient.md5, so both classes produce the same hash.
		return WebServerClient.md5(s);
	}

	/**
	 * 发给服务器核对的（旧）密码：密码的md5（32位小写十六进制），服务器拿它与所存密码的md5比较。
	 * 不能计算时返回""。
	 */
	public static String passwordEncrypt(String password) {
		// The empty default is what callers get if MD5 is not available.
		String ret = "";
		try {
			ret = md5(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 用户名只能由字母、数字和下划线组成（长度由调用者检查）
	 */
	public static boolean checkUser(String userid) {
		// matches must cover the whole string, and + needs at least one character, so "" and
		// "ab-cd1" both fail.
		return userid.matches("[A-Za-z0-9_]+");
	}

	/**
	 * 密码强度：含有数字、字母、其他字符中的几类，0（空）到3。小于2为弱密码。
	 */
	public static int checkStrong(String password) {
		int digit = 0, letter = 0, other = 0;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= '0' && c <= '9') {
				digit = 1;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				letter = 1;
			} else {
				other = 1;
			}
		}
		// Each class of character counts once however often it occurs: "abcdef" gives 1, "abc123"
		// gives 2, and "abc12!" gives 3. Non-ASCII letters fall into the "other" class.
		return digit + letter + other;
	}
}

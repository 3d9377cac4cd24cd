/*
 * Parses a semicolon-separated cookie string into a key-to-value map when constructed, and offers
 * accessors for the known keys. Plain getters return the raw values. getUserid and getNickname
 * URL-decode the value and keep the text after the "**" marker, while getCustomercode searches for
 * the encoded marker without decoding.
 */
package com.cyvelix.civ_ex.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * cookie字符串处理
 */
public class CookieEntity {

	public static final String KEY_UID = "s_uid";
	public static final String KEY_CLIENT = "client";
	public static final String KEY_TOKEN = "tokenkey";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_CUSTOMERCODE = "customercode";
	
	private Map<String, String> cookieMap = new HashMap<String, String>();
	
	
	/**
	 * 请以此为格式字符串创建实体：nickname=**昵称;path=/;
	 * s_uid=**用户号;customercode=**客户号;client=Android;
	 */
	public CookieEntity(String cookieString) {
		formatFromString(cookieString);
	}
	
	/**
	 * Splits on ';' and then on '=', trimming both parts; a part with no value maps to null, and
	 * only the text between the first and second '=' is kept, so "k=a=b" gives "a". The first
	 * non-empty value for a key wins: "a=;a=2;a=3" stores "2".
	 */
	public void formatFromString(String cookieString){
		if (cookieString != null) {
			String[] cookieStrs = cookieString.split(";");
			for (int i = 0; i < cookieStrs.length; i++) {
				String[] keyValues = cookieStrs[i].split("=");
				String key = keyValues[0].trim();
				String value = null;
				if (keyValues.length > 1) {
					value = keyValues[1].trim();
				}
				if (cookieMap.get(key) == null || cookieMap.get(key).equals("")) {
					cookieMap.put(key, value);
				}
			}
		}
	}

	public Map<String, String> getCookieMap() {
		return cookieMap;
	}

	public void setCookieMap(Map<String, String> cookieMap) {
		this.cookieMap = cookieMap;
	}

	public String getUid(){
		return cookieMap.get(KEY_UID);
	}
	
	public String getClient(){
		return cookieMap.get(KEY_CLIENT);
	}
	
	public String getToken(){
		return cookieMap.get(KEY_TOKEN);
	}
	
	public String getUserid(){
		/**从 uid 中截取 "**" 之后的部分作为userid*/
		String s_uid = cookieMap.get(KEY_UID);
		String s_uidString = null;
		if (s_uid != null && !s_uid.equals("")) {
			s_uid = URLDecoder.decode(s_uid);
			// If "**" is absent, indexOf returns -1 and the result starts at index 1, dropping
			// just the first character.
			s_uidString = s_uid.substring(s_uid.indexOf("**") + 2);
		}
		return s_uidString;
	}
	
	public String getNickname(){
		String nickname = cookieMap.get(KEY_NICKNAME);
		String nicknameString = null;
		if (nickname != null && !nickname.equals("")) {
			try {
				nickname = URLDecoder.decode(nickname, "gbk");
				nicknameString = nickname.substring(nickname.indexOf("**") + 2);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return nicknameString;
	}
	
	public String getCustomercode(){
		String customercode = cookieMap.get(KEY_CUSTOMERCODE);
		String customercodeString = null;
		if (customercode != null && !customercode.equals("")) {
			// "%2A%2A" 为 "**" 的URL编码
			customercodeString = customercode.substring(customercode.indexOf("%2A%2A") + 6);
		}
		return customercodeString;
	}

}

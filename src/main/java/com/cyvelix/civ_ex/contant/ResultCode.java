/*
 * Integer result codes, numbered upward from SUCCESS at 100 to 102.
 */
package com.cyvelix.civ_ex.contant;

/** 定义一些结果码 */
public class ResultCode {
	public static final int SUCCESS = 100;
	public static final int USERID_LOST = 101;
	public static final int NO_LOGIN = 102;
}

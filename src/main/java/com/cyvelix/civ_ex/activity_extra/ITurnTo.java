package com.cyvelix.civ_ex.activity_extra;

import android.content.Context;

/**
 * 跳转接口
 * 
 */
public interface ITurnTo {
	/**
	 * 执行跳转请求
	 * 
	 * @param context
	 */
	public void execute(Context context);
}

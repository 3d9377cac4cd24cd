package com.cyvelix.civ_ex.activity_extra;

import android.content.Context;

/**
 * 数据到达接口
 * 
 */
public interface OnDataArriveListener {
	/**
	 * 数据到达回调
	 * 
	 * @param context
	 * @param data
	 */
	public void dataArrive(Context context, Object data);

	/**
	 * 请求数据
	 * 
	 * @param sequence
	 */
	public void requestData(int sequence);
}

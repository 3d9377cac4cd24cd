package com.cyvelix.civ_ex.androidcharts.view;

/**
 * 图表触摸事件响应接口
 * 
 * */
public interface ITouchEventResponse {

	/**
	 * 图表触摸事件处理接口
	 * 
	 * @param cv
	 *            触发事件的视图对象
	 * */
	public void notifyEvent(GridChart cv);

}

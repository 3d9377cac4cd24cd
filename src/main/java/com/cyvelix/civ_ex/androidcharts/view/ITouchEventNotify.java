package com.cyvelix.civ_ex.androidcharts.view;

/**
 * 触摸事件统一通知接口
 * 
 * */
public interface ITouchEventNotify {

	/**
	 * 添加响应对象
	 * 
	 * @param touchNotify
	 *            触摸事件通知对象
	 * */
	void addNotify(ITouchEventResponse touchNotify);

	/**
	 * 删除响应对象
	 * 
	 * @param nIndex
	 *            要删除的响应对象的索引
	 * */
	void removeNotify(int nIndex);

	/**
	 * 删除所有响应对象
	 * */
	void removeAllNotify();

	/**
	 * 通知所有响应对象，执行事件响应
	 * 
	 * @param cv
	 *            要传递到响应对象的参数对象
	 * */
	void notifyEventAll(GridChart cv);
}

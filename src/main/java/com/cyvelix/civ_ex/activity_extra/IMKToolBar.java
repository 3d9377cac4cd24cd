/*
 * Contract for a chart toolbar that reports its selected index and accepts a change handler.
 */
package com.cyvelix.civ_ex.activity_extra;

import android.os.Handler;

public interface IMKToolBar {
	public int getCurrentSelect();
	
	public void requestChangeSelectHandler(Handler handler);	
}

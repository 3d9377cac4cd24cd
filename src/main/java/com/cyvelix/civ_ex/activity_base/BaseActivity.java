/*
 * Registers each activity in the application's global list on creation; when one stops while the
 * app is no longer in the foreground, it runs the shared background handler.
 */
package com.cyvelix.civ_ex.activity_base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.util.Utility;

public class BaseActivity extends Activity {
	public static int showActivityCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 加入到全局Activity列表
		CIV_EXApplication.instance.addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		boolean onForeground = Utility.isAppOnForeground(this);
		if (!onForeground)
			onAppBackground();
		super.onStop();
	}

	/**
	 * 进入后台
	 */
	public static void onAppBackground() {
		// Static so the group and tab base classes call the same handler; it asks the application
		// to log out of trading.
		CIV_EXApplication.tradeLogout();
		Log.i("", "进入后台");
	}

}

/*
 * Tab-activity twin of BaseActivity: it registers in the application's global activity list on
 * creation and, on stop with the app out of the foreground, calls BaseActivity.onAppBackground.
 */
package com.cyvelix.civ_ex.activity_base;

import android.app.TabActivity;
import android.os.Bundle;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.util.Utility;

public class BaseTabActivity extends TabActivity {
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
			BaseActivity.onAppBackground();
		super.onStop();
	}
}

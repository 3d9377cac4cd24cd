/*
 * Shows a newly registered account, taken together with its password from the starting intent's
 * extras. OK asks HomeActivity to log in through its static handler, when that handler exists,
 * then brings the existing MainActivity forward and finishes this screen. The back button in the
 * title only finishes.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.contant.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册成功：确定后用新账号登录并回到主界面
 */
public class RegisterSucceedActivity extends BaseActivity implements View.OnClickListener {
	private String mAccount;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_succeed);

		mAccount = getIntent().getStringExtra(Constants.RegisterSucceedActivity_ACCOUNT);
		mPassword = getIntent().getStringExtra(Constants.RegisterSucceedActivity_PASSWORD);

		// The shared title-bar layout has a refresh button that has no use on this screen, so it
		// is hidden but still takes its space.
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title_middle_text)).setText(R.string.reg_title);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.userid)).setText(mAccount);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.ok:
			// 由首页登录
			if (HomeActivity.homeHandler != null) {
				Map<String, String> userMap = new HashMap<String, String>();
				userMap.put(Constants.MAPKEY_USERINFOR_USERID, mAccount);
				userMap.put(Constants.MAPKEY_USERINFOR_PASSWORD, mPassword);
				// The map travels as the message obj under the Constants user-id and password
				// keys, with what HOMEHANDLER_MSG_LOGON identifies as the message type.
				Message msg = HomeActivity.homeHandler.obtainMessage(HomeActivity.HOMEHANDLER_MSG_LOGON, userMap);
				HomeActivity.homeHandler.sendMessage(msg);
			}
			// 回到主界面，关闭登录界面
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes every activity above an existing MainActivity in the task, and
			// SINGLE_TOP makes that instance receive the intent instead of a new one being
			// created.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}
}

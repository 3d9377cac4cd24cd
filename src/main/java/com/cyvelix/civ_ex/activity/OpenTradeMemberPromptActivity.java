/*
 * Small untitled prompt with two buttons: open starts WebContentActivity with a title and the
 * account-opening URL and then closes the prompt, while cancel only closes it.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.contant.Constants;

/**
 * 提示在线开户：开户打开开户页面，取消关闭
 */
public class OpenTradeMemberPromptActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opentrademember_prompt);

		findViewById(R.id.open).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open:
			// 开户页面返回时，WebContentActivity通知首页重新检查开户状态
			Intent intent = new Intent(this, WebContentActivity.class);
			intent.putExtra("title", getString(R.string.opentrademember_open));
			intent.putExtra("url", Constants.URL_TRADE_MEMBER_OPEN);
			startActivity(intent);
			// Finishing right after starting the web page takes this prompt off the back stack, so
			// going back from the page does not show it again.
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}
}

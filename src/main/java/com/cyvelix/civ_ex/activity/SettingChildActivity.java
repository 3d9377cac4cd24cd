/*
 * Renders several settings sub-pages in one activity, chosen by the turn_flag extra. A value of 1
 * shows the risk text read from a raw resource, and 4 shows the QR code page. Any value other than
 * 0, 1, 2 or 4 shows the about page, whose buttons open the QR page through this same class or
 * share a link through WxClient.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.thirdparty.WxClient;
import com.cyvelix.civ_ex.util.Utility;

public class SettingChildActivity extends BaseActivity implements OnClickListener {

	private WxClient wxClient;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		String titleName = "";
		// A missing extra defaults to 3, which falls to the default branch and shows the about
		// page.
		int turnflag = getIntent().getIntExtra("turn_flag", 3);
		switch (turnflag) {
		case 1://风险说明
			titleName = getResources().getString(R.string.set_risk);
			setContentView(R.layout.setting_risk);
			((TextView) findViewById(R.id.content)).setText(Utility.readRawText(this, R.raw.set_risk));
			break;
		case 4://二维码 else 关于我们页面
			titleName = getResources().getString(R.string.set_rqcode);
			setContentView(R.layout.setting_rqcode);
			break;
		case 0:
		case 2:
			break;//扩展
		default:
			titleName = getResources().getString(R.string.set_about);
			setContentView(R.layout.setting_about);
			findViewById(R.id.rqcode).setOnClickListener(this);
			findViewById(R.id.charewx).setOnClickListener(this);
		}
		((TextView)findViewById(R.id.title_middle_text)).setText(titleName);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.rqcode:
			// Relaunches this class with turn_flag 4, so the QR page stacks on top of the about
			// page.
			Intent intent = new Intent(this, SettingChildActivity.class); 
			intent.putExtra("turn_flag", 4);
			startActivity(intent);
			break;
		case R.id.charewx:
			// Created on the first share tap and reused for later taps.
			if (wxClient == null) {
				wxClient = new WxClient(this);
			}
			wxClient.share("推荐一个酒类交易App!", "集酒类交易行情、网购、资讯于一体！随时把握交易时机，领先投资决策！", Constants.URL_SETTING_WX_SHARE);
			break;
		}
	}

}

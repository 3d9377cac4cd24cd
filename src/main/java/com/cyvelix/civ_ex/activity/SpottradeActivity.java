/*
 * Spot-trade menu that needs a trade login. Each time the screen resumes it checks the login and
 * leaves for the home tab if there is none. Each entry opens its target directly when logged in.
 * Otherwise it stores a TurnTo naming that target in the static TradeMemberLoginActivity.TURNTO
 * and opens the login screen, which runs it after a successful login. The three web entries pass
 * the same title, back text and URL extras on both paths.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.activity_extra.TurnTo;

import java.util.HashMap;
import java.util.Map;

public class SpottradeActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_spottrade);
		((TextView) findViewById(R.id.title_middle_text)).setText(R.string.home_item_spottrade);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_logout).setVisibility(View.VISIBLE);
		findViewById(R.id.title_logout).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_back)).setText("主页");
		
		findViewById(R.id.ll_keepposition).setOnClickListener(this);
		findViewById(R.id.ll_funds).setOnClickListener(this);
		findViewById(R.id.ll_rengou).setOnClickListener(this);
		findViewById(R.id.ll_peidui).setOnClickListener(this);
		findViewById(R.id.ll_guadan).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Checked on every resume, so coming back here without a trade login closes this screen
		// and shows the home tab.
		if (!CIV_EXApplication.instance.isUserTradeLogin()) {
			exit();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_rengou:
			startWebContentActivity("产品认购", Constants.URL_SPOTTRADE_RENGOU);
			break;
		case R.id.ll_peidui:
			startWebContentActivity("配对交易", Constants.URL_SPOTTRADE_PEIDUI);
			break;
		case R.id.ll_guadan:
			startWebContentActivity("挂单应价", Constants.URL_SPOTTRADE_GUADAN);
			break;

		// Same pattern as startWebContentActivity, but these targets take no extras, so the TurnTo
		// carries only the class.
		case R.id.ll_keepposition:
			if (CIV_EXApplication.instance.isUserTradeLogin()) {
				startActivity(new Intent(this, KeeppositionActivity.class));
				
			}else {
				TradeMemberLoginActivity.TURNTO = new TurnTo(KeeppositionActivity.class);
				startActivity(new Intent(this, TradeMemberLoginActivity.class));
			}
			break;
		case R.id.ll_funds:
			if (CIV_EXApplication.instance.isUserTradeLogin()) {
				startActivity(new Intent(this, FundsActivity.class));
				
			}else {
				TradeMemberLoginActivity.TURNTO = new TurnTo(FundsActivity.class);
				startActivity(new Intent(this, TradeMemberLoginActivity.class));
			}
			break;
		case R.id.title_back:
			exit();
			break;
		case R.id.title_logout:
			// The trade session is dropped before exit switches to the home tab.
			CIV_EXApplication.tradeLogout();
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * Both branches set the same three extras, "title", "back_text" and "url", which
	 * WebContentActivity reads. The second branch holds them in a map so the login screen can pass
	 * them on through TurnTo.
	 */
	protected void startWebContentActivity(String title, String url) {
		if (CIV_EXApplication.instance.isUserTradeLogin()) {
			Intent it = new Intent(this, WebContentActivity.class);
			it.putExtra("title", title);
			it.putExtra("back_text", "现货");
			it.putExtra("url", url);
			startActivity(it);
			
		}else {
			TurnTo turnTo = new TurnTo(WebContentActivity.class);
			Map<String,Object> extraMap = new HashMap<String, Object>();
			extraMap.put("title", title);
			extraMap.put("back_text", "现货");
			extraMap.put("url", url);
			turnTo.setExtraMap(extraMap);
			// TURNTO is static and overwritten, so only the latest pending target survives; the
			// login screen clears it after success and in onDestroy.
			TradeMemberLoginActivity.TURNTO = turnTo;
			startActivity(new Intent(this, TradeMemberLoginActivity.class));
		}
	}
	
	protected void exit() {
		// mTabHost is static; the home tab is selected before finish so the tab host shows home
		// once this screen closes.
		MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
		finish();
	}
}

/*
 * Shows the signed-in trading account's funds in two tables switched by two tabs. The title button
 * opens a recharge screen or a web page depending on which tab is shown. onCreate builds the
 * screen and calls requestData, which sends a funds request under a new sequence number and starts
 * a progress dialog and timeout timer. handlerMessage accepts only the reply with that number. On
 * success it fills both tables from a FundsEntity; when the server reports no login, it logs the
 * user out and asks for a new login. Cancelling the dialog or a timeout sets mSequence to -1, so
 * the reply is then ignored.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import com.cyvelix.civ_ex.contant.ResultCode;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.TurnTo;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.entity.CookieEntity;
import com.cyvelix.civ_ex.entity.FundsEntity;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;
import com.cyvelix.civ_ex.util.Utility;

import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONArray;

/**
 * 我的资金
 *
 */
public class FundsActivity extends ReceiveActivity implements View.OnClickListener {

	/**
	 * User info read from shared preferences. Only "userid" is read in this class, and onCreate
	 * overwrites it with the cookie's user id.
	 */
	private Map<String, String> userInfoMap;
	private LinearLayout tableFunds1;
	private LinearLayout tableFunds2;
	private TextView buttonTextView1;
	private TextView buttonTextView2;
	/**
	 * Sequence of the outstanding funds request; it stays 0 until requestData assigns one.
	 */
	private int mSequence;
	private TextView title_refresh;
	private TimeoutTimer timeoutTimer;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_funds);
		
		tableFunds1 = (LinearLayout) findViewById(R.id.tableFunds1);
		tableFunds2 = (LinearLayout) findViewById(R.id.tableFunds2);
		title_refresh = (TextView) findViewById(R.id.title_refresh);
		buttonTextView1 = (TextView) findViewById(R.id.textView1);
		buttonTextView2 = (TextView) findViewById(R.id.textView2);
		buttonTextView1.getPaint().setFakeBoldText(true);
		buttonTextView2.getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.title_middle_text)).setText(R.string.home_item_wodezijin);
		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		title_refresh.setOnClickListener(this);
		
		userInfoMap = Json_SP_Helper.getUserInforToSharedPre(FundsActivity.this);
		userInfoMap.put("userid", CIV_EXApplication.instance.getCookieInfo().getUserid());
		
		title_refresh.setText("充值");

		//turn_flag 为 1 时直接切换到转账页面
		int turnFlag = getIntent().getIntExtra("turn_flag", 0);
		if (1 == turnFlag) {
			onClick(findViewById(R.id.tab2));
		}
		
		requestData();
	}

	@Override
	public void handlerMessage(Object msg) {
		ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(packet);
		// Replies for other sequences are ignored.
		if (mSequence == sequence) {
			byte[] body;
			try {
				body = PacketHandler.unpackBody(packet);
				if (body != null) {
					String bodyJson = new String(body, "utf-8");
					JSONArray array = new JSONArray(bodyJson);
					// Element 0 of the JSON array is the result code;
					// FundsEntity.loadFromServerData reads the whole array.
					int resCode = array.getInt(0);
					if (ResultCode.SUCCESS == resCode) {
						FundsEntity entity = new FundsEntity();
						entity.loadFromServerData(array);
						updateData(entity);
					} else if (ResultCode.NO_LOGIN == resCode) {
						CIV_EXApplication.tradeLogout();
						turnToLogin();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Dismissal and timer cancel run after the try block, so they happen for every
			// matching reply, including failed parses and non-success codes.
			progressDialog.dismiss();
			
			if (timeoutTimer != null)
				timeoutTimer.cancel();

		}
	}
	
	

	private void updateData(FundsEntity entity) {
		if (null != entity) {
			String bankname = entity.getYs_bankname();
			String bankaccount = entity.getYs_bankaccount();
			// The account number is shown in parentheses after the bank name. For example, bank
			// name "ABC" and account "6222" give "ABC(6222)"; an empty or null account adds
			// nothing.
			if (null != bankaccount && !bankaccount.equals(""))
				bankaccount = "(" + bankaccount + ")";
			else
				bankaccount = "";

			addTextViewValueById(R.id.funds_zhm, R.string.zhm, userInfoMap.get("userid"));
			addTextViewValueById(R.id.funds_qyyh, R.string.qyyh, bankname + bankaccount);

			// Each row shows its label string followed by the value; pt_ getters fill the
			// funds_pt_ views and ys_ getters fill the funds_ys_ views.
			addTextViewValueById(R.id.funds_pt_drcz, R.string.drcz,
					entity.getPt_drcz());
			addTextViewValueById(R.id.funds_pt_drsxf, R.string.drsxf,
					entity.getPt_drsxf());
			addTextViewValueById(R.id.funds_pt_drtx, R.string.drtx,
					entity.getPt_drtx());
			addTextViewValueById(R.id.funds_pt_fxsgdj, R.string.fxsgdj,
					entity.getPt_fxsgdj());
			addTextViewValueById(R.id.funds_pt_gdyjdj, R.string.gdyjdj,
					entity.getPt_gdyjdj());
			addTextViewValueById(R.id.funds_pt_gyye, R.string.gyye,
					entity.getPt_kyye());
			addTextViewValueById(R.id.funds_pt_jjjybzj, R.string.jjjybzj,
					entity.getPt_jjjybzj());
			addTextViewValueById(R.id.funds_pt_pdjydj, R.string.pdjydj,
					entity.getPt_pdjydj());
			addTextViewValueById(R.id.funds_pt_qtzjdj, R.string.qtzjdj,
					entity.getPt_qtzjdj());
			addTextViewValueById(R.id.funds_pt_yyjybzj, R.string.yyjybzj,
					entity.getPt_yyjybzj());
			addTextViewValueById(R.id.funds_pt_zhye, R.string.zhye,
					entity.getPt_zhye());

			addTextViewValueById(R.id.funds_ys_drcj, R.string.drcj,
					entity.getYs_drcj());
			addTextViewValueById(R.id.funds_ys_drrj, R.string.drrj,
					entity.getYs_drrj());
			addTextViewValueById(R.id.funds_ys_drsxf, R.string.drsxf,
					entity.getYs_drsxf());
			addTextViewValueById(R.id.funds_ys_fxsgdj, R.string.fxsgdj,
					entity.getYs_fxsgdj());
			addTextViewValueById(R.id.funds_ys_gdyjdj, R.string.gdyjdj,
					entity.getYs_gdyjdj());
			addTextViewValueById(R.id.funds_ys_jjjybzj, R.string.jjjybzj,
					entity.getYs_jjjybzj());
			addTextViewValueById(R.id.funds_ys_kyzj, R.string.kyzj,
					entity.getYs_kyzj());
			addTextViewValueById(R.id.funds_ys_pdjydj, R.string.pdjydj,
					entity.getYs_pdjydj());
			addTextViewValueById(R.id.funds_ys_qtzjdj, R.string.qtzjdj,
					entity.getYs_qtzjdj());
			addTextViewValueById(R.id.funds_ys_yyjybzj, R.string.yyjybzj,
					entity.getYs_yyjybzj());
			addTextViewValueById(R.id.funds_ys_zjze, R.string.zjze,
					entity.getYs_zjze());
		}
	}

	/**
	 * A null value shows the label alone.
	 */
	private void addTextViewValueById(int textViewId, int stringId,
			String value) {
		TextView text = (TextView) findViewById(textViewId);
		text.setText(getString(stringId) + (null == value ? "" : value));
	}

	@Override
	public void onClick(View v) {
		int checkid = v.getId();
		switch (checkid) {
		case R.id.title_back:
			// Back goes through CIV_EXApplication.keyBack rather than finish().
			CIV_EXApplication.keyBack();
			break;
		case R.id.tab1:
			// Both tabs require a trade login; otherwise the login dialog is shown and the tab
			// stays unchanged.
			if(!CIV_EXApplication.instance.isUserTradeLogin()){
				turnToLogin();
				break;
			}
			tableFunds2.setVisibility(View.GONE);
			tableFunds1.setVisibility(View.VISIBLE);
			// The selected tab label gets rgb(151,125,112) and the other gets rgb(184,184,184),
			// while the _p and _n indicator views swap visibility.
			buttonTextView2.setTextColor(Color.rgb(184, 184, 184));
			buttonTextView1.setTextColor(Color.rgb(151, 125, 112));
			findViewById(R.id.tab1_line_p).setVisibility(View.VISIBLE);
			findViewById(R.id.tab1_line_n).setVisibility(View.INVISIBLE);
			findViewById(R.id.tab2_line_p).setVisibility(View.INVISIBLE);
			findViewById(R.id.tab2_line_n).setVisibility(View.VISIBLE);
			// The title button text follows the tab: 充值 on the first tab, 转账 on the second. Its
			// action is chosen by which table is visible, not by this text.
			title_refresh.setText("充值");
			break;
		case R.id.tab2:
			if(!CIV_EXApplication.instance.isUserTradeLogin()){
				turnToLogin();
				break;
			}
			tableFunds1.setVisibility(View.GONE);
			tableFunds2.setVisibility(View.VISIBLE);
			buttonTextView1.setTextColor(Color.rgb(184, 184, 184));
			buttonTextView2.setTextColor(Color.rgb(151, 125, 112));
			findViewById(R.id.tab1_line_p).setVisibility(View.INVISIBLE);
			findViewById(R.id.tab1_line_n).setVisibility(View.VISIBLE);
			findViewById(R.id.tab2_line_p).setVisibility(View.VISIBLE);
			findViewById(R.id.tab2_line_n).setVisibility(View.INVISIBLE);
			title_refresh.setText("转账");
			break;
		case R.id.title_refresh:
			// A visible tableFunds2 means the second tab, so the button opens the web page titled
			// 银商管理 at Constants.URL_SPOTTRADE_FUNDS_YS; otherwise it opens RechargeActivity.
			if (tableFunds2.getVisibility() == View.VISIBLE) {
				Utility.startWebContentActivity(this, "银商管理",
						Constants.URL_SPOTTRADE_FUNDS_YS);
			} else {
				startActivity(new Intent(this, RechargeActivity.class));
			}
			break;
		default:
			break;
		}
	}

	private void requestData() {
		// Without a service connection nothing is sent, and mSequence keeps its previous value.
		if (!CIV_EXApplication.connServiceState.get()) {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The number is taken before sending so that handlerMessage can match the reply.
			mSequence = PacketSequence.next();
			CookieEntity cookieInfo = CIV_EXApplication.instance
					.getCookieInfo();
			CivexApi.getFunds(mSequence, CIV_EXApplication.SESSIONID,
					cookieInfo.getToken(), cookieInfo.getUserid(),
					cookieInfo.getCustomercode());
			progressDialog = ProgressDialog.show(this, "", "正在加载...",
					true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog drops the sequence and stops the timer.
							mSequence = -1;
							if (timeoutTimer != null)
								timeoutTimer.cancel();
						}
					});
			timeoutTimer = new TimeoutTimer() {
				@Override
				public void timerOutFunction() {
					// On timeout the reply is also dropped, a toast is shown and the dialog is
					// closed.
					mSequence = -1;
					Toast.makeText(FundsActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}

	}
	
	/**
	 * Shows a one-button dialog. Confirming closes this screen, stores a TurnTo for FundsActivity
	 * in the static TradeMemberLoginActivity.TURNTO and then starts the login screen.
	 */
	private void turnToLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("登录信息失效，请重新登录！");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FundsActivity.this.finish();
						TradeMemberLoginActivity.TURNTO = new TurnTo(
								FundsActivity.class);
						startActivity(new Intent(FundsActivity.this,
								TradeMemberLoginActivity.class));
					}
				});
		builder.show();
	}

}

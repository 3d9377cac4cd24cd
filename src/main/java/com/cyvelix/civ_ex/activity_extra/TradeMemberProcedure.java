/*
 * Runs the steps needed before a trading jump. If trading login is already done, the stored
 * ITurnTo runs at once. Otherwise the code picks between fetching the customer code, the online
 * account-opening screen and the trading member login screen. The customer code is cached in a
 * static application field, where null means not fetched yet and empty means no account.
 */
package com.cyvelix.civ_ex.activity_extra;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.activity.LoadingActivity;
import com.cyvelix.civ_ex.activity.OpenTradeMemberPromptActivity;
import com.cyvelix.civ_ex.activity.TradeMemberLoginActivity;
import com.cyvelix.civ_ex.api.CivexApi;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 虚拟交易会员登录流程：只有Android登录->未建客户->在线开户->会员登录->执行跳转请求
 */
public class TradeMemberProcedure {
	private Context mContext;
	private ITurnTo turnTo;

	public TradeMemberProcedure(Context context) {
		this.mContext = context;
	}

	/**
	 * 执行虚拟交易会员登录流程
	 * 
	 * @param turnTo
	 */
	public void execute(ITurnTo turnTo) {
		this.turnTo = turnTo;

		if (CIV_EXApplication.instance.isUserTradeLogin()) {// 判断虚拟交易是否登录
			turnTo.execute(mContext);
		} else {
			if (CIV_EXApplication.instance.isUserLogin()) {// 判断用户是否登录
				String customercode = CIV_EXApplication.CUSTOMERCODE;
				if (customercode == null) {// 是否已经请求客户号
					requestCustomercode();
				} else if (customercode.equals("")) {// 客户号是否有效->无效会员需完成在线开户后才能全流程登陆
					openTradeMemberOnLine();// 在线开户
				} else {// 会员登陆
					tradeMemberLogin();
				}
			} else {// 用户未登录,跳转登录界面
				// A user who is not logged in also goes to the member login screen, which receives
				// the same turnTo.
				tradeMemberLogin();
			}
		}
	}

	/**
	 * Any message reruns the customer-code fetch, so posting to it restarts the flow from that
	 * step.
	 */
	public Handler onLineOpenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 请求客户号，判断客户号是否为空，为空进行在线开户,不为空进行会员登陆
			requestCustomercode();
		}
	};

	/**
	 * 请求客户号
	 */
	protected void requestCustomercode() {
		// 请求客户号
		OnDataArriveListener onDataArriveListener = new OnDataArriveListener() {
			@Override
			public void requestData(int sequence) {
				// 获取用户id
				String userid = CIV_EXApplication.instance.getCookieInfo().getUserid();
				CivexApi.informServiceIdentity(sequence, userid);
			}

			@Override
			public void dataArrive(Context context, Object data) {
				// A null reply does nothing and leaves the code uncached, so the next execute
				// fetches again.
				if (data != null) {
					try {
						// The reply must be a JSON array whose second element is the code; a
						// non-array or an array that is too short throws JSONException, which
						// shows a toast and caches nothing.
						String customercode = new JSONArray((String) data).getString(1);
						if (customercode == null) {
							customercode = "";
						}
						CIV_EXApplication.CUSTOMERCODE = customercode;
						if (customercode.equals("")) {
							openTradeMemberOnLine();
						} else {
							tradeMemberLogin();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "获取客户号失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// Handed over through a static field on LoadingActivity before it starts, so a later fetch
		// overwrites this listener.
		LoadingActivity.onDataArriveListener = onDataArriveListener;
		Intent intent = new Intent(mContext, LoadingActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * 会员登录
	 */
	protected void tradeMemberLogin() {
		// The login screen gets turnTo through a static field, so execute must have stored it
		// first; every path into this method passes through execute.
		TradeMemberLoginActivity.TURNTO = turnTo;
		mContext.startActivity(new Intent(mContext, TradeMemberLoginActivity.class));
	}
	
	/**
	 * 在线开户
	 */
	public void openTradeMemberOnLine(){
		mContext.startActivity(new Intent(mContext, OpenTradeMemberPromptActivity.class));
	}
}

/*
 * Shows the user's positions as a horizontally scrollable list, with two fund values above it, and
 * opens the funds screen from either value. requestData sends a getKeepPosition request tagged
 * with a fresh sequence number, then shows a cancellable progress dialog and starts a timeout
 * timer. handlerMessage accepts only the packet whose sequence equals mSequence; it fills the fund
 * texts and the adapter, then dismisses the dialog and stops the timer. Cancelling or timing out
 * sets mSequence to -1, so a reply carrying the old sequence no longer matches. A not-logged-in
 * result clears the trade login and offers the login screen.
 */
package com.cyvelix.civ_ex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.TurnTo;
import com.cyvelix.civ_ex.adapter.KeeppositionAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.contant.ResultCode;
import com.cyvelix.civ_ex.entity.CookieEntity;
import com.cyvelix.civ_ex.entity.KeeppositionEntity;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.TimeoutTimer;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 我的持仓
 * 
 */
public class KeeppositionActivity extends ReceiveActivity implements
		View.OnClickListener {
	private LinearLayout mListHead;
	private LinearLayout mHead;
	private HVScrollListView mListView;
	private TextView putongzijinValue, yinshangzijinValue;
	private KeeppositionAdapter dataAdapter;
	private TimeoutTimer timeoutTimer;
	/**
	 * Sequence of the outstanding request, compared against each incoming packet; set to -1 when
	 * the request is cancelled or times out.
	 */
	private int mSequence;
	/**
	 * Created in requestData and dismissed by the matching reply, the cancel action or the
	 * timeout.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_keepposition);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mListView = (HVScrollListView) findViewById(android.R.id.list);
		mListHead = (LinearLayout) findViewById(R.id.listHead);
		mHead = (LinearLayout) findViewById(R.id.head);

		// The scrolling header gets whatever width the fixed part of the header row leaves free.
		// For example, a 480 px screen, a listHead of 700 px and a head of 560 px give a fixed
		// part of 140 px and a scroll width of 340 px.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// 获取每个标题的宽度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Views have no laid-out size yet in onCreate, so measuring with UNSPECIFIED gives their
		// natural content widths.
		mListHead.measure(w, h);
		mHead.measure(w, h);
		int scrollHeadWidth = screenWidth
				- (mListHead.getMeasuredWidth() - mHead.getMeasuredWidth());

		mHead.setLayoutParams(new LinearLayout.LayoutParams(scrollHeadWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The list view scrolls mHead together with its rows.
		mListView.setListHead(mHead);

		// The handler updates the arrow images from scroll messages. The initial state set next
		// always disables prev, and enables next only when the header's natural width exceeds
		// scrollHeadWidth.
		mListView.setHandler(new HVScrollListHandler());

		// 初始化上下箭头显示
		if (mHead.getMeasuredWidth() <= scrollHeadWidth) {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev))
					.setImageResource(R.drawable.list_prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext))
					.setImageResource(R.drawable.list_next_disable);
		} else {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev))
					.setImageResource(R.drawable.list_prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext))
					.setImageResource(R.drawable.list_next_able);
		}

		putongzijinValue = (TextView) findViewById(R.id.putongzijin_value);
		yinshangzijinValue = (TextView) findViewById(R.id.yinshangzijin_value);

		((TextView) findViewById(R.id.title_middle_text))
				.setText(R.string.home_item_wodechicang);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_refresh).setOnClickListener(this);
		findViewById(R.id.putongzijin).setOnClickListener(this);
		findViewById(R.id.yinshangzijin).setOnClickListener(this);

		// The adapter receives the same width computed for the scrolling header.
		dataAdapter = new KeeppositionAdapter(inflater, mListView,
				scrollHeadWidth);
		requestData();
		mListView.setAdapter(dataAdapter);
	}

	@Override
	public void handlerMessage(Object msg) {
		// msg is a raw packet. Its sequence is read from the packet before the body is unpacked,
		// and any packet for another request is ignored.
		ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(packet);
		if (mSequence == sequence) {
			try {
				byte[] body = PacketHandler.unpackBody(packet);
				if (body != null) {
					String bodyJson = new String(body, "utf-8");
					// The body is a JSON array of the form [resultCode, [firstFund, secondFund],
					// [[row...], [row...], ...]].
					JSONArray array = new JSONArray(bodyJson);
					int resCode = array.getInt(0);
					if (ResultCode.SUCCESS == resCode) {
						JSONArray fundsArray = array.getJSONArray(1);
						putongzijinValue.setText(fundsArray.getString(0));
						yinshangzijinValue.setText(fundsArray.getString(1));

						JSONArray keeppositionArray = array.getJSONArray(2);
						List<KeeppositionEntity> dataList = new ArrayList<KeeppositionEntity>();
						for (int i = 0; i < keeppositionArray.length(); i++) {
							KeeppositionEntity entity = new KeeppositionEntity();
							// Each position row is itself a JSONArray, parsed by
							// KeeppositionEntity.initData.
							entity.initData(keeppositionArray.getJSONArray(i));
							dataList.add(entity);
						}
						dataAdapter.setDataList(dataList);
						dataAdapter.notifyDataSetChanged();
					} else if (ResultCode.NO_LOGIN == resCode) {
						CIV_EXApplication.tradeLogout();
						turnToLogin();
					}
				}
			} catch (Exception e) {
				// Parse errors are only printed. The dialog and the timer are still handled below
				// because those calls sit outside the try.
				e.printStackTrace();
			}
			// Runs for every matching packet, whether it succeeded, failed or could not be parsed.
			progressDialog.dismiss();
			if (timeoutTimer != null)
				timeoutTimer.cancel();
		}
	}

	private void requestData() {
		// When the service is not connected nothing happens: no request, no dialog, no timer, and
		// mSequence keeps its old value.
		if (CIV_EXApplication.connServiceState.get()) {
			mSequence = PacketSequence.next();
			CookieEntity cookieInfo = CIV_EXApplication.instance
					.getCookieInfo();
			CivexApi.getKeepPosition(mSequence, CIV_EXApplication.SESSIONID,
					cookieInfo.getToken(), cookieInfo.getUserid());
			// The dialog is cancellable. Cancelling invalidates the sequence and stops the timer
			// so neither the reply nor the timeout acts later.
			progressDialog = ProgressDialog.show(this, "", "正在加载...", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mSequence = -1;
							if (timeoutTimer != null)
								timeoutTimer.cancel();
						}
					});
			// A new timer is created on each request. When it fires, it invalidates the sequence,
			// shows a toast and closes the dialog.
			timeoutTimer = new TimeoutTimer() {

				@Override
				public void timerOutFunction() {
					mSequence = -1;
					Toast.makeText(KeeppositionActivity.this, "请求超时！", 2000)
							.show();
					progressDialog.dismiss();
				}

			};
			timeoutTimer.start();
		}
	}

	@Override
	public void onClick(View v) {
		int checkId = v.getId();
		switch (checkId) {
		case R.id.title_back:
			CIV_EXApplication.keyBack();
			break;
		// Refresh needs both a live connection and a trade login, checked in that order.
		case R.id.title_refresh:
			// 刷新数据
			if (!CIV_EXApplication.connServiceState.get()) {
				Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!CIV_EXApplication.instance.isUserTradeLogin()) {
				turnToLogin();
				break;
			}
			requestData();
			break;
		// Both fund entries open FundsActivity and differ only in turn_flag: 0 here, 1 for the
		// second.
		case R.id.putongzijin:
			if (!CIV_EXApplication.instance.isUserTradeLogin()) {
				turnToLogin();
				break;
			}
			Intent intent = new Intent(this, FundsActivity.class);
			intent.putExtra("turn_flag", 0);
			startActivity(intent);
			break;
		case R.id.yinshangzijin:
			if (!CIV_EXApplication.instance.isUserTradeLogin()) {
				turnToLogin();
				break;
			}
			Intent transferIntent = new Intent(this, FundsActivity.class);
			transferIntent.putExtra("turn_flag", 1);
			startActivity(transferIntent);
			break;
		}
	}

	/**
	 * 显示登录框
	 */
	private void turnToLogin() {
		// Pressing OK finishes this screen and records this class in
		// TradeMemberLoginActivity.TURNTO before starting the trade login screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("登录信息失效，请重新登录！");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				TradeMemberLoginActivity.TURNTO = new TurnTo(
						KeeppositionActivity.class);
				startActivity(new Intent(KeeppositionActivity.this,
						TradeMemberLoginActivity.class));
			}
		});
		builder.show();
	}

	class HVScrollListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// arg1 maps to the arrows as follows: 1 or 4 disables prev, 3 or 4 disables next. For
			// example, arg1 = 2 enables both and arg1 = 4 disables both.
			if (msg.what == 1) {
				((ImageView) mListHead.findViewById(R.id.imageViewPrev))
						.setImageResource(msg.arg1 == 1 || msg.arg1 == 4 ? R.drawable.list_prev_disable
								: R.drawable.list_prev_able);
				((ImageView) mListHead.findViewById(R.id.imageViewNext))
						.setImageResource(msg.arg1 == 3 || msg.arg1 == 4 ? R.drawable.list_next_disable
								: R.drawable.list_next_able);
			}
		}

	}

}

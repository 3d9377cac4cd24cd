/*
 * Base for screens that react to the background service. onCreate registers one receiver for three
 * service actions and onDestroy unregisters it, so the registration lasts as long as the activity
 * does. Packet broadcasts go to the subclass's handlerMessage. A connect-exit broadcast shows a
 * toast unless mShowToastConnectFail is false. A connect-success broadcast calls the
 * onConnectSuccess hook, which does nothing unless overridden.
 */
package com.cyvelix.civ_ex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.contant.Constants;

/**
 * 接收内部服务广播的Activity：服务收到的数据包交给handlerMessage，连接断开时提示，连上时调用onConnectSuccess
 */
public abstract class ReceiveActivity extends BaseActivity {
	/**
	 * Read on each broadcast, so a subclass may change it at any time; setting it to false only
	 * silences the toast and does not stop the other callbacks.
	 */
	protected boolean mShowToastConnectFail = true; // 连接断开时是否提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.MESSAGE_FROM_SERVICE_INPUTDATA);
		intentFilter.addAction(Constants.MESSAGE_FROM_SERVICE_CONNECTEXIT);
		intentFilter.addAction(Constants.MESSAGE_FROM_SERVICE_CONNECTSUCCESS);
		// On API 33 and above the flag form is used, and RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.MESSAGE_FROM_SERVICE_INPUTDATA.equals(action)) {
				// The byte array under extra "packet" is handed on typed as Object, and it is null
				// if the broadcast lacks that extra.
				handlerMessage(intent.getByteArrayExtra("packet"));
			} else if (Constants.MESSAGE_FROM_SERVICE_CONNECTEXIT.equals(action) && mShowToastConnectFail) {
				Toast.makeText(ReceiveActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			} else if (Constants.MESSAGE_FROM_SERVICE_CONNECTSUCCESS.equals(action)) {
				onConnectSuccess();
			}
		}
	};

	/**
	 * 服务（重新）连上服务器时调用
	 */
	protected void onConnectSuccess() {
	}

	/**
	 * 处理服务转来的数据包（包头+包体）
	 */
	public abstract void handlerMessage(Object msg);
}

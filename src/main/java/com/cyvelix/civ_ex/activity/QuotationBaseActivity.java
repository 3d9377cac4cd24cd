/*
 * Abstract base for quotation screens that turns app broadcasts into calls on two abstract
 * handlers. onCreate registers a receiver for the service data, connection exit and quotation list
 * actions, and onDestroy unregisters it. Data broadcasts pass their packet bytes to
 * handlerMessage. Quotation list broadcasts pass position, codes and names to
 * handlerQuotationMessage. The receiver has no branch for the connection exit action.
 */
package com.cyvelix.civ_ex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.contant.Constants;

public abstract class QuotationBaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.MESSAGE_FROM_SERVICE_INPUTDATA);
		intentFilter.addAction(Constants.MESSAGE_FROM_SERVICE_CONNECTEXIT);
		intentFilter.addAction(Constants.MESSAGE_FROM_QUOTATION_LIST);
		registerAppReceiver(receiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(r, filter);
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
				byte[] packet = intent.getByteArrayExtra("packet");
				// The packet extra is passed on as is and may be null if the broadcast did not
				// include it.
				handlerMessage(packet);
			}
			if (Constants.MESSAGE_FROM_QUOTATION_LIST.equals(action)) {
				Log.e("MESSAGE_FROM_QUOTATION_LIST","MESSAGE_FROM_QUOTATION_LIST");
				// Logging codes[0] and names[0] requires both arrays to be present and non-empty,
				// otherwise onReceive throws before the handler is called.
				String[] codes = intent.getStringArrayExtra("codes");
				String[] names = intent.getStringArrayExtra("names");
				// The position defaults to 0 when the extra is missing.
				int position = intent.getIntExtra("position", 0);
				Log.e("MESSAGE_FROM_QUOTATION_LIST",codes[0]);
				Log.e("MESSAGE_FROM_QUOTATION_LIST",names[0]);
				Log.e("MESSAGE_FROM_QUOTATION_LIST",position+"");
				handlerQuotationMessage(position, codes, names);
			}
		}
	};

	/**
	 * The position arrives boxed as an Integer, and codes and names arrive as String arrays, so
	 * implementations must cast them back.
	 */
	public abstract void handlerQuotationMessage(Object position,Object codes, Object names);
	
	public abstract void handlerMessage(Object msg);
}

/*
 * Runs a single request for whichever static onDataArriveListener was set before this screen
 * started. onCreate takes a fresh sequence and lets the listener send its request; a timeout hides
 * the loading content and invalidates the sequence. The matching reply body, decoded as UTF-8 or
 * null, is passed to the listener, which is then cleared before the screen finishes. If the screen
 * closes without a reply, onDestroy hands null to the listener, so it receives one result either
 * way.
 */
package com.cyvelix.civ_ex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.OnDataArriveListener;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.TimeoutTimer;

import java.nio.ByteBuffer;

public class LoadingActivity extends ReceiveActivity implements
		View.OnClickListener {
	private int mSequence = -1;
	/**
	 * Set by the caller before starting this activity, and cleared here after use.
	 */
	public static OnDataArriveListener onDataArriveListener;
	private TimeoutTimer mTimeoutTimer = new TimeoutTimer() {

		@Override
		public void timerOutFunction() {
			mSequence = -1;
			findViewById(R.id.loading_content).setVisibility(View.GONE);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);
		findViewById(R.id.close).setOnClickListener(this);
		// Without a listener, no request is sent and mSequence stays -1, but the timer still
		// starts.
		if (onDataArriveListener != null) {
			mSequence = PacketSequence.next();
			onDataArriveListener.requestData(mSequence);
		}
		mTimeoutTimer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
		case R.id.title_back:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		if (onDataArriveListener != null) {
			// This runs only when handlerMessage has not already delivered a reply, because that
			// path clears the listener first.
			onDataArriveListener.dataArrive(this, null);
		}
		onDataArriveListener = null;
		mTimeoutTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void handlerMessage(Object msg) {
		ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(packet);
		if (mSequence == sequence) {
			String bodyString = null;
			try {
				byte[] body = PacketHandler.unpackBody(packet);
				if (body != null) {
					bodyString = new String(body, "utf-8");
				}
			} catch (Exception e) {
				Log.e(getClass().getName(), "handlerMessage", e);
			}
			if (onDataArriveListener != null) {
				onDataArriveListener.dataArrive(this, bodyString);
			}
			// Cleared before finish so onDestroy does not report a second, null result.
			onDataArriveListener = null;
			finish();
		}
	}
}

package com.cyvelix.civ_ex.activity_extra;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

public abstract class OnPressListener extends Handler implements
		OnTouchListener {
	/**
	 * Repeat interval in milliseconds while the view is held down.
	 */
	private long onPressRate = 200;
	private volatile boolean isPress = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPress = true;
			// A worker thread posts message 1 each interval, so onPress runs on the handler's
			// thread, not this one; it runs once at once and stops only after the flag clears.
			new Thread() {
				@Override
				public void run() {
					while (isPress) {
						sendEmptyMessage(1);
						try {
							Thread.sleep(onPressRate);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}.start();
			break;
		// A cancelled gesture ends the press as ACTION_UP does.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isPress = false;
			break;
		}
		return true;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			onPress();
			break;
		}
		super.handleMessage(msg);
	}

	public abstract void onPress();

	public long getOnPressRate() {
		return onPressRate;
	}

	public void setOnPressRate(long onPressRate) {
		this.onPressRate = onPressRate;
	}

}

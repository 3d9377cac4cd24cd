/*
 * A subclass supplies timerOutFunction. start schedules it on the main looper after the timeout,
 * and cancel removes it.
 */
package com.cyvelix.civ_ex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 请求超时计时器：start后经过超时时间（默认20秒）在UI线程调用timerOutFunction。
 * 可以反复start（重新计时），cancel在start之前或已超时之后调用也没有影响。
 */
public abstract class TimeoutTimer {
	private long timerOut = 20000L;
	/**
	 * The handler is bound to the main looper, so the callback runs on the UI thread whichever
	 * thread calls start.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			timerOutFunction();
		}
	};

	/**
	 * 超时后要做的事，在UI线程运行
	 */
	public abstract void timerOutFunction();

	public void start() {
		// Removing any pending run first means a restart leaves only one callback queued, timed
		// from this call.
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, timerOut);
	}

	public void cancel() {
		handler.removeCallbacks(timeoutRunnable);
	}

	/**
	 * @param timerOut 超时时间，毫秒，下次start时生效
	 */
	public void setTimerOut(long timerOut) {
		// The new timeout does not touch a run that is already queued.
		this.timerOut = timerOut;
	}
}

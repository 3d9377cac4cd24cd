/*
 * Wraps an Android ProgressDialog with a TimeoutTimer so a loading indicator can be closed on
 * timeout. showLoading shows the dialog and starts the timer, and dismissDialog hides it and
 * cancels the timer. User cancellation and the default timer's timerOutFunction both call the
 * empty hook cancelAndTimeoutDeal, which subclasses override. The timeout path also shows a toast
 * and dismisses the dialog.
 */
package com.cyvelix.civ_ex.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyvelix.civ_ex.util.TimeoutTimer;

public class LoadingDialog{

	private Context mContext;
	private ProgressDialog progressDialog;
	private TimeoutTimer timeoutTimer = new TimeoutTimer() {
		
		@Override
		public void timerOutFunction() {
			cancelAndTimeoutDeal();
			Toast.makeText(mContext, "请求超时！", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	};
	
	public LoadingDialog(Context context) {
		super();
		this.mContext = context;
	}
	
	public void showLoading(){
		showLoading("正在加载...");
	}
	
	public void showLoading(String loadString){
		// The dialog has an empty title, is indeterminate and can be cancelled; each call replaces
		// progressDialog, so dismissDialog only reaches the latest one.
		progressDialog = ProgressDialog.show(mContext, "", loadString, true, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAndTimeoutDeal();
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
			}

		});
		if (timeoutTimer != null) {
			timeoutTimer.start();
		}
	}
	
	public void dismissDialog(){
		
		if (progressDialog != null) {	
			progressDialog.dismiss();
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
	}
	
	protected void cancelAndTimeoutDeal(){
		
	}
	
	public boolean isShowing(){
		boolean isShow = false;
		if (progressDialog != null) {
			isShow = progressDialog.isShowing();
		}
		return isShow;
	}
	
	
	/**
	 * @param timeoutTimer the timeoutTimer to set
	 */
	public void setTimeoutTimer(TimeoutTimer timeoutTimer) {
		// Passing null turns off the timeout, because every timer call in this class checks for
		// null first.
		this.timeoutTimer = timeoutTimer;
	}

	/**
	 * @return the timeoutTimer
	 */
	public TimeoutTimer getTimeoutTimer() {
		return timeoutTimer;
	}

	
	
}

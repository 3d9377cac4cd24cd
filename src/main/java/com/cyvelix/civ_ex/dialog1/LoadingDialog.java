/*
 * Wraps an AsyncTask so a progress dialog shows while doInBackground runs, and a null result
 * becomes a failure toast instead of reaching doStuffWithResult.
 */
package com.cyvelix.civ_ex.dialog1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 带加载提示的后台任务：执行期间显示loadingMsg的进度框，doInBackground在后台线程运行；
 * 结束后关闭进度框，结果为null时提示failMsg，否则在UI线程调用doStuffWithResult。
 * 用法：new XxxLoadingDialog(activity, R.string.xxx, R.string.yyy).execute(params)
 */
public abstract class LoadingDialog<P, R> extends AsyncTask<P, Void, R> {

	private Activity mActivity;
	private ProgressDialog progressDialog;
	private int failMsg;

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		this.mActivity = activity;
		this.failMsg = failMsg;
		progressDialog = new ProgressDialog(activity);
		// Both message arguments are string resource ids; loadingMsg is resolved here, failMsg
		// only when a task fails.
		progressDialog.setMessage(activity.getText(loadingMsg));
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected abstract R doInBackground(P... params);

	@Override
	protected void onPostExecute(R result) {
		progressDialog.dismiss();
		// Null is the only failure signal, so a subclass cannot deliver null as a valid result.
		if (result == null) {
			Toast.makeText(mActivity, failMsg, Toast.LENGTH_SHORT).show();
		} else {
			doStuffWithResult(result);
		}
	}

	/**
	 * 在UI线程处理非null的结果
	 */
	public abstract void doStuffWithResult(R result);
}

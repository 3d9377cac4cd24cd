/*
 * Fetches one image off the UI thread through CivexApi.downLoadUserIcon and posts the outcome to
 * the caller's Handler.
 */
package com.cyvelix.civ_ex.thread;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvelix.civ_ex.api.CivexApi;

import java.net.URI;

/**
 * 在后台下载一张图片，完成后发给handler：Message.obj为Bitmap，下载失败时为null。
 * 用法：new DownLoadImage(handler).execute(url)
 */
public class DownLoadImage extends AsyncTask<String, Integer, Bitmap> {
	private Handler mHandler;

	public DownLoadImage(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			// Only the first URL is used; a malformed URL or a download error leaves the result
			// null.
			bitmap = CivexApi.downLoadUserIcon(new URI(params[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// The message's what stays 0, so the receiving handler tells results apart only by obj.
		Message msg = mHandler.obtainMessage();
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}

/*
 * Downloads the picture named by an entity's bitmap URL in the background and stores it on that
 * same entity back on the UI thread.
 */
package com.cyvelix.civ_ex.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.interfaces.IbitmapEntity;

import java.net.URI;

/**
 * 在后台下载entity.getBitmapUrl()的图片，下载成功后setBitmap到entity。
 * 调用者可以重写onPostExecute（先调用super）来刷新显示。用法：new DownLoadWithIbitmapEntity(context, entity).execute()
 */
public class DownLoadWithIbitmapEntity extends AsyncTask<Void, Integer, Bitmap> {
	protected Context mContext;
	protected IbitmapEntity mEntity;

	public DownLoadWithIbitmapEntity(Context context, IbitmapEntity entity) {
		this.mContext = context;
		this.mEntity = entity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		try {
			// A null URL makes the URI constructor throw, which is caught here and yields a null
			// result.
			bitmap = CivexApi.downLoadUserIcon(new URI(mEntity.getBitmapUrl()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A failed download leaves the entity's current bitmap in place.
		if (result != null) {
			mEntity.setBitmap(result);
		}
	}
}

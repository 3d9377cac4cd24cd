/*
 * Checks a server version file and, on request, downloads and installs a newer APK. Work runs on
 * plain threads, and every result returns through mHandler, which is bound to the main looper so
 * dialogs and the progress bar are touched only on the UI thread. The flow is checkUpdate, then
 * getVerInfo filling serverVersionCode and apkUrl, then dealGetVerInfo, the notice dialog,
 * showDownloadDialog and downloadApk, ending in installApk or a failure toast. The fields carry
 * state between these steps, so each step relies on the earlier ones having run.
 */
package com.cyvelix.civ_ex.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.api.HttpClientHelper;
import com.cyvelix.civ_ex.config.Config;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 软件更新。checkUpdate在后台读取服务器上的版本文件Config.SERVER_UPDATEINFO，读完后在UI线程调用dealGetVerInfo。
 * 版本文件格式：
 * <pre>
 * &lt;update&gt;
 *     &lt;versionCode&gt;2&lt;/versionCode&gt;
 *     &lt;url&gt;http://HOST/client/update/civ_ex.apk&lt;/url&gt;
 * &lt;/update&gt;
 * </pre>
 * versionCode大于本应用的versionCode时为有新版本，url为新版本apk的地址。读取失败时视为没有新版本。
 */
public class UpdateManager {
	/**
	 * Message codes for mHandler; DOWNLOAD carries the percentage in arg1.
	 */
	private static final int GET_VERINFO = 1;
	private static final int DOWNLOAD = 2;
	private static final int DOWNLOAD_FINISH = 3;
	private static final int DOWNLOAD_FAIL = 4;

	private Context mContext;
	/** 服务器上的版本号，没有读到时为-1 */
	private int serverVersionCode = -1;
	private String apkUrl;
	private File apkFile;

	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * Set by the cancel button on the UI thread and polled by the download thread between reads.
	 */
	private boolean cancelUpdate = false;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VERINFO:
				dealGetVerInfo();
				break;
			case DOWNLOAD:
				// mProgress is assigned in showDownloadDialog before the download thread starts,
				// so progress messages find it set.
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新：后台读取版本文件，完成后调用dealGetVerInfo
	 */
	public void checkUpdate() {
		new Thread() {
			@Override
			public void run() {
				getVerInfo();
				// Sent even when reading failed, so dealGetVerInfo still runs, with
				// serverVersionCode left at -1 unless a version was parsed first.
				mHandler.sendEmptyMessage(GET_VERINFO);
			}
		}.start();
	}

	/**
	 * 版本文件读完后（在UI线程）调用：有新版本时显示更新提示。子类可重写
	 */
	protected void dealGetVerInfo() {
		if (isUpdate()) {
			showNoticeDialog();
		}
	}

	/**
	 * 服务器上的版本是否比本应用新
	 */
	public boolean isUpdate() {
		// With serverVersionCode still -1 this is false for any installed versionCode of 0 or
		// more.
		return serverVersionCode > getVersionCode();
	}

	private int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e(getClass().getSimpleName(), "getVersionCode", e);
		}
		return versionCode;
	}

	private void getVerInfo() {
		try {
			HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(Config.SERVER_UPDATEINFO));
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser detect it from the XML itself.
				parser.setInput(is, null);
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if ("versionCode".equals(parser.getName())) {
							// nextText reads the element's text and leaves the parser on its end
							// tag; a non-numeric value throws, ending the scan with the version
							// unchanged.
							serverVersionCode = Integer.parseInt(parser.nextText().trim());
						} else if ("url".equals(parser.getName())) {
							apkUrl = parser.nextText().trim();
						}
					}
					eventType = parser.next();
				}
				is.close();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "getVerInfo", e);
		}
	}

	/**
	 * 有新版本的提示：立即更新（下载并安装）或稍后更新
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 已是最新版本的提示
	 */
	public void showNoUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_prompt);
		builder.setMessage(R.string.soft_update_no);
		builder.setPositiveButton(R.string.soft_update_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 下载进度框，取消时停止下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Reset before downloadApk starts its thread, so a cancel from an earlier download does
		// not stop this one at once.
		cancelUpdate = false;
		downloadApk();
	}

	/**
	 * 在后台把apk下载到缓存目录，进度（0-100）随时显示在进度框中
	 */
	private void downloadApk() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(apkUrl));
					if (response.getStatusLine().getStatusCode() != 200) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
						return;
					}
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					// A fixed name in the private cache directory, so each download replaces the
					// previous file; installApk reads this field after DOWNLOAD_FINISH.
					apkFile = new File(mContext.getCacheDir(), "update.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					long count = 0;
					byte buf[] = new byte[1024];
					int numread;
					// Checking cancelUpdate first stops the loop without another read once the
					// user cancels.
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
						count += numread;
						// Percentage from bytes so far over the declared length: 1024 of 2048
						// bytes gives 50.
						mHandler.obtainMessage(DOWNLOAD, (int) (count * 100 / length), 0).sendToTarget();
					}
					fos.close();
					is.close();
					// A cancelled download sends no message; the cancel button has already
					// dismissed the dialog.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					Log.e(UpdateManager.class.getSimpleName(), "downloadApk", e);
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 打开系统的安装界面安装下载的apk
	 */
	private void installApk() {
		try {
			// The file sits in the app's private cache, so it is made readable by all so the
			// system installer can open it.
			apkFile.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// Needed because mContext may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "installApk", e);
		}
	}
}

/*
 * Settings screen whose rows and back button lead to four actions: clearing the cache after a
 * confirm dialog, opening SettingChildActivity for the risk text (turn_flag 1) or the about page
 * (turn_flag 3), and a version check through UpdateManager. Clearing the cache takes two handler
 * steps. Message 1 shows a loading dialog and starts a worker thread, and the worker posts message
 * 2, which hides the dialog and shows a toast.
 */
package com.cyvelix.civ_ex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.dialog.LoadingDialog;
import com.cyvelix.civ_ex.update.UpdateManager;
import com.cyvelix.civ_ex.util.Utility;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private Context mContext = this;
	private LoadingDialog clearCacheDialog;//清除缓存提示
	private LoadingDialog versionCheckDialog;//检查版本更新提示

	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is set, so it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView)findViewById(R.id.title_middle_text)).setText(R.string.set_title);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.clearcache).setOnClickListener(this);
		findViewById(R.id.risk).setOnClickListener(this);
		findViewById(R.id.upgrade).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);

		((TextView)findViewById(R.id.about_version)).setText(Utility.getAppVersionName(this));
		// Each flow gets its own loading dialog, so the cache flow and the version flow each
		// dismiss only their own.
		clearCacheDialog = new LoadingDialog(this);
		versionCheckDialog = new LoadingDialog(this);
		clearCacheDialog.setTimeoutTimer(null);
	}

	@Override
	public void onClick(View v) {
		// Built once for both child-page cases; the turn_flag extra decides which page
		// SettingChildActivity shows.
		Intent intent = new Intent(this,SettingChildActivity.class); 
		switch (v.getId()) {
		case R.id.clearcache:// 清除缓存
			clearcache();
			break;
		case R.id.risk:// 风险说明
			intent.putExtra("turn_flag", 1);
			startActivity(intent);
			break;
		case R.id.upgrade:// 检查版本更新
			versionCheckDialog.showLoading("正在检测版本信息，请稍候...");
			// The anonymous subclass supplies the callback UpdateManager runs once version info
			// arrives. It first closes the loading dialog opened above, then shows either the
			// update prompt or the up-to-date notice, depending on isUpdate().
			UpdateManager updateManager = new UpdateManager(this){
				@Override
				protected void dealGetVerInfo() {
					// 结束加载
					versionCheckDialog.dismissDialog();
					// 检查是否做了更新......
					if (isUpdate()) {
						// 显示提示对话框
						showNoticeDialog();
					} else {
						showNoUpdateDialog();
					}
				}
			};
			updateManager.checkUpdate();
			break;
		case R.id.about:// 关于我们
			intent.putExtra("turn_flag", 3);
			startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	/**
	 * 清除缓存
	 */
	private void clearcache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要清除缓存吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the confirm button reaches the handler; cancel just closes the dialog.
				handler.sendEmptyMessage(1);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Created with no looper argument while the activity is constructed, so it runs on the UI
	 * thread. Message 2 sent from the worker thread is therefore handled there, where the dialog
	 * and toast can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				clearCacheDialog.showLoading("正在清除缓存，请稍等...");
				new Thread(){
					@Override
					public void run() {
						try {
							// The one-second wait and the delete both run off the UI thread, and
							// message 2 is sent only after both finish.
							Thread.sleep(1000);//花费1s的时间清除缓存
							Utility.deleteCache(mContext);
							handler.sendEmptyMessage(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case 2:
				clearCacheDialog.dismissDialog();
				Toast.makeText(SettingActivity.this, "成功清除缓存", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}

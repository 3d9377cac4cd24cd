/*
 * WebView page for the road-show list, starting at a fixed URL. The title back button also works
 * as navigation. On the list URL it reads "摇一摇" and closes the activity. On any other URL it reads
 * "更多" and reloads the list. A progress dialog covers the first list load after each resume, and
 * the hardware back key is consumed.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.api8.webkit.HttpsWebViewClient;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.util.Utility;

public class ShakeResultMoreActivity extends BaseActivity implements OnClickListener {

	private ProgressDialog progressDialog;
	private TextView tv_back;
	private TextView tv_middle;
	private String urlStr;
	private WebView webView;
	private boolean backKeyClose = true;
	private boolean isFirstLoad;//防止二次加载（关闭对话框后）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webcontent);

		tv_back = (TextView)findViewById(R.id.title_back);
		tv_middle = (TextView)findViewById(R.id.title_middle_text);
		tv_middle.setText("路演项目");
		tv_back.setOnClickListener(this);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);

		urlStr = Constants.URL_SHAKE_ROADSHOW_MORE;
		webView = (WebView) findViewById(R.id.content_webview);
		Utility.webViewSet(webView);
		webView.setWebViewClient(new HttpsWebViewClient() {
			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				// Runs on every page start, so the label always follows the page in view; opening
				// a project link from the list, for example, changes it to "更多".
				if (urlStr.equals(url)) {
					if (isFirstLoad) {
						isFirstLoad = false;
						progressDialog = ProgressDialog.show(ShakeResultMoreActivity.this, "", "正在加载，请稍候...", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {//重写取消加载
							}
						});
					}
					tv_back.setText("摇一摇");
				} else {
					tv_back.setText("更多");
				}
				super.onPageStarted(webview, url, favicon);
			}
			@Override
			public void onPageFinished(WebView webview, String url) {
				// Any finished page closes the dialog, not just the list URL.
				if (progressDialog != null) progressDialog.dismiss();
				super.onPageFinished(webview, url);
			}
		});
		webView.loadUrl(urlStr);
	}

	@Override
	protected void onResume() {
		// Set on each resume, so returning to this screen lets the next list load show the dialog
		// again.
		isFirstLoad = true;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Decides by the label text, so this string must match the one set in onPageStarted
			// exactly.
			if (tv_back.getText().toString().equals("更多")) {
				webView.loadUrl(urlStr);
			} else {
				finish();
			}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// backKeyClose stays true, so the hardware back key is swallowed and the title button
			// handles all backward navigation.
			if (backKeyClose) {//屏蔽返回键
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

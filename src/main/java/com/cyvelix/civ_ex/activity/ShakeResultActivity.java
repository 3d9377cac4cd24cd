/*
 * Shows the page that matches a shake result in a WebView. The shakeTo extra picks the URL and the
 * title from ShakeActivity.SHAKE_TO_TITLE. It also decides the right title button: "建圈子" for 0,
 * "更多" for 2, and hidden for 1. A cancelable progress dialog covers the first start of that URL
 * after each resume and closes when any page finishes. The hardware back key is consumed.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.api8.webkit.HttpsWebViewClient;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ShakeResultActivity extends BaseActivity implements OnClickListener {

	private TextView tv_refresh;
	private TextView tv_back;
	private TextView tv_middle;
	private ProgressDialog progressDialog;
	private String urlStr;
	private WebView webView;
	private boolean backKeyClose = true;
	private boolean isFirstLoad;//防止二次加载（关闭对话框后）
	private int shakeTo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webcontent);

		tv_refresh = (TextView)findViewById(R.id.title_refresh);
		tv_back = (TextView)findViewById(R.id.title_back);
		tv_middle = (TextView)findViewById(R.id.title_middle_text);
		// Must be 0, 1 or 2, because it indexes the three-entry SHAKE_TO_TITLE and only those
		// cases set urlStr.
		shakeTo = getIntent().getIntExtra("shakeTo", 0);
		
		tv_back.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);

		// Has to come before loadUrl, since it sets urlStr and the page-start check compares
		// against it.
		init();

		webView = (WebView) findViewById(R.id.content_webview);
		Utility.webViewSet(webView);
		webView.setWebViewClient(new HttpsWebViewClient() {
			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				// The dialog appears only when the target URL itself starts, and at most once per
				// resume; other URLs the page navigates to never show it.
				if (urlStr.equals(url) && isFirstLoad) {
					isFirstLoad = false;
					// Cancelable, and the empty cancel listener lets the dialog close while the
					// page keeps loading.
					progressDialog = ProgressDialog.show(ShakeResultActivity.this, "", "正在加载，请稍候...", true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {//重写取消加载
						}
					});
				}
				super.onPageStarted(webview, url, favicon);
			}
			@Override
			public void onPageFinished(WebView webview, String url) {
				// Stays null until the first dialog is shown, and any page finish closes it.
				if (progressDialog != null) progressDialog.dismiss();
				super.onPageFinished(webview, url);
			}
		});
		webView.loadUrl(urlStr);
	}

	private void init() {
		tv_back.setText("摇一摇");
		tv_refresh.setVisibility(View.INVISIBLE);
		//判断摇到了哪个界面
		switch (shakeTo) {
		case 0:
			urlStr = Constants.URL_SHAKE_TRADERING;//交易圈
			tv_refresh.setText("建圈子");
			tv_refresh.setVisibility(View.VISIBLE);
			break;
		case 1:
			urlStr = Constants.URL_SHAKE_NEWACTIVITY;//最新活动
			break;
		case 2:
			urlStr = Constants.URL_SHAKE_ROADSHOW;//最新路演
			tv_refresh.setText("更多");
			tv_refresh.setVisibility(View.VISIBLE);
			break;
		}
		tv_middle.setText(ShakeActivity.SHAKE_TO_TITLE[shakeTo]);
	}

	@Override
	protected void onResume() {
		// Set on each resume, so the next start of urlStr can show the dialog again.
		isFirstLoad = true;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_refresh:
			if (shakeTo == 0) {
				intent = new Intent(this, WebContentActivity.class);
				intent.putExtra("title", "建圈子");
				intent.putExtra("url", Constants.URL_SHAKE_TRADERING_CREATETAG);
				startActivity(intent);
			} else if(shakeTo == 2){
				// Closes this page after starting the road-show list, so the list replaces it
				// rather than stacking on it.
				startActivity(new Intent(this, ShakeResultMoreActivity.class));
				finish();
			}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// backKeyClose is true and is never changed here, so the hardware back key is
			// swallowed and only the title back button leaves.
			if (backKeyClose) {//屏蔽返回键
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

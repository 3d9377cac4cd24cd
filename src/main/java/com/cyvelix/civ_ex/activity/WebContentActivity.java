/*
 * Shows one URL in a WebView, set up from the intent extras back_text, title, url, back_type and
 * back_key_close. A loading dialog opens when the requested URL first starts loading after each
 * resume and closes when any page finishes. title_back either finishes this screen or brings
 * MainActivity forward on its home tab, depending on back_type. The hardware back key may be
 * consumed.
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
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.util.Utility;

public class WebContentActivity extends ReceiveActivity implements View.OnClickListener {

	private WebView webView;
	private String urlStr;
	/**
	 * Set true in every onResume; the first matching onPageStarted clears it, so later reloads do
	 * not reopen the dialog before the next resume.
	 */
	private boolean isFirstLoad;
	
	private ProgressDialog progressDialog;
	
	/**
	 * 0: 返回上一级
	 * 100: 返回一级入口
	 */
	private int mBackType;

	/**
	 * From the extras, default true, in which case onKeyDown consumes the back key.
	 */
	private boolean backKeyClose;

	@Override
	protected void onResume() {
		isFirstLoad = true;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webcontent);

		TextView tv_refresh = (TextView) findViewById(R.id.title_refresh);
		TextView tv_back = (TextView) findViewById(R.id.title_back);
		Intent intent = getIntent();
		String backText = intent.getStringExtra("back_text");
		String title = intent.getStringExtra("title");
		urlStr = intent.getStringExtra("url");
		// The default 0 makes title_back finish this screen.
		mBackType = intent.getIntExtra("back_type", 0);
		backKeyClose = intent.getBooleanExtra("back_key_close", true);
		
		if (backText != null) {
			tv_back.setText(backText);
		}
		tv_back.setOnClickListener(this);

		if (title != null)
			((TextView) findViewById(R.id.title_middle_text)).setText(title);

		tv_refresh.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(R.id.content_webview);
		Utility.webViewSet(webView);
		webView.setWebViewClient(new HttpsWebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Needs an exact URL match, so a page reached by redirect under another URL shows
				// no dialog. The dialog can be cancelled, and the empty listener means cancelling
				// only closes it while loading goes on.
				if (urlStr.equals(url) && isFirstLoad) {
					isFirstLoad = false;
					progressDialog = ProgressDialog.show(WebContentActivity.this, "", "正在加载，请稍候...", true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
				}
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// progressDialog stays null when no matching start has happened yet.
				if (progressDialog != null)
					progressDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(urlStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_back:
			// Tells HomeActivity the member-opening page was left, but only when its static
			// handler exists.
			if (urlStr.equals(Constants.URL_TRADE_MEMBER_OPEN) && HomeActivity.homeHandler != null) {
				HomeActivity.homeHandler.sendEmptyMessage(HomeActivity.HOMEHANDLER_MSG_TRADE_MEMBER_OPEN_END);
			}
			// Type 100 switches to the home tab and brings MainActivity forward without finishing
			// this screen; any other type just finishes.
			if (100 == mBackType) {
				MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the screen stays; when backKeyClose is false, the
		// default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyClose) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This screen handles no received packets; the empty body only fulfils ReceiveActivity.
	 */
	@Override
	public void handlerMessage(Object obj) {
	}
}

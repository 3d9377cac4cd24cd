/*
 * Hosts a third-party login page in a WebView set up by Utility.webViewSet, taking the title from
 * extra "title" and the page from extra "url". After every page load, the client checks the URL
 * and the application's login state, and when both match it finishes with result code 1. The title
 * back button finishes without setting a result.
 */
package com.cyvelix.civ_ex.activity;

import android.api8.webkit.HttpsWebViewClient;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.util.Utility;

/**
 * 第三方账号登录：显示第三方登录页面，页面回到thirdPartIn.html且已登录（有s_uid）时返回结果1
 */
public class ThirdpartyActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webcontent);

		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_middle_text)).setText(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.content_webview);
		Utility.webViewSet(webView);
		webView.setWebViewClient(new HttpsWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both conditions must hold: reaching the page while not logged in keeps it on
				// screen. contains matches the path anywhere in the URL, so query strings do not
				// prevent a match.
				if (url.contains("/client/mobile/template/thirdPartIn.html") && CIV_EXApplication.instance.isUserLogin()) {
					setResult(1);
					finish();
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
}

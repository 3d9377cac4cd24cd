/*
 * Shows the account recharge web pages in a WebView under a two-button tab strip. The recharge
 * button loads urlStr and the search button loads the search address, each recoloring both buttons
 * so the chosen one is red on the selected background. A loading dialog appears the first time
 * urlStr starts loading and is closed when a page finishes.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.api8.webkit.HttpsWebViewClient;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.util.Utility;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_middle_text;
	private TextView recharge;
	private TextView search;
	private WebView webView;
	private String urlStr;
	private boolean isFirstLoad = true;
	
	
	private ProgressDialog progressDialog;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recharge);
		title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		recharge = (TextView) findViewById(R.id.recharge);
		search = (TextView) findViewById(R.id.search);
		webView = (WebView) findViewById(R.id.webview);

		title_middle_text.setText("账户充值");
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);

		findViewById(R.id.title_back).setOnClickListener(this);
		recharge.setOnClickListener(this);
		search.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		Utility.webViewSet(webView);
		
		urlStr = Constants.URL_SPOTTRADE_FUNDS_RECHARGE_RECHARGE;
		
		
		webView.setWebViewClient(new HttpsWebViewClient(){
			
			// The dialog is shown only when the started URL equals urlStr exactly, and only once
			// per activity, so later loads, including returning to the recharge tab, show none.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(urlStr.equals(url)){
					if (isFirstLoad) {
						isFirstLoad = false;
						progressDialog = ProgressDialog.show(RechargeActivity.this, "", "正在加载，请稍候...", true, true, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								
							}
						});
					}
				}
				super.onPageStarted(view, url, favicon);
			};
			
			// Dismisses on every finished page, whatever its URL; before any dialog exists it does
			// nothing.
			public void onPageFinished(WebView view, String url) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				super.onPageFinished(view, url);
			};
		});
		// Loads the recharge page on open, which triggers the one-time loading dialog.
		webView.loadUrl(urlStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:

			// Text colors and backgrounds are set in mirror fashion, so one button shows the
			// selected state and the other the plain one.
			search.setTextColor(Color.BLACK);
			recharge.setTextColor(Color.rgb(190, 40, 21));
			search.setBackgroundResource(R.drawable.layer_ys_tab0);
			recharge.setBackgroundResource(R.drawable.layer_ys_tab1);

			webView.loadUrl(urlStr);

			break;
		case R.id.search:

			recharge.setTextColor(Color.BLACK);
			search.setTextColor(Color.rgb(190, 40, 21));
			recharge.setBackgroundResource(R.drawable.layer_ys_tab0);
			search.setBackgroundResource(R.drawable.layer_ys_tab1);

			webView.loadUrl(Constants.URL_SPOTTRADE_FUNDS_RECHARGE_SEARCH);

			break;
			
		case R.id.title_back:
			finish();
			break;
		}
	}

}

/*
 * Shows the order page in a WebView under a title bar. The left title button returns to the home
 * tab of MainActivity, and the right one opens the envelope page in WebContentActivity. A custom
 * WebViewClient shows a loading dialog while the order or envelope URL starts loading, and closes
 * it when any page finishes. A receiver registered in onCreate and unregistered in onDestroy
 * reloads the order URL whenever the reload action is broadcast. The hardware back key is
 * swallowed, so the screen is left through the title buttons.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.api8.webkit.HttpsWebViewClient;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.util.Utility;

public class OrderActivity extends ReceiveActivity implements View.OnClickListener{

	private TextView tv_back;
	private TextView tv_title_middle;
	private TextView tv_refresh;
	private ProgressDialog progressDialog;
	private WebView webView;
	@Override
	public void handlerMessage(Object msg) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order);
		
		tv_refresh = (TextView) findViewById(R.id.title_refresh);
		tv_back = (TextView) findViewById(R.id.title_back);
		tv_title_middle = (TextView) findViewById(R.id.title_middle_text);
		tv_back.setText("主页");
		tv_back.setOnClickListener(this);
		tv_title_middle.setText(R.string.home_item_dingdan);
		tv_refresh.setText("红包");
		tv_refresh.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.content_webview);
		Utility.webViewSet(webView);
		webView.setWebViewClient(new HttpsWebViewClient(){
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				// The dialog appears only for these two exact URLs, so other pages navigated to
				// inside the WebView load without it. Any dialog still showing is dismissed first,
				// so at most one stays on screen.
				if(Constants.URL_ORDER.equals(url)||Constants.URL_ENVELOPE.equals(url)){
					if(progressDialog!=null)progressDialog.dismiss();
					// The dialog is cancelable and its cancel listener is empty, so cancelling
					// only hides the dialog and the page keeps loading.
					progressDialog = ProgressDialog.show(OrderActivity.this, "", "正在加载，请稍候...", true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
				}
				super.onPageStarted(webView, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView webView, String url) {
				// This dismisses the dialog on every finished page, whatever its URL, so a dialog
				// opened for the order URL also closes when a redirect target finishes.
				if(progressDialog!=null)progressDialog.dismiss();
				super.onPageFinished(webView, url);
			}
		});
		webView.loadUrl(Constants.URL_ORDER);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.MESSAGE_FOR_ORDER_RELOAD);
		registerAppReceiver(receiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter) {
		// From API 33 (Tiramisu) the receiver is registered as not exported, so only broadcasts
		// from inside the app reach it. Older versions lack that flag and use the two-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(r, filter);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Constants.MESSAGE_FOR_ORDER_RELOAD.equals(action)){
				// Reloading the fixed order URL returns the view to the order page even if the
				// user has navigated elsewhere inside it.
				if(webView!=null)webView.loadUrl(Constants.URL_ORDER);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_refresh:
				Intent intent = new Intent(OrderActivity.this,WebContentActivity.class);
				intent.putExtra("title", "我的红包");
				intent.putExtra("back_text", "订单");
				intent.putExtra("url", Constants.URL_ENVELOPE);
				startActivity(intent);
				break;
			case R.id.title_back:
				Intent intent2 = new Intent(this,MainActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent2);
				// After MainActivity is brought to the front, its static tab host is switched to
				// the home tab. This activity is then finished, so it is removed rather than kept
				// below.
				MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
				finish();
				break;
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it neither finishes this screen nor navigates
		// the WebView back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate. The receiver is unregistered before
		// super.onDestroy.
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
}

/*
 * Shows one web page inside the quotation tab group, and other screens configure it through its
 * static fields before switching to its tab. For example, YaoYueActivity sets url and parentTAB,
 * then selects this tab. Each onResume sets the title and reloads url. The page client shows a
 * cancelable progress dialog only when the configured address starts loading, and hides it when
 * any page finishes. The back button goes to QuotationActivityGroup.FromClass if one is set,
 * otherwise to parentTAB, otherwise to the application's generic back handling.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.util.Utility;

public class WebInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Written by other screens before this tab is shown and read in onResume and onPageStarted;
	 * while null, onResume loads nothing.
	 */
	public static String url = null;

	public static String parentTAB = null;

	public static String titleName = "交易产品详情";

	private WebView webView;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_webinfo);
		TextView title_back = (TextView) findViewById(R.id.title_back);
		TextView title_refresh = (TextView) findViewById(R.id.title_refresh);

		title_refresh.setVisibility(View.INVISIBLE);

		title_back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.content_webview);
		Utility.webViewSet(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only a load of the configured address opens the dialog, so links or redirects to
				// other addresses load without one.
				if (url.equals(WebInfoActivity.url)) {
					// Dismissing any dialog that is still open keeps repeated loads of the same
					// address from stacking dialogs.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The dialog uses the parent activity as its context and is cancelable with an
					// empty listener, so cancelling only hides it while the page keeps loading.
					progressDialog = ProgressDialog.show(getParent(), "",
							"正在加载，请稍候...", true, true,
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void onResume() {
		TextView title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		title_middle_text.setText(titleName);

		// Because this runs on every resume, returning to the tab reloads the page even when url
		// has not changed.
		if (url != null) {
			webView.loadUrl(url);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// FromClass takes priority over parentTAB, and keyBack is the fallback only when both
			// are null.
			if (QuotationActivityGroup.FromClass == null) {
				if (parentTAB != null) {
					QuotationActivityGroup.setCurrentTabByTag(parentTAB);
				} else {
					CIV_EXApplication.keyBack();
				}
			} else {
				QuotationActivityGroup.instance.turnToFromClass();
			}
		}
	}
}

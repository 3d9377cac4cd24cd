/*
 * Displays one message passed in by Intent extras: its HTML body goes into a WebView, and its
 * title, sender and time go into text fields. The delete button in the title bar is hidden, so
 * back, which finishes the activity, is the only handled action.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;

public class EmailContentActivity extends BaseActivity implements View.OnClickListener{

	private TextView btn_back;
	private TextView btn_delete;
	private TextView title_middle_text;
	private WebView webview;
	private TextView tv_title;
	private TextView mSigner;
	private TextView mTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_email_content);
		
		Intent intent = getIntent();
		String emailContent = intent.getStringExtra("emailContent");
		mSigner = (TextView) findViewById(R.id.tv_signer);
		mTime = (TextView) findViewById(R.id.tv_time);
		
		btn_back = (TextView) findViewById(R.id.title_back);
		btn_delete = (TextView) findViewById(R.id.title_refresh);
		title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webview = (WebView) findViewById(R.id.email_content_webview);
		
		btn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_delete.setVisibility(View.INVISIBLE);
		title_middle_text.setText("消息详情");
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true); 
        //设置默认的文字编码   
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// The HTML string is rendered directly with UTF-8 so non-ASCII text shows correctly; the
		// empty base URL means no relative links resolve to a site.
		webview.loadDataWithBaseURL("", emailContent, "text/html", "utf-8", ""); 
		webview.setVisibility(View.VISIBLE);
		
		tv_title.setText(intent.getStringExtra("title"));
		// String concatenation turns a missing "signer" extra into the literal text null after the
		// prefix.
		mSigner.setText("来自："+intent.getStringExtra("signer"));
		mTime.setText(intent.getStringExtra("time"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

}

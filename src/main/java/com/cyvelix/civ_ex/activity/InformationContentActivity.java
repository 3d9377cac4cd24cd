/*
 * Shows one information article whose title, HTML body, source, time and id all arrive as intent
 * extras from InformationActivity, and records the article as read.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.db.DBManager;

public class InformationContentActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Keys for the intent extras that InformationActivity fills before starting this screen.
	 */
	public static final String TITLE_NAME = "titlename"; // 分类标题
	public static final String INFOR_CONTENT = "content"; // 详情内容
	public static final String INFOR_SOURCE = "source"; // 详情来源
	public static final String INFOR_TIME = "time"; // 详情时间
	public static final String INFOR_TITLE = "title"; // 详情标题
	public static final String INFOR_ID = "id"; // 详情id
	
	private TextView btn_back;
	private WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_information_content);
		
		Intent intent = this.getIntent();
		String source = intent.getStringExtra(INFOR_SOURCE);
		String content = intent.getStringExtra(INFOR_CONTENT);
		String title = intent.getStringExtra(INFOR_TITLE);
		String time = intent.getStringExtra(INFOR_TIME);
		// -1 stands for a missing id, and such an article is not recorded as read.
		int id = intent.getIntExtra(INFOR_ID, -1);		
		((TextView)this.findViewById(R.id.title_middle_text)).setText(intent.getStringExtra(TITLE_NAME));
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		btn_back = (TextView)findViewById(R.id.title_back);
		webview = (WebView)findViewById(R.id.content_webview);
		btn_back.setOnClickListener(this);
		
		WebSettings settings = webview.getSettings();
		// JavaScript is on so that scripts in the article's HTML run.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setDefaultTextEncodingName("utf-8");
		// The article HTML comes straight from the intent and is loaded with an empty base URL, so
		// the page has no base address for relative links.
		webview.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
		webview.setVisibility(View.VISIBLE);
		((TextView)this.findViewById(R.id.content_title)).setText(title);
		((TextView)this.findViewById(R.id.content_time)).setText(time);
		((TextView)this.findViewById(R.id.content_source)).setText("来源：" + source);
		// Only positive ids are stored, which is what InformationActivity later reads to mark
		// items as read.
		if(id>0)
			DBManager.addInforReadId(this, String.valueOf(id));
	}
	
	public void onClick(View v){
		int id = v.getId();
		switch(id){
			case R.id.title_back:
				this.finish();
				break;
		}
	}

	

}

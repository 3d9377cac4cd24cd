/*
 * Builds the five-tab main screen, where each tab's content is an activity started by intent and a
 * custom bottom bar of five clickable channels mirrors the TabHost. Parallel static arrays,
 * indexed 0 to 4, tie each tab tag to its label, its normal and pressed icons, and its bottom-bar
 * view ids. A channel click selects the tab by tag. Every tab change, from the bar or from
 * elsewhere, then runs onTabChanged, which repaints the bar and, for the third tab, sends a reload
 * broadcast limited to this package. mTabHost is a public static field, set in onCreate, so any
 * code in the process can read it afterwards.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseTabActivity;
import com.cyvelix.civ_ex.contant.Constants;
import com.cyvelix.civ_ex.service.CivexService;

/**
 * 主界面：五个Tab页（首页、行情、我的预约、资讯、摇一摇）和底部菜单
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseTabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {
	public static final String TAB_TAG_HOME = "home";
	public static final String TAB_TAG_QUOTATION = "quotation";
	public static final String TAB_TAG_THIRD = "third";
	public static final String TAB_TAG_INFORMATION = "information";
	public static final String TAB_TAG_SHAKE = "shake";
	public static TabHost mTabHost;

	/**
	 * These seven arrays are parallel and must keep the same length and order, because index i of
	 * each describes tab i; for example, index 2 is tag "third" with channel3, imageView3 and
	 * textView3.
	 */
	private static final String[] TAB_TAGS = { TAB_TAG_HOME, TAB_TAG_QUOTATION, TAB_TAG_THIRD, TAB_TAG_INFORMATION, TAB_TAG_SHAKE };
	private static final int[] TAB_TEXTS = { R.string.main_tab_text1, R.string.main_tab_text2, R.string.main_tab_text3, R.string.main_tab_text4, R.string.main_tab_text5 };
	private static final int[] ICONS_N = { R.drawable.main_tab_icon1_n, R.drawable.main_tab_icon2_n, R.drawable.main_tab_icon3_n, R.drawable.main_tab_icon4_n, R.drawable.main_tab_icon5_n };
	private static final int[] ICONS_P = { R.drawable.main_tab_icon1_p, R.drawable.main_tab_icon2_p, R.drawable.main_tab_icon3_p, R.drawable.main_tab_icon4_p, R.drawable.main_tab_icon5_p };
	private static final int[] CHANNELS = { R.id.channel1, R.id.channel2, R.id.channel3, R.id.channel4, R.id.channel5 };
	private static final int[] IMAGE_VIEWS = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5 };
	private static final int[] TEXT_VIEWS = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };

	/**
	 * Sized 5 to match the arrays, and filled in onCreate before onTabChanged first reads them.
	 */
	private ImageView[] mImageViews = new ImageView[5];
	private TextView[] mTextViews = new TextView[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		// 启动内部服务（连接行情服务器）
		startService(new Intent(this, CivexService.class));

		mTabHost = getTabHost();
		Intent informationIntent = new Intent(this, InformationMoreActivity.class);
		// The "from" extra of 0 is only passed on here; InformationMoreActivity decides what it
		// means.
		informationIntent.putExtra("from", 0);
		Intent[] intents = { new Intent(this, HomeActivity.class), new Intent(this, QuotationActivityGroup.class),
				new Intent(this, OrderActivity.class), informationIntent, new Intent(this, ShakeActivity.class) };
		for (int i = 0; i < TAB_TAGS.length; i++) {
			// The TabHost's own indicator always gets the normal icon; the visible highlight comes
			// from mImageViews and mTextViews in onTabChanged.
			mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(getString(TAB_TEXTS[i]), getResources().getDrawable(ICONS_N[i])).setContent(intents[i]));
			findViewById(CHANNELS[i]).setOnClickListener(this);
			mImageViews[i] = (ImageView) findViewById(IMAGE_VIEWS[i]);
			mTextViews[i] = (TextView) findViewById(TEXT_VIEWS[i]);
			mTextViews[i].setText(TAB_TEXTS[i]);
		}
		// 其他界面切换Tab时，底部菜单也随之改变
		mTabHost.setOnTabChangedListener(this);
		// Tabs were added before the listener was set, so no callback ran for the opening tab;
		// this call paints the bar once for whatever tab the host is showing.
		onTabChanged(mTabHost.getCurrentTabTag());
	}

	@Override
	public void onClick(View v) {
		// Linear search over the channel ids; a view whose id is not in CHANNELS changes nothing.
		for (int i = 0; i < CHANNELS.length; i++) {
			if (v.getId() == CHANNELS[i]) {
				mTabHost.setCurrentTabByTag(TAB_TAGS[i]);
			}
		}
	}

	/**
	 * 当前Tab显示选中的图标和颜色，其他显示未选中的；显示订单Tab时让它重新加载
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Uses an exact tag match, so an unknown or null tabId leaves every channel in the normal
		// icon and colour.
		for (int i = 0; i < TAB_TAGS.length; i++) {
			boolean current = TAB_TAGS[i].equals(tabId);
			mImageViews[i].setImageResource(current ? ICONS_P[i] : ICONS_N[i]);
			mTextViews[i].setTextColor(getResources().getColor(current ? R.color.main_tab_p : R.color.main_tab_n));
		}
		// 订单页重新加载（登录状态可能已变）
		if (TAB_TAG_THIRD.equals(tabId)) {
			// setPackage limits delivery to receivers inside this app.
			sendBroadcast(new Intent(Constants.MESSAGE_FOR_ORDER_RELOAD).setPackage(getPackageName()));
		}
	}
}

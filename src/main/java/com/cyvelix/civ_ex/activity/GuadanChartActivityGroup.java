/*
 * Shows an order ("guadan") chart screen as two tabs: one hosts the minute-chart activity and the
 * other the K-line activity. Eight buttons stand for the minute, day, week, month, 5, 15, 30 and
 * 60-minute views, numbered 1 to 8. A click stores that number and passes it to changeSelect.
 * changeSelect highlights the chosen button, shows the matching tab and sends the number to a
 * Handler, if one was registered through requestChangeSelectHandler. onCreate must look up all
 * eight views before calling changeSelect, because changeSelect recolors every one of them.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TabHost;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseTabActivity;
import com.cyvelix.civ_ex.activity_extra.IMKToolBar;

/**
 * 挂单 图表
 *         分成两个Tab页，一是分时线，二是K线部分
 */
public class GuadanChartActivityGroup extends BaseTabActivity implements View.OnClickListener, IMKToolBar {
	// 只是用来处理8个按钮的点击效果
	private View mMinuteChart;		// 分时线
	private View mKDayChart;		// 日线
	private View mWeekChart;		// 周线
	private View mKMoonChart;		// 月线 
	private View mK5Chart;			// 5分钟线
	private View mK15Chart;		// 15分钟
	private View mK30Chart;		// 30分钟
	private View mK60Chart; 		// 60分钟
	
	/**
	 * Static, so the static setCurrentTabByTag works only after some instance has run onCreate,
	 * and it drives the tab host of the instance whose selection changed last.
	 */
	private static TabHost mTabHost;
	/**
	 * These tags are the keys given to addTab in assembleIntent, and changeSelect switches tabs by
	 * the same keys.
	 */
	public static final String TAB_TAG_GUADAN_K = "guadanK";				// K线图
	public static final String TAB_TAG_GUADAN_MINUTE = "guadanMinute";	// 分时线
	public static final String TAB_TAG = "tab_tag";
	
	private Intent mGuaDanMChartIntent;	// 显示分时线
	private Intent mGuaDanKChartIntent;	// 显示K线
	
	/**
	 * Starts at 1, the minute chart that onCreate selects with changeSelect(1).
	 */
	private int currentSelect = 1;
	
	/**
	 * Null until requestChangeSelectHandler is called, and changeSelect skips notifying while it
	 * is null.
	 */
	private Handler mHandler;		// 接收选中项变化的通知
	
	/**
	 * 设置当前选中的某个Tab页
	 * @param tag
	 */
	public static void setCurrentTabByTag(String tag) {
		mTabHost.setCurrentTabByTag(tag);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_quotation_chart_group);

		// Assigned before assembleIntent, which adds both tabs through this static field.
		mTabHost = getTabHost();
		
		mMinuteChart = findViewById(R.id.minute_chart);
		mKDayChart = findViewById(R.id.kday_chart);
		mWeekChart = findViewById(R.id.kweek_chart);
		mKMoonChart = findViewById(R.id.kmoon_chart);
		mK5Chart = findViewById(R.id.k5_chart);
		mK15Chart = findViewById(R.id.k15_chart);
		mK30Chart = findViewById(R.id.k30_chart);
		mK60Chart = findViewById(R.id.k60_chart);
		
		// All eight buttons share one listener, and onClick tells them apart by view id.
		mMinuteChart.setOnClickListener(this);
		mKDayChart.setOnClickListener(this);
		mWeekChart.setOnClickListener(this);
		mKMoonChart.setOnClickListener(this);
		mK5Chart.setOnClickListener(this);
		mK15Chart.setOnClickListener(this);
		mK30Chart.setOnClickListener(this);
		mK60Chart.setOnClickListener(this);
		
		prepareIntent();
		
		assembleIntent();
		
		// Starts with the minute button highlighted and the minute tab shown, matching the initial
		// value of currentSelect.
		changeSelect(1);
	}
	
	/**
	 * mGuaDanMChartIntent：分时线
	 * mGuaDanKChartIntent：日线、周线、月线等
	 */
	private void prepareIntent() {
		mGuaDanMChartIntent = new Intent(this, GuaDanQuotationChartActivity.class);
		mGuaDanKChartIntent = new Intent(this, GuaDanKChartActivity.class);
	}

	private void assembleIntent() {
		//分时线
		mTabHost.addTab(buildTabSpec(
				TAB_TAG_GUADAN_MINUTE,
				R.string.main_tab_text2, 
				R.drawable.main_tab_icon2_n, 
				mGuaDanMChartIntent));
		
		// The K tab has the same label and icon as the minute tab. It serves values 2 to 8, and
		// the period to draw is passed only through the handler message.
		mTabHost.addTab(buildTabSpec(
				TAB_TAG_GUADAN_K,
				R.string.main_tab_text2, 
				R.drawable.main_tab_icon2_n, 
				mGuaDanKChartIntent));
		
	}
	
	// 设置标签和图标
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(
				getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * 这里讲选择状态进行切换
	 */
	@Override
	public void onClick(View v) {
		// An unmatched id leaves currentSelect unchanged, so the current selection is simply
		// applied again.
		switch (v.getId()) {
		case R.id.minute_chart:
			currentSelect = 1;
			break;
		case R.id.kday_chart:
			currentSelect = 2;
			break;
		case R.id.kweek_chart:
			currentSelect = 3;
			break;
		case R.id.kmoon_chart:
			currentSelect = 4;
			break;
		case R.id.k5_chart:
			currentSelect = 5;
			break;
		case R.id.k15_chart:
			currentSelect = 6;
			break;
		case R.id.k30_chart:
			currentSelect = 7;
			break;
		case R.id.k60_chart:
			currentSelect = 8;
			break;

		default:
			break;
		}
		changeSelect(currentSelect);
	}

	/**
	 * 改变当前按钮的背景颜色，切换到对应的Tab页，并通知Handler
	 * @param select
	 */
	public void changeSelect(int select) {
		// Refreshed on every call, so the static setCurrentTabByTag used below acts on this
		// instance's tab host.
		mTabHost = getTabHost();
		// Every button is reset to cyan before one is turned green. For example, select 3 turns
		// the week button green and shows the K tab.
		mMinuteChart.setBackgroundColor(Color.CYAN);
		mKDayChart.setBackgroundColor(Color.CYAN);
		mWeekChart.setBackgroundColor(Color.CYAN);
		mKMoonChart.setBackgroundColor(Color.CYAN);
		mK5Chart.setBackgroundColor(Color.CYAN);
		mK15Chart.setBackgroundColor(Color.CYAN);
		mK30Chart.setBackgroundColor(Color.CYAN);
		mK60Chart.setBackgroundColor(Color.CYAN);
		switch (select) {
		case 1:
			mMinuteChart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_MINUTE);
			break;
		case 2:
			mKDayChart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_K);
			break;
		case 3:
			mWeekChart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_K);
			break;
		case 4:
			mKMoonChart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_K);
			break;
		case 5:
			mK5Chart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_K);
			break;
		case 6:
			mK15Chart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_K);
			break;
		case 7:
			mK30Chart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_K);
			break;
		case 8:
			mK60Chart.setBackgroundColor(Color.GREEN);
			setCurrentTabByTag(TAB_TAG_GUADAN_K);
			break;
			
		// A value outside 1 to 8 leaves every button cyan and the tab unchanged, but the message
		// below is still sent.
		default:
			break;
		}
		
		// The message's what field carries the selection number itself.
		if (mHandler != null) {
			// 分时线，是1；日线是2； 周线是3 
			mHandler.sendEmptyMessage(select);
		}
	}
	
	
	@Override
	public void requestChangeSelectHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public int getCurrentSelect() {
		// Returns the number from the last click. A direct call to the public changeSelect does
		// not update currentSelect, so the two can differ.
		return currentSelect;
	}
}

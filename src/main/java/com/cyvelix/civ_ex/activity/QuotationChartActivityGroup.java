/*
 * Hosts two tabs, a minute chart activity and a K-line chart activity, under a strip of eight
 * selector views. A click maps the view to a number from 1 to 8 in currentSelect. changeSelect
 * then paints that selector green and the rest cyan, and shows the minute tab for 1 and the K tab
 * for 2 through 8. When a handler has been registered through requestChangeSelectHandler, each
 * selection change also sends it an empty message whose what is the selection number.
 * getCurrentSelect lets other code read the stored number.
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

@SuppressWarnings("deprecation")
public class QuotationChartActivityGroup extends BaseTabActivity implements View.OnClickListener,IMKToolBar{

	public static final String TAB_TAG = "tab_tag";
	public static final String TAB_TAG_PEIDUI_MINUTE = "peiduiMinute";
	public static final String TAB_TAG_PEIDUI_K = "peiduiK";
	/**
	 * Static so that setCurrentTabByTag can be called from other classes; it holds the TabHost of
	 * the group whose selection changed last and stays null until onCreate runs.
	 */
	private static TabHost mTabHost;
	private View mMinuteChart;
	private View mKDayChart;
	private View mWeekChart;
	private View mKMoonChart;
	private View mK5Chart;
	private View mK15Chart;
	private View mK30Chart;
	private View mK60Chart;
	private int currentSelect = 1;
	private Handler mHandler;
	
	/**
	 * Works only after some group's onCreate has set mTabHost, and the tag must be one added in
	 * assembleIntent.
	 */
	public static void setCurrentTabByTag(String tag) {
		mTabHost.setCurrentTabByTag(tag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quotation_chart_group);
		mTabHost = getTabHost();
		mMinuteChart = findViewById(R.id.minute_chart);
		mKDayChart = findViewById(R.id.kday_chart);
		mWeekChart = findViewById(R.id.kweek_chart);
		mKMoonChart = findViewById(R.id.kmoon_chart);
		mK5Chart = findViewById(R.id.k5_chart);
		mK15Chart = findViewById(R.id.k15_chart);
		mK30Chart = findViewById(R.id.k30_chart);
		mK60Chart = findViewById(R.id.k60_chart);
		mMinuteChart.setOnClickListener(this);
		mKDayChart.setOnClickListener(this);
		mWeekChart.setOnClickListener(this);
		mKMoonChart.setOnClickListener(this);
		mK5Chart.setOnClickListener(this);
		mK15Chart.setOnClickListener(this);
		mK30Chart.setOnClickListener(this);
		mK60Chart.setOnClickListener(this);
		// The intents must exist before assembleIntent builds tabs from them, and both tags must
		// be added before changeSelect switches to one.
		prepareIntent();
		assembleIntent();
		// Starts on the minute chart, currentSelect's first value; this runs before any handler is
		// registered, so no message is sent.
		changeSelect(1);
	}

	
	private Intent mQuotationViewIntent;
	private Intent mQuotationKChartIntent;
	
	private void prepareIntent() {
		mQuotationViewIntent = new Intent(this, QuotationViewActivity.class);
		mQuotationKChartIntent = new Intent(this, QuotationKChartActivity.class);
	}

	private void assembleIntent() {
		mTabHost.addTab(buildTabSpec(TAB_TAG_PEIDUI_MINUTE,
				R.string.main_tab_text2, R.drawable.main_tab_icon2_n,
				mQuotationViewIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_PEIDUI_K, R.string.main_tab_text2,
				R.drawable.main_tab_icon2_n, mQuotationKChartIntent));
	}

	/**
	 * Builds a tab that shows the given intent's activity; both tabs pass the same label and icon,
	 * so they differ only by tag and content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}
	
	@Override
	public void onClick(View v) {
		// An unknown view id leaves currentSelect unchanged, so changeSelect just reapplies the
		// previous selection.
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
		case  R.id.k15_chart:
			currentSelect = 6;
			break;
		case R.id.k30_chart:
			currentSelect=7;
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
	 * Resets all eight selectors to cyan first, so one stays green after a value from 1 to 8; any
	 * other value leaves all cyan and keeps the current tab. For example, select 6 marks the 15
	 * selector and shows the K tab. The argument is not stored, so a direct call with another
	 * value leaves getCurrentSelect returning the old number. Reassigning mTabHost points the
	 * shared static at this instance's host before switching.
	 */
	public void changeSelect(int select) {
		mTabHost = getTabHost();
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
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_MINUTE);
			break;
		case 2:
			mKDayChart.setBackgroundColor(Color.GREEN);
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_K);
			break;
		case 3:
			mWeekChart.setBackgroundColor(Color.GREEN);
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_K);
			break;
		
			case 4:
			mKMoonChart.setBackgroundColor(Color.GREEN);
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_K);
			break;
		
		case 5:
			mK5Chart.setBackgroundColor(Color.GREEN);
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_K);
			break;
			
		case 6:
			mK15Chart.setBackgroundColor(Color.GREEN);
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_K);
			break;
		case 7:
			mK30Chart.setBackgroundColor(Color.GREEN);
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_K);
			break;
		case 8:
			mK60Chart.setBackgroundColor(Color.GREEN);
			QuotationChartActivityGroup.setCurrentTabByTag(TAB_TAG_PEIDUI_K);
			break;
		default:
			break;
		}
		// The message's what is the selection number, e.g. 5 for the 5 selector; with no handler
		// registered nothing is sent.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(select);
		}
	}
	

	@Override
	public void requestChangeSelectHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public int getCurrentSelect() {
		return currentSelect;
	}

}

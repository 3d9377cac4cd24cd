/*
 * Hosts the quotation screens as tabs of an inner TabHost and offers static methods so other
 * screens can jump straight to one of them. onCreate stores this instance and its TabHost in
 * static fields. It then builds one Intent per screen and adds nine tabs keyed by the TAB_TAG_*
 * constants. setCurrentTabByTag first selects the quotation tab of MainActivity's outer TabHost,
 * then records the calling class and selects the inner tab. turnToFromClass later brings that
 * recorded caller back to the front. The static methods rely on onCreate having run, because
 * mTabHost is set there.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseTabActivity;

@SuppressWarnings("rawtypes")
public class QuotationActivityGroup extends BaseTabActivity {

	public static final String TAB_TAG = "tab_tag";
	public static final String TAB_TAG_PEIDUI_LIST = "peiduiList";
	public static final String TAB_TAG_RENGOU_LIST = "rengouList";
	public static final String TAB_TAG_PEIDUI_CHART = "peiduiChart";
	public static final String TAB_TAG_GUADAN_LIST = "guadanList";
	public static final String TAB_TAG_GUADAN_CHART = "guadanChart";
	public static final String TAB_TAG_DYPRICE_LIST = "dypriceList";
	public static final String TAB_TAG_YAOYUE_LIST = "yaoyueList";
	public static final String TAB_TAG_WEBINFO = "webinfo";
	public static final String TAB_TAG_QUOTATION_K = "quotationK";
	/**
	 * Set in onCreate to the most recently created group.
	 */
	public static QuotationActivityGroup instance;
	private static TabHost mTabHost;
	/**
	 * Screen to return to from a quotation tab. Every setCurrentTabByTag call overwrites it, and
	 * null makes turnToFromClass do nothing.
	 */
	public static Class FromClass;

	private Intent mQuotationListIntent;
	private Intent mQuotationViewIntent;
	private Intent mQuotationKChartIntent;
	private Intent mGuaDanIntent;
	private Intent mGuaDanChartIntent;
	private Intent mDypriceIntent;
	private Intent mRenGouIntent;
	private Intent mYaoYueIntent;
	private Intent mWebInfoIntent;

	public static void setCurrentTabByTag(String tag) {
		// Passing null clears any return target recorded by an earlier jump.
		setCurrentTabByTag(tag, null);
	}
	public static void setCurrentTabByTag(String tag,Class cls) {
		// The outer tab is selected before the inner one, so this group is the visible tab content
		// when its inner tab changes.
		MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_QUOTATION);
		FromClass = cls;
		mTabHost.setCurrentTabByTag(tag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quotation_group);

		instance = this;

		mTabHost = getTabHost();

		prepareIntent();

		assembleIntent();
	}
	
	public void turnToFromClass() {
		if (FromClass != null) {
			Intent intent = new Intent(this,FromClass);
			// REORDER_TO_FRONT brings an existing instance of the caller forward in the task
			// instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * This must run before assembleIntent, because the tab specs built there read these Intent
	 * fields.
	 */
	private void prepareIntent() {
		mQuotationListIntent = new Intent(this, QuotationListActivity.class);
		mQuotationViewIntent = new Intent(this, QuotationViewActivity.class);
		mGuaDanIntent = new Intent(this, GuaDanActivity.class);
		mGuaDanChartIntent = new Intent(this, GuaDanQuotationChartActivity.class);
		mDypriceIntent = new Intent(this, DypriceActivity.class);
		mRenGouIntent = new Intent(this, RenGouActivity.class);
		mYaoYueIntent = new Intent(this, YaoYueActivity.class);
		mWebInfoIntent = new Intent(this, WebInfoActivity.class);
		mQuotationKChartIntent = new Intent(this, QuotationKChartActivity.class);
	}

	/**
	 * The first tab added, the matching-list tab, is the one shown when the group opens. Every
	 * later tab reuses the same label and icon, so tabs are told apart only by their tags.
	 */
	private void assembleIntent() {
		mTabHost.addTab(buildTabSpec(TAB_TAG_PEIDUI_LIST,R.string.main_tab_text1, R.drawable.main_tab_icon1_n,mQuotationListIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_RENGOU_LIST,R.string.main_tab_text2,R.drawable.main_tab_icon2_n, mRenGouIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_PEIDUI_CHART,R.string.main_tab_text2,R.drawable.main_tab_icon2_n, mQuotationViewIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_GUADAN_LIST,R.string.main_tab_text2,R.drawable.main_tab_icon2_n, mGuaDanIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_GUADAN_CHART,R.string.main_tab_text2,R.drawable.main_tab_icon2_n, mGuaDanChartIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_DYPRICE_LIST,R.string.main_tab_text2,R.drawable.main_tab_icon2_n,mDypriceIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_YAOYUE_LIST,R.string.main_tab_text2,R.drawable.main_tab_icon2_n, mYaoYueIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_WEBINFO,R.string.main_tab_text2,R.drawable.main_tab_icon2_n, mWebInfoIntent));
		
		mTabHost.addTab(buildTabSpec(TAB_TAG_QUOTATION_K,R.string.main_tab_text2,R.drawable.main_tab_icon2_n, mQuotationKChartIntent));
		
	}

	@SuppressWarnings("deprecation")
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,Intent intent) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(intent);
	}

	
}

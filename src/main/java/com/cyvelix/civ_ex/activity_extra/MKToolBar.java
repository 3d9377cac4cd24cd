/*
 * Single shared toolbar of eight chart-period buttons. registerMKView finds the buttons in a given
 * view and routes their clicks here, and onClick maps a button to an index from 1 to 8.
 * changeSelect paints every button cyan and the chosen one green, then tells the listener when the
 * index changed. The index lives in the static instance, so a newly registered view is repainted
 * to the last choice.
 */
package com.cyvelix.civ_ex.activity_extra;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

import com.cyvelix.civ_ex.R;

public class MKToolBar implements OnClickListener{
	/**
	 * Created lazily by getInstance, with no locking.
	 */
	private static MKToolBar uniqueInstance = null;
	
	private View mMinuteChart;
	private View mKDayChart;
	private View mWeekChart;
	private View mKMoonChart;
	private View mK5Chart;
	private View mK15Chart;
	private View mK30Chart;
	private View mK60Chart;
	
	/**
	 * 0 means no button is chosen; clicks give 1 to 8.
	 */
	private int currentSelect = 0;
	
	private MKToolBarOnChangeListener mMKToolBarOnChangeListener;
	
	private MKToolBar() {
	}
	
	public static MKToolBar getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new MKToolBar();
		}
		
		return uniqueInstance;
	}
	
	public void registerMKView(View MKView) {
		mMinuteChart = MKView.findViewById(R.id.minute_chart);
		mKDayChart = MKView.findViewById(R.id.kday_chart);
		mWeekChart = MKView.findViewById(R.id.kweek_chart);
		mKMoonChart = MKView.findViewById(R.id.kmoon_chart);
		mK5Chart = MKView.findViewById(R.id.k5_chart);
		mK15Chart = MKView.findViewById(R.id.k15_chart);
		mK30Chart = MKView.findViewById(R.id.k30_chart);
		mK60Chart = MKView.findViewById(R.id.k60_chart);
		
		mMinuteChart.setOnClickListener(this);
		mKDayChart.setOnClickListener(this);
		mWeekChart.setOnClickListener(this);
		mKMoonChart.setOnClickListener(this);
		mK5Chart.setOnClickListener(this);
		mK15Chart.setOnClickListener(this);
		mK30Chart.setOnClickListener(this);
		mK60Chart.setOnClickListener(this);
		
		// Repaints the new buttons to the stored choice; since select equals currentSelect here,
		// the listener is not called.
		changeSelect(currentSelect);
	}

	public void onClick(View v) {
		// Stays -1 for a view that is none of the eight buttons, so that click is ignored.
		int select = -1;
		switch (v.getId()) {
		case R.id.minute_chart:
			select = 1;
			break;
		case R.id.kday_chart:
			select = 2;
			break;
		case R.id.kweek_chart:
			select = 3;
			break;
		case R.id.kmoon_chart:
			select = 4;
			break;
		case R.id.k5_chart:
			select = 5;
			break;
		case R.id.k15_chart:
			select = 6;
			break;
		case R.id.k30_chart:
			select = 7;
			break;
		case R.id.k60_chart:
			select = 8;
			break;
		}
		
		if (select != -1) {
			changeSelect(select);
		}
	}
	
	public void changeSelect(int select) {
		if (mMinuteChart == null || mKDayChart == null || mWeekChart == null 
				|| mKMoonChart == null || mK5Chart == null || mK15Chart == null 
				|| mK30Chart == null || mK60Chart == null) {
			// Nothing is painted or reported until registerMKView has found all eight buttons, so
			// calls made earlier are lost.
			return;
		}
		
		mMinuteChart.setBackgroundColor(Color.CYAN);
		mKDayChart.setBackgroundColor(Color.CYAN);
		mWeekChart.setBackgroundColor(Color.CYAN);
		mKMoonChart.setBackgroundColor(Color.CYAN);
		mK5Chart.setBackgroundColor(Color.CYAN);
		mK15Chart.setBackgroundColor(Color.CYAN);
		mK30Chart.setBackgroundColor(Color.CYAN);
		mK60Chart.setBackgroundColor(Color.CYAN);
		
		// A select outside 1 to 8, such as the initial 0, leaves every button cyan.
		switch (select) {
		case 1:
			mMinuteChart.setBackgroundColor(Color.GREEN);
			break;
		case 2:
			mKDayChart.setBackgroundColor(Color.GREEN);
			break;
		case 3:
			mWeekChart.setBackgroundColor(Color.GREEN);
			break;
		case 4:
			mKMoonChart.setBackgroundColor(Color.GREEN);
			break;
		case 5:
			mK5Chart.setBackgroundColor(Color.GREEN);
			break;
		case 6:
			mK15Chart.setBackgroundColor(Color.GREEN);
			break;
		case 7:
			mK30Chart.setBackgroundColor(Color.GREEN);
			break;
		case 8:
			mK60Chart.setBackgroundColor(Color.GREEN);
			break;
		}
		
		// The listener hears only real changes: clicking the button that is already green repaints
		// but fires nothing.
		if (select != currentSelect) {
			currentSelect = select;
			if (mMKToolBarOnChangeListener != null) {
				mMKToolBarOnChangeListener.onChangeSelect(currentSelect);
			}
		}
	}

	public void setMKToolBarOnChangeListener(MKToolBarOnChangeListener mMKToolBarOnChangeListener) {
		this.mMKToolBarOnChangeListener = mMKToolBarOnChangeListener;
	}
	
	public int getCurrentSelect() {
		return currentSelect;
	}

	public void setCurrentSelect(int currentSelect) {
		// Stored before changeSelect runs, so the change test there sees no difference and the
		// listener is never called from this setter.
		this.currentSelect = currentSelect;
		changeSelect(currentSelect);
	}

}

/*
 * Runs a screen with three tabs (income, output, search), each tab showing one panel through
 * changeSelectView. The income panel has a spinner filled from a string array resource and a
 * remit-date field. Clicking that field opens a DatePickerDialog that is seeded from and written
 * back to cal, and updateDate then prints cal into the field. The search panel holds a
 * horizontally scrollable list whose fixed and scrolling header widths are computed in onCreate.
 * HVScrollListHandler later toggles that header's arrow images as the list scrolls. The list is
 * filled with ten locally generated entries.
 */
package com.cyvelix.civ_ex.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.adapter.YSTransferAdapter;
import com.cyvelix.civ_ex.entity.YSTransferEntity;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YSTransferActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_middle_text;
	// tab
	private TextView income;
	private TextView output;
	private TextView search;
	// tab 点击隐藏显示
	private LinearLayout ll_income;
	private LinearLayout ll_output;
	private LinearLayout ll_search;

	// 到账登记 年月日 赋值
	private Calendar cal = Calendar.getInstance();
	/**
	 * Stores the picked date in cal before updateDate formats it, so the next picker opens on the
	 * last chosen date. Both DatePicker and Calendar count months from 0, so monthOfYear is passed
	 * through unchanged.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateDate();
		}
	};

	// 到账登记
	private Spinner income_register_way;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ystransfer);

		title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		income = (TextView) findViewById(R.id.income);
		output = (TextView) findViewById(R.id.output);
		search = (TextView) findViewById(R.id.search);

		// listView and mListView are looked up from the same id, search_list, so the adapter set
		// through listView is the one the scroll setup below works with.
		listView = (ListView) findViewById(R.id.search_list);
		ll_income = (LinearLayout) findViewById(R.id.ystransfer_income);
		ll_output = (LinearLayout) findViewById(R.id.ystransfer_output);
		ll_search = (LinearLayout) findViewById(R.id.ystransfer_search);
		// 到账登记

		income_register_way = (Spinner) findViewById(R.id.income_register_way);

		// ySList starts empty and is given to the adapter at setList; initData then adds to this
		// same list and calls notifyDataSetChanged.
		ySTransferAdapter = new YSTransferAdapter(this);
		ySList = new ArrayList<YSTransferEntity>();
		// 到账登记 --收款方式
		ArrayAdapter<CharSequence> income_register_typeAdapter = ArrayAdapter
				.createFromResource(this,
						R.array.ystransfer_income_register_way,
						android.R.layout.simple_spinner_item);

		title_middle_text.setText("银商转账");
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);

		income.setOnClickListener(this);
		output.setOnClickListener(this);
		search.setOnClickListener(this);

		ySTransferAdapter.setList(ySList);
		listView.setAdapter(ySTransferAdapter);
		income_register_typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		income_register_way.setAdapter(income_register_typeAdapter);

		findViewById(R.id.income_register_remitdate)
				.setOnClickListener(this);

		mListView = (HVScrollListView) findViewById(R.id.search_list);
		mListHead = (LinearLayout) findViewById(R.id.listHead);
		mHead = (LinearLayout) findViewById(R.id.head);

		// 获取屏幕分辨率
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();

		// 设置第一列固定宽度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// With size 0 and UNSPECIFIED, measure reports each header's natural width, unconstrained
		// by the screen.
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mListHead.measure(w, h);
		mHead.measure(w, h);
		// The scrolling part gets whatever the screen leaves after the fixed part, which is the
		// full header width minus the scrolling head's width. Example: screen 720, mListHead 900,
		// mHead 780 gives a fixed part of 120, so scrollHeadWidth is 600.
		int scrollHeadWidth = screenWidth
				- (mListHead.getMeasuredWidth() - mHead.getMeasuredWidth());
		mHead.setLayoutParams(new LinearLayout.LayoutParams(scrollHeadWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mListView.setListHead(mHead);
		mListView.setHandler(new HVScrollListHandler());
		// mHead still holds its natural measured width here. If that width fits in the space,
		// there is nothing to scroll and both arrows are disabled; otherwise only "next" is
		// enabled, because the list starts scrolled to the left.
		if (mHead.getMeasuredWidth() <= scrollHeadWidth) {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev))
					.setImageResource(R.drawable.list_prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext))
					.setImageResource(R.drawable.list_next_disable);
		} else {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev))
					.setImageResource(R.drawable.list_prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext))
					.setImageResource(R.drawable.list_next_able);
		}

		// 本地Debug测试数据
		initData();

		// The income tab is the one selected when the screen opens.
		changeSelectView(income, ll_income);

	}

	private void initData() {
		// Entry i gets type i, money 15i+9, time 3i+7 and state 4; for example, i = 2 gives money
		// 39 and time 13.
		for (int i = 0; i < 10; i++) {
			YSTransferEntity entity = new YSTransferEntity();
			entity.setType(i);
			entity.setMoney(i * 15 + 9);
			entity.setTime(i * 3 + 7);
			entity.setState(4);
			ySList.add(entity);
		}
		ySTransferAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			changeSelectView(search, ll_search);
			break;
		case R.id.income:
			changeSelectView(income, ll_income);
			break;
		case R.id.output:
			changeSelectView(output, ll_output);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.income_register_remitdate:
			// The picker opens on cal's current date, which is today until a date has been picked.
			new DatePickerDialog(YSTransferActivity.this, dateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH)).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Every tab is first reset to black text, the tab0 background and a GONE panel, so exactly one
	 * tab is highlighted afterwards. Callers must pass a tab together with its own panel.
	 */
	private void changeSelectView(TextView textView, View ll) {
		income.setTextColor(Color.BLACK);
		output.setTextColor(Color.BLACK);
		search.setTextColor(Color.BLACK);
		income.setBackgroundResource(R.drawable.layer_ys_tab0);
		output.setBackgroundResource(R.drawable.layer_ys_tab0);
		search.setBackgroundResource(R.drawable.layer_ys_tab0);
		ll_income.setVisibility(View.GONE);
		ll_output.setVisibility(View.GONE);
		ll_search.setVisibility(View.GONE);

		textView.setTextColor(Color.rgb(190, 40, 21));
		textView.setBackgroundResource(R.drawable.layer_ys_tab1);
		ll.setVisibility(View.VISIBLE);
	}

	// 到帐登记 赋值年月日
	private void updateDate() {
		// Formats the date as year-month-day with zero padding, for example 2024-03-05 for 5
		// March.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		TextView income_register_remitdate_tv = (TextView) findViewById(R.id.income_register_remitdate);
		income_register_remitdate_tv.setText(sdf.format(cal.getTime()));
	}

	// 横向滚动
	class HVScrollListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only messages with what == 1 change anything: arg1 values 1 or 4 disable "prev", and
			// values 3 or 4 disable "next", while any other value enables the arrow.
			if (msg.what == 1) {
				((ImageView) mListHead.findViewById(R.id.imageViewPrev))
						.setImageResource((msg.arg1 == 1 || msg.arg1 == 4) ? R.drawable.list_prev_disable
								: R.drawable.list_prev_able);
				((ImageView) mListHead.findViewById(R.id.imageViewNext))
						.setImageResource((msg.arg1 == 3 || msg.arg1 == 4) ? R.drawable.list_next_disable
								: R.drawable.list_next_able);
			}
		}
	}

	// tab 搜索 列表显示
	private ListView listView;
	private HVScrollListView mListView;
	private LinearLayout mListHead;
	private LinearLayout mHead;
	private List<YSTransferEntity> ySList;
	private YSTransferAdapter ySTransferAdapter;
}

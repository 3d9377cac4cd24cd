/*
 * Shows one pending order's name and code above a candlestick chart with moving-average lines, and
 * steps through the order list shared with GuaDanActivity. onCreate wires the views, takes
 * GuaDanActivity's static list and registers a handler with the parent toolbar. It then fills ohlc
 * with a fixed series and configures the chart with four price averages and two volume averages
 * computed from that series. The selected order is GuaDanActivity.currentGuaDanIndex, a static
 * field that both activities share. The prev/next buttons move that index, and reSetQuotationChart
 * redraws the label and button images from it, also on every resume; the chart data does not
 * change with the selection.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.IMKToolBar;
import com.cyvelix.civ_ex.androidcharts.entity.LineEntity;
import com.cyvelix.civ_ex.androidcharts.entity.OHLCEntity;
import com.cyvelix.civ_ex.chart.MACandleStickChart;
import com.cyvelix.civ_ex.entity.GuadanBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂单K线图
 */
public class GuaDanKChartActivity extends ReceiveActivity implements View.OnClickListener {


	private TextView mNameCode;
	
	/**
	 * Holds the same list object as GuaDanActivity.mGuaDanList, not a copy, so every bounds check
	 * here uses that list's current size.
	 */
	private List<GuadanBean> mGuadanBeanList;
	
	/**
	 * Set only by reSetQuotationChart, and only when the shared index is inside the list.
	 */
	private GuadanBean mCurrentGuadanBean;
	
	private ImageButton ib_prev, ib_next;
	
	/**
	 * Given to the parent toolbar in onCreate; handleMessage is empty, so any message it receives
	 * does nothing.
	 */
	private Handler mkToolBarHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	
	/**
	 * ohlc must be filled by initOHLC before initMACandleStickChart runs, because the MA helpers
	 * iterate it and the chart takes it as candle data.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which Android requires for
		// window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guadan_k_chart);
		
		mNameCode = (TextView) findViewById(R.id.name_code);
		ib_prev = (ImageButton) findViewById(R.id.ib_prev);
		ib_next = (ImageButton) findViewById(R.id.ib_next);
		
		TextView tv_back = (TextView) findViewById(R.id.title_back);
		// The following line casts getParent() to IMKToolBar, so this activity only works when
		// hosted inside a parent that implements it.
		mGuadanBeanList = GuaDanActivity.mGuaDanList;
		((IMKToolBar) getParent()).requestChangeSelectHandler(mkToolBarHandler);
		TextView tv_title = (TextView) findViewById(R.id.title_middle_text);
		tv_title.setText("挂单K线图");
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		tv_back.setOnClickListener(this);
		
		ib_prev.setOnClickListener(this);
		ib_next.setOnClickListener(this);

		// 初始化绘图数据
		initOHLC();

		// 初始化有均线 K线图
		initMACandleStickChart();
	}
	
	/**
	 * Re-reads the shared static index each time the screen returns to the front, so the label and
	 * button images match the index that is current then.
	 */
	@Override
	protected void onResume() {
		reSetQuotationChart();
		super.onResume();
	}
	
	private MACandleStickChart macandlestickchart;

	private List<OHLCEntity> ohlc;

	/**
	 * Messages delivered through ReceiveActivity are ignored here.
	 */
	@Override
	public void handlerMessage(Object msg) {
		
	}

	/**
	 * Price averages go on the default coordinate and the two volume averages on coordinate 1.
	 * Each line's data is shorter than ohlc by day - 1 points. Axis colours, grid counts and the
	 * price range are set as fixed values, not derived from the data.
	 */
	private void initMACandleStickChart() {
		macandlestickchart = (MACandleStickChart) findViewById(R.id.macandlestickchart);

		List<LineEntity> lines = new ArrayList<LineEntity>();
		
		LineEntity MA5 = new LineEntity();
		MA5.setTitle("M5");
		MA5.setLineColor(Color.WHITE);
		MA5.setLineData(this.initCandleMA(5));
		lines.add(MA5);

		LineEntity MA10 = new LineEntity();
		MA10.setTitle("M10");
		MA10.setLineColor(Color.YELLOW);
		MA10.setLineData(this.initCandleMA(10));
		lines.add(MA10);

		LineEntity MA20 = new LineEntity();
		MA20.setTitle("M20");
		MA20.setLineColor(Color.rgb(255, 0, 255));
		MA20.setLineData(this.initCandleMA(20));
		lines.add(MA20);

		LineEntity MA30 = new LineEntity();
		MA30.setTitle("M30");
		MA30.setLineColor(Color.GREEN);
		MA30.setLineData(this.initCandleMA(30));
		lines.add(MA30);

		// volume ma
		LineEntity VMA5 = new LineEntity();
		VMA5.setTitle("M5");
		VMA5.setLineColor(Color.rgb(255, 0, 255));
		VMA5.setCoordinate(1); // add to second coordinate
		VMA5.setLineData(this.initVolumeMA(5));
		lines.add(VMA5);

		LineEntity VMA10 = new LineEntity();
		VMA10.setTitle("M10");
		VMA10.setLineColor(Color.YELLOW);
		VMA10.setCoordinate(1); // add to second coordinate
		VMA10.setLineData(this.initVolumeMA(10));
		lines.add(VMA10);

		macandlestickchart.setAxisFirstColor(Color.LTGRAY);
		macandlestickchart.setAxisSecondColor(Color.LTGRAY);
		macandlestickchart.setLatitudeColor(Color.GRAY);
		macandlestickchart.setLongitudeColor(Color.GRAY);
		macandlestickchart.setBorderColor(Color.LTGRAY);
		macandlestickchart.setLongitudeFontColor(Color.WHITE);
		macandlestickchart.setLatitudeFontColor(Color.WHITE);

		macandlestickchart.setAxisMarginRight(1f);
		
		// At most 52 candles are drawn at once, while initOHLC supplies 82 entries.
		macandlestickchart.setMaxCandleSticksNum(52);
		macandlestickchart.setLatitudeNum(4);

		// A fixed 200 to 1000 range; the sample closes lie between about 223 and 273, so the
		// candles fill only the lower part of the price area.
		macandlestickchart.setMaxPrice(1000f);
		macandlestickchart.setMinPrice(200f);

		macandlestickchart.setDisplayAxisXTitle(true);
		macandlestickchart.setDisplayAxisYTitle(true);
		macandlestickchart.setDisplayLatitude(true);
		macandlestickchart.setDisplayLongitude(true);

		macandlestickchart.setBackgroudColor(Color.BLACK);

		macandlestickchart.setLineData(lines);
		macandlestickchart.setOHLCData(ohlc);
	}

	/**
	 * Keeps a running sum over a window of day closes. No point is added until day closes have
	 * been summed, then one per further candle, giving ohlc.size() - day + 1 values. It returns
	 * null for day below 2 and an empty list when there are fewer than day candles. Example, day
	 * 5: the first closes are 271, 273, 266, 267 and 266, with sum 1343, giving 268.6. The next
	 * close, 267, replaces 271, so the sum is 1339, giving 267.8.
	 */
	private List<Float> initCandleMA(int day) {
		List<Float> data = null;
		if(day < 2) {
			data = null;
		} else {
			data = new ArrayList<Float>();
			float ma = 0;
			for(int i = 0; i < ohlc.size(); i++) {
				float price = (float) ohlc.get(i).getClose();
				if(i < day) {
					ma += price;
					if(i == day - 1) {
						data.add(ma/day);
					}
				} else {
					// Drops the close that has just left the window, so each step costs one add
					// and one subtract instead of re-summing day values.
					ma = ma + price - (float) ohlc.get(i-day).getClose();
					data.add(ma/day);
				}
			}
		}
		return data;
	}

	/**
	 * Same sliding window as initCandleMA but over volumes. The sum is an int, and it is cast to
	 * float before dividing so fractions survive. For example, a sum of 41 over 5 gives 8.2, not
	 * 8. With the sample data the first five volumes are all 8, so the first point is 8.0.
	 */
	private List<Float> initVolumeMA(int day) {
		List<Float> data = null;
		if(day < 2) {
			data = null;
		} else {
			data = new ArrayList<Float>();
			int ma = 0;
			for(int i = 0; i < ohlc.size(); i ++) {
				int volume = ohlc.get(i).getVolume();
				if(i < day) {
					ma += volume;
					if(i == day - 1) {
						data.add((float) ma / day);
					}
				} else {
					ma = ma + volume - ohlc.get(i-day).getVolume();
					data.add((float) ma / day);
				}
			}
		}
		return data;
	}

	/**
	 * The entries are written in descending order of the fifth constructor argument, newest first.
	 * The final loop reverses them so ohlc runs oldest to newest, the order the trailing averages
	 * are computed in. ohlc is replaced rather than appended to, so calling this again does not
	 * duplicate candles.
	 */
	private void initOHLC() {
		List<OHLCEntity> ohlcTmp = new ArrayList<OHLCEntity>();
		ohlc = new ArrayList<OHLCEntity>();
		ohlcTmp.add(new OHLCEntity(246, 248, 235, 235, 20110825, 1));
		ohlcTmp.add(new OHLCEntity(240, 242, 236, 242, 20110824, 1));
		ohlcTmp.add(new OHLCEntity(236, 240, 235, 240, 20110823, 1));
		ohlcTmp.add(new OHLCEntity(232, 236, 231, 236, 20110822, 5));
		ohlcTmp.add(new OHLCEntity(240, 240, 235, 235, 20110819, 5));
		ohlcTmp.add(new OHLCEntity(240, 241, 239, 240, 20110818, 5));
		ohlcTmp.add(new OHLCEntity(242, 243, 240, 240, 20110817, 5));
		ohlcTmp.add(new OHLCEntity(239, 242, 238, 242, 20110816, 12));
		ohlcTmp.add(new OHLCEntity(239, 240, 238, 239, 20110815, 12));
		ohlcTmp.add(new OHLCEntity(230, 238, 230, 238, 20110812, 12));
		ohlcTmp.add(new OHLCEntity(236, 237, 234, 234, 20110811, 8));
		ohlcTmp.add(new OHLCEntity(226, 233, 223, 232, 20110810, 8));
		ohlcTmp.add(new OHLCEntity(239, 241, 229, 232, 20110809, 8));
		ohlcTmp.add(new OHLCEntity(242, 244, 240, 242, 20110808, 8));
		ohlcTmp.add(new OHLCEntity(248, 249, 247, 248, 20110805, 4));
		ohlcTmp.add(new OHLCEntity(245, 248, 245, 247, 20110804, 4));
		ohlcTmp.add(new OHLCEntity(249, 249, 245, 247, 20110803, 4));
		ohlcTmp.add(new OHLCEntity(249, 251, 248, 250, 20110802, 4));
		ohlcTmp.add(new OHLCEntity(250, 252, 248, 250, 20110801, 4));
		ohlcTmp.add(new OHLCEntity(250, 251, 248, 250, 20110729, 6));
		ohlcTmp.add(new OHLCEntity(249, 252, 248, 252, 20110728, 6));
		ohlcTmp.add(new OHLCEntity(248, 250, 247, 250, 20110727, 6));
		ohlcTmp.add(new OHLCEntity(256, 256, 248, 248, 20110726, 6));
		ohlcTmp.add(new OHLCEntity(257, 258, 256, 257, 20110725, 6));
		ohlcTmp.add(new OHLCEntity(259, 260, 256, 256, 20110722, 10));
		ohlcTmp.add(new OHLCEntity(261, 261, 257, 259, 20110721, 10));
		ohlcTmp.add(new OHLCEntity(260, 260, 259, 259, 20110720, 10));
		ohlcTmp.add(new OHLCEntity(262, 262, 260, 261, 20110719, 10));
		ohlcTmp.add(new OHLCEntity(260, 262, 259, 262, 20110718, 10));
		ohlcTmp.add(new OHLCEntity(259, 261, 258, 261, 20110715, 9));
		ohlcTmp.add(new OHLCEntity(255, 259, 255, 259, 20110714, 9));
		ohlcTmp.add(new OHLCEntity(258, 258, 255, 255, 20110713, 9));
		ohlcTmp.add(new OHLCEntity(258, 260, 258, 260, 20110712, 9));
		ohlcTmp.add(new OHLCEntity(259, 260, 258, 259, 20110711, 9));
		ohlcTmp.add(new OHLCEntity(261, 262, 259, 259, 20110708, 9));
		ohlcTmp.add(new OHLCEntity(261, 261, 258, 261, 20110707, 3));
		ohlcTmp.add(new OHLCEntity(261, 261, 259, 261, 20110706, 3));
		ohlcTmp.add(new OHLCEntity(257, 261, 257, 261, 20110705, 3));
		ohlcTmp.add(new OHLCEntity(256, 257, 255, 255, 20110704, 3));
		ohlcTmp.add(new OHLCEntity(253, 257, 253, 256, 20110701, 3));
		ohlcTmp.add(new OHLCEntity(255, 255, 252, 252, 20110630, 3));
		ohlcTmp.add(new OHLCEntity(256, 256, 253, 255, 20110629, 3));
		ohlcTmp.add(new OHLCEntity(254, 256, 254, 255, 20110628, 3));
		ohlcTmp.add(new OHLCEntity(247, 256, 247, 254, 20110627, 1));
		ohlcTmp.add(new OHLCEntity(244, 249, 243, 248, 20110624, 1));
		ohlcTmp.add(new OHLCEntity(244, 245, 243, 244, 20110623, 1));
		ohlcTmp.add(new OHLCEntity(242, 244, 241, 244, 20110622, 7));
		ohlcTmp.add(new OHLCEntity(243, 243, 241, 242, 20110621, 7));
		ohlcTmp.add(new OHLCEntity(246, 247, 244, 244, 20110620, 7));
		ohlcTmp.add(new OHLCEntity(248, 249, 246, 246, 20110617, 7));
		ohlcTmp.add(new OHLCEntity(251, 253, 250, 250, 20110616, 7));
		ohlcTmp.add(new OHLCEntity(249, 253, 249, 253, 20110615, 7));
		ohlcTmp.add(new OHLCEntity(248, 250, 246, 250, 20110614, 7));
		ohlcTmp.add(new OHLCEntity(249, 250, 247, 250, 20110613, 10));
		ohlcTmp.add(new OHLCEntity(254, 254, 250, 250, 20110610, 10));
		ohlcTmp.add(new OHLCEntity(254, 255, 251, 255, 20110609, 10));
		ohlcTmp.add(new OHLCEntity(252, 254, 251, 254, 20110608, 10));
		ohlcTmp.add(new OHLCEntity(250, 253, 250, 252, 20110607, 10));
		ohlcTmp.add(new OHLCEntity(251, 252, 247, 250, 20110603, 10));
		ohlcTmp.add(new OHLCEntity(253, 254, 252, 254, 20110602, 10));
		ohlcTmp.add(new OHLCEntity(250, 254, 250, 254, 20110601, 10));
		ohlcTmp.add(new OHLCEntity(250, 252, 248, 250, 20110531, 5));
		ohlcTmp.add(new OHLCEntity(253, 254, 250, 251, 20110530, 5));
		ohlcTmp.add(new OHLCEntity(255, 256, 253, 253, 20110527, 5));
		ohlcTmp.add(new OHLCEntity(256, 257, 253, 254, 20110526, 5));
		ohlcTmp.add(new OHLCEntity(256, 257, 254, 256, 20110525, 5));
		ohlcTmp.add(new OHLCEntity(265, 265, 257, 257, 20110524, 5));
		ohlcTmp.add(new OHLCEntity(265, 266, 265, 265, 20110523, 5));
		ohlcTmp.add(new OHLCEntity(267, 268, 265, 266, 20110520, 5));
		ohlcTmp.add(new OHLCEntity(264, 267, 264, 267, 20110519, 5));
		ohlcTmp.add(new OHLCEntity(264, 266, 262, 265, 20110518, 5));
		ohlcTmp.add(new OHLCEntity(266, 267, 264, 264, 20110517, 5));
		ohlcTmp.add(new OHLCEntity(264, 267, 263, 267, 20110516, 5));
		ohlcTmp.add(new OHLCEntity(266, 267, 264, 264, 20110513, 5));
		ohlcTmp.add(new OHLCEntity(269, 269, 266, 268, 20110512, 8));
		ohlcTmp.add(new OHLCEntity(267, 269, 266, 269, 20110511, 8));
		ohlcTmp.add(new OHLCEntity(266, 268, 266, 267, 20110510, 8));
		ohlcTmp.add(new OHLCEntity(264, 268, 263, 266, 20110509, 8));
		ohlcTmp.add(new OHLCEntity(265, 268, 265, 267, 20110506, 8));
		ohlcTmp.add(new OHLCEntity(271, 271, 266, 266, 20110505, 8));
		ohlcTmp.add(new OHLCEntity(271, 273, 269, 273, 20110504, 8));
		ohlcTmp.add(new OHLCEntity(268, 271, 267, 271, 20110503, 8));
		// reverse
		int size = ohlcTmp.size();
		// Walks i from size down to 1 and reads index i - 1. With 82 entries it copies element 81
		// first and element 0 last.
		for(int i = size; i > 0; i--) {
			ohlc.add(ohlcTmp.get(i-1));
		}
	}


	/**
	 * Each arrow button changes the shared index first and then checks it. If the index passes an
	 * end, it is put back and the handler returns without redrawing. For example, with 3 orders at
	 * index 2, next moves it to 3, it is reset to 2, and nothing is redrawn.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_prev:
			GuaDanActivity.currentGuaDanIndex--;
			if (GuaDanActivity.currentGuaDanIndex < 0) {
				GuaDanActivity.currentGuaDanIndex = 0;
				return;
			}
			
			// Redraws only when the list has entries; reSetQuotationChart checks the range again
			// itself.
			if (mGuadanBeanList.size() > 0) {
				
				reSetQuotationChart();
			}
			break;

		case R.id.ib_next:
			GuaDanActivity.currentGuaDanIndex++;
			if (GuaDanActivity.currentGuaDanIndex >= mGuadanBeanList.size()) {
				GuaDanActivity.currentGuaDanIndex = mGuadanBeanList.size() - 1;
				return;
			}
			
			if (mGuadanBeanList.size() > 0) {
				reSetQuotationChart();
			}
			break;

		// With no recorded source class, the group switches to the order-list tab. Otherwise it
		// restarts the source activity with FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an
		// existing instance of it to the front instead of stacking a new one.
		case R.id.title_back:
			if (QuotationActivityGroup.FromClass == null) {
				QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_LIST);
			} else {
				Intent intent = new Intent(this, QuotationActivityGroup.FromClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Does nothing when the index is outside the list. Otherwise the prev image is disabled at
	 * index 0, and the next image is disabled at the last index. With 3 orders, index 0 disables
	 * only prev and index 2 disables only next; with one order both are disabled. The label shows
	 * the name, then the code on the next line. Only images change; clicks are still accepted and
	 * are limited in onClick.
	 */
	private void reSetQuotationChart() {
		if (GuaDanActivity.currentGuaDanIndex >= 0
				&& GuaDanActivity.currentGuaDanIndex < mGuadanBeanList.size()) {
			mCurrentGuadanBean = mGuadanBeanList
					.get(GuaDanActivity.currentGuaDanIndex);

			if (GuaDanActivity.currentGuaDanIndex <= 0) {
				ib_prev.setImageResource(R.drawable.prev_disable);
			} else {
				ib_prev.setImageResource(R.drawable.prev_able);
			}

			if (GuaDanActivity.currentGuaDanIndex >= mGuadanBeanList.size() - 1) {
				ib_next.setImageResource(R.drawable.next_disable);
			} else {
				ib_next.setImageResource(R.drawable.next_able);
			}

			mNameCode.setText(mCurrentGuadanBean.getName() + "\n" + mCurrentGuadanBean.getCode());
		}
	}
}

/*
 * Shows the intraday minute chart and quote figures for one pending-order product picked from
 * GuaDanActivity's shared list and index. reSetGuadanQuotationChart loads cached points from
 * DBManager and sends a request tagged with a fresh sequence number. handlerMessage accepts only
 * the reply with the current number, rebuilds the minute series in calculatePVData, then saves it
 * and redraws. A Timer posts to dataRefreshHandler every five seconds; it asks for newer data only
 * while the activity is resumed. The prev/next buttons move the shared index and reset the chart,
 * and the toolbar listener switches to the K-chart tab.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.MKToolBar;
import com.cyvelix.civ_ex.activity_extra.MKToolBarOnChangeListener;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.chart.QuotationChart;
import com.cyvelix.civ_ex.chart.QuotationChart.PriceVolumeData;
import com.cyvelix.civ_ex.chart.QuotationChart.QuotationParameter;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.GuadanBean;
import com.cyvelix.civ_ex.protocol.BusinessCode;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;
import com.cyvelix.civ_ex.widget.QuotationView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class GuaDanQuotationChartActivity extends ReceiveActivity implements
		View.OnClickListener {

	private QuotationView mQuotationView;
	private LinearLayout mChartPointValue; // 显示值
	private ImageButton ib_prev;
	private ImageButton ib_next;
	private View mkToolBarView; // MKToolBar对应的View
	private TextView mNameCode;

	private List<QuotationChart.PriceVolumeData> mPriceVolumeDataList = new ArrayList<PriceVolumeData>();
	/**
	 * Time of the last raw sample in the latest reply, kept before minute rounding;
	 * requestGuaDanChartData never asks from an earlier time than this.
	 */
	private int mPriceVolumeLastTime = 0; // 接收分时的最后一个时间，服务器发送的
	/**
	 * Filled from the first element of each chart reply; calculatePVData pads flat points up to
	 * this time.
	 */
	private int mServiceTime = 0; // 服务器当前时间
	private QuotationChart.QuotationParameter mQuotationParameter;

	private ProgressDialog progressDialog; // 等待框
	private TimeoutTimer timeoutTimer;
	private MKToolBar mkToolBar; // 用于微代、挂单两者之间切换标签
	/**
	 * This is the same list object as GuaDanActivity.mGuaDanList, not a copy, so changes made
	 * there show up here.
	 */
	private List<GuadanBean> mGuadanBeanList;
	private GuadanBean mCurrentGuadanBean;
	private Timer mRefreshTimer; // 定时器 刷新数据
	/**
	 * Set to -1 on reset, cancel and timeout so that a reply to the earlier request no longer
	 * matches.
	 */
	private int mSequence = -1; // 请求分时唯一标识号
	private boolean whetherAllowTheRequest;// 是否允许请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题区
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guadan_quotation_chart);

		mQuotationView = (QuotationView) findViewById(R.id.quotationView);
		mChartPointValue = (LinearLayout) findViewById(R.id.chart_point_value);
		ib_prev = (ImageButton) findViewById(R.id.ib_prev);
		ib_next = (ImageButton) findViewById(R.id.ib_next);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE); // 隐藏刷新按钮
		mkToolBarView = findViewById(R.id.mk_toolbar);

		mQuotationView.setChartPointValue(mChartPointValue);

		ib_prev.setOnClickListener(this);
		ib_next.setOnClickListener(this);

		((TextView) findViewById(R.id.title_middle_text)).setText("挂单分时行情");
		TextView titleBack = (TextView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		mNameCode = (TextView) findViewById(R.id.name_code);

		mQuotationParameter = new QuotationParameter();

		// The toolbar is registered in onResume, not here, so it is bound again each time this
		// activity returns to the front.
		mkToolBar = MKToolBar.getInstance();

		mGuadanBeanList = GuaDanActivity.mGuaDanList; // -------传递数据
		// Restores the session open and close times saved by the last chart reply, so inWorkTime
		// works before the server answers.
		Json_SP_Helper.getWorkTimeSharedPre(this, "guadan_chart",
				mQuotationParameter);
		mQuotationView.setPriceVolumeDataList(mPriceVolumeDataList);

		mRefreshTimer = new Timer();
		// The first tick comes five seconds after creation and then every five seconds; onDestroy
		// cancels the timer.
		mRefreshTimer.schedule(timerRefreshTask, 5000, 5000);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Allowing requests before the reset lets the periodic handler resume at once; the reset
		// itself asks for the full day (market 1).
		whetherAllowTheRequest = true;
		reSetGuadanQuotationChart(true);

		mkToolBar.setCurrentSelect(1);
		mkToolBar.registerMKView(mkToolBarView);
		mkToolBar.setMKToolBarOnChangeListener(new MKToolBarOnChangeListenerRealize());
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The timer keeps firing while paused, but dataRefreshHandler returns early on this flag.
		whetherAllowTheRequest = false;

	}

	@Override
	protected void onDestroy() {
		mRefreshTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void handlerMessage(Object obj) {
		try {
			ByteBuffer packet = ByteBuffer.wrap((byte[]) obj);
			int sequence = PacketHandler.getSequence(packet);

			// Replies to superseded, cancelled or timed-out requests are dropped here, and they
			// also leave the progress dialog and timeout alone.
			if (sequence != this.mSequence) {
				return;
			}

			int responseCode = PacketHandler.getBusinessCode(packet);
			byte[] body = PacketHandler.unpackBody(packet);

			if (body != null) {
				String text = new String(body, "utf-8");
				switch (responseCode) {
					case BusinessCode.BUSI_CODE_HQ_GUADAN_CHART_DATA:
						// Reply layout as read below: [serverTime, [open1, close1, open2, close2],
						// [[time, price, volume, amount], ...]].
						JSONArray array = new JSONArray(text);
						mServiceTime = array.getInt(0);
						JSONArray workTimeArray = array.getJSONArray(1);
						mQuotationParameter.openTime1 = workTimeArray.getInt(0);
						mQuotationParameter.closeTime1 = workTimeArray
								.getInt(1);
						mQuotationParameter.openTime2 = workTimeArray.getInt(2);
						mQuotationParameter.closeTime2 = workTimeArray
								.getInt(3);

						Json_SP_Helper.saveWorkTimeSharedPre(this,
								"guadan_chart", mQuotationParameter);

						// 计算时间以调整
						mPriceVolumeDataList = calculatePVData(array
								.getJSONArray(2));
						mQuotationView
								.setPriceVolumeDataList(mPriceVolumeDataList);
						mQuotationView.invalidate();

						// Stored under the same "2" argument that reSetGuadanQuotationChart reads
						// back, so the next reset starts from this series.
						DBManager.saveQuotationChart(this,
								mCurrentGuadanBean.getCode(),
								mPriceVolumeDataList, "2");

						break;
					case BusinessCode.BUSI_CODE_HQ_GUADAN_CHART_REPORT:
						// Only the first parsed object is used to update the current bean's quote
						// fields.
						Map<String, String> dataMap = Json_SP_Helper
								.parseJson(text).get(0);
						mCurrentGuadanBean.updateWithJsonKeysMap(dataMap);
						updateReportView();

						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both success and a caught exception, so a bad reply still closes the dialog
		// and stops the timeout.
		if (progressDialog != null)
			progressDialog.dismiss();
		if (timeoutTimer != null)
			timeoutTimer.cancel();
	}

	/* 定时刷新任务 */
	private TimerTask timerRefreshTask = new TimerTask() {
		public void run() {
			// sendMessage posts to the main thread, where the handler was made, so the handler
			// below runs there and not on the Timer thread.
			dataRefreshHandler.sendMessage(dataRefreshHandler
					.obtainMessage(1));
		}
	};

	/* 刷新Handler：5s运行一次 */
	private Handler dataRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!whetherAllowTheRequest) {
				return;
			}

			// A zero second close time means a single session, so the day ends at the first close
			// time.
			int closeTime = 0;
			if (mQuotationParameter.closeTime2 == 0) {
				closeTime = mQuotationParameter.closeTime1;
			} else {
				closeTime = mQuotationParameter.closeTime2;
			}

			int time = 0;
			if (mPriceVolumeDataList.size() > 0)
				time = mPriceVolumeDataList
						.get(mPriceVolumeDataList.size() - 1).time;
			// Worked case: closeTime 54000 and last point 53880 give time 53940, and time + 60
			// equals 54000. If mServiceTime is then above 54060, both tests fail and no request is
			// sent. In any other case a request goes out.
			time += 60;
			if ((closeTime / 60 * 60 != time + 60)
					|| (mServiceTime <= (closeTime + 60))) {
				// Whole days since the epoch times 86400 gives midnight UTC in seconds, then 28800
				// seconds (eight hours) are subtracted.
				long dayStart = System.currentTimeMillis() / 86400000 * 86400 - 28800;
				// A market flag of 1 asks the server to resend the whole day instead of only the
				// data after the last point.
				int market = (mQuotationParameter.openTime1 < dayStart) ? 1
						: 0; // 是否重新请求一天
				requestGuaDanChartData(market, false, false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_prev:
				GuaDanActivity.currentGuaDanIndex--;
				// At the first item the index stays 0, but the chart is still reset and reloaded.
				if (GuaDanActivity.currentGuaDanIndex < 0) {
					GuaDanActivity.currentGuaDanIndex = 0;
				}

				if (mGuadanBeanList.size() > 0) {
					mCurrentGuadanBean = mGuadanBeanList
							.get(GuaDanActivity.currentGuaDanIndex);
					reSetGuadanQuotationChart(false);

				}

				break;
			case R.id.ib_next:
				GuaDanActivity.currentGuaDanIndex++;
				// With an empty list this sets the index to -1; the size check below then skips
				// the reset.
				if (GuaDanActivity.currentGuaDanIndex >= mGuadanBeanList.size()) {
					GuaDanActivity.currentGuaDanIndex = mGuadanBeanList.size() - 1;
				}

				if (mGuadanBeanList.size() > 0) {
					mCurrentGuadanBean = mGuadanBeanList
							.get(GuaDanActivity.currentGuaDanIndex);
					reSetGuadanQuotationChart(false);

				}

				break;
			case R.id.title_back:
				// Goes back to the screen recorded in FromClass, or to the pending-order list tab
				// when none is recorded.
				Class<?> fromClass = QuotationActivityGroup.FromClass;
				if (fromClass == null) {
					QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_LIST);
				} else {
					QuotationActivityGroup.instance.turnToFromClass();
				}

				break;
		}
	}

	private void requestGuaDanChartData(int market, boolean showProgress,
			boolean showSpecialTimeRange) {
		if (CIV_EXApplication.connServiceState.get() && mCurrentGuadanBean != null) {
			// 获取分时数据
			int time = 0;
			// The request's since time is the later of the last chart point and the last raw
			// sample time, so data already held is not asked for again.
			if (mPriceVolumeDataList.size() > 0) {
				time = mPriceVolumeDataList.get(
						mPriceVolumeDataList.size() - 1).time;
				if (time < mPriceVolumeLastTime) {
					time = mPriceVolumeLastTime;
				}
			}

			// After a reset this is 0, because reSetGuadanQuotationChart zeroes the turnover
			// before calling here.
			int volume = mCurrentGuadanBean.getTurnover();
			// Each request gets a new number, which makes any reply still in flight for an older
			// request stale.
			mSequence = PacketSequence.next();
			CivexApi.getGuaDanChartAll(mSequence,
					CIV_EXApplication.SESSIONID, showProgress,
					mCurrentGuadanBean.getCode(), market, volume,
					mCurrentGuadanBean.getNewprice(), time);

			if (showProgress) {
				// The dialog needs the top activity: MainActivity above QuotationActivityGroup, or
				// GuadanChartActivityGroup itself when that group is the top one.
				progressDialog = ProgressDialog.show(getParent().getParent() != null ? getParent().getParent() : getParent(),
						"", "正在加载...", true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Clearing the sequence makes handlerMessage ignore the reply when
								// it arrives after the user cancels.
								mSequence = -1;
								if (timeoutTimer != null)
									timeoutTimer.cancel();
							}
						});

				timeoutTimer = new TimeoutTimer() {
					@Override
					public void timerOutFunction() {
						// Same as on cancel: the late reply is ignored once the timeout has fired.
						mSequence = -1;
						Toast.makeText(GuaDanQuotationChartActivity.this,
								"请求超时！", 2000).show();
						progressDialog.dismiss();
					}
				};
				timeoutTimer.start();
			}

		}
	}

	private void updateReportView() {
		if (mCurrentGuadanBean != null) {
			try {
				mQuotationParameter.yesterdayPrice = mCurrentGuadanBean
						.getYesterdayPrice();
				// A zero maximum or minimum falls back to yesterday's price, so the chart's price
				// range never starts at zero.
				mQuotationParameter.highPrice = (mCurrentGuadanBean
						.getMaxprice() == 0) ? mQuotationParameter.yesterdayPrice
						: mCurrentGuadanBean.getMaxprice();
				mQuotationParameter.lowPrice = (mCurrentGuadanBean.getMinprice() == 0) ? mQuotationParameter.yesterdayPrice
						: mCurrentGuadanBean.getMinprice();

				TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
				TextView tvAverage = (TextView) findViewById(R.id.tv_average);
				TextView tvMaxprice = (TextView) findViewById(R.id.tv_maxprice);
				TextView tvMinprice = (TextView) findViewById(R.id.tv_minprice);
				TextView tvNewprice = (TextView) findViewById(R.id.tv_newprice);
				TextView tvNownum = (TextView) findViewById(R.id.tv_nownum);
				TextView tvTurnover = (TextView) findViewById(R.id.tv_turnover);
				TextView tvUpdownprice = (TextView) findViewById(R.id.tv_updownprice);

				tvAmount.setText(String.format("%.2f",
						mCurrentGuadanBean.getAmount()));
				// Average is amount divided by turnover, 0 when turnover is zero; for example 1000
				// / 40 shows "25.00".
				tvAverage
						.setText(String.format(
								"%.2f",
								(mCurrentGuadanBean.getTurnover() != 0) ? mCurrentGuadanBean
										.getAmount()
										/ mCurrentGuadanBean.getTurnover()
										: 0f));
				tvMaxprice.setText(String.format("%.2f",
						mCurrentGuadanBean.getMaxprice()));
				tvMinprice.setText(String.format("%.2f",
						mCurrentGuadanBean.getMinprice()));
				tvNewprice.setText(String.format("%.2f",
						mCurrentGuadanBean.getNewprice()));
				tvNownum.setText(String.valueOf(mCurrentGuadanBean.getNownum()));
				tvTurnover.setText(String.valueOf(mCurrentGuadanBean
						.getTurnover()));
				tvUpdownprice.setText(String.format("%.2f",
						mCurrentGuadanBean.getUpdown()));

				tvNewprice
						.setTextColor(mCurrentGuadanBean.getNewpriceColor());
				tvMaxprice.setTextColor(mCurrentGuadanBean.getMaxpriceColor());
				tvMinprice.setTextColor(mCurrentGuadanBean.getMinpriceColor());
				tvAverage
						.setTextColor(mCurrentGuadanBean.getAveragepriceColor());
				tvUpdownprice
						.setTextColor(mCurrentGuadanBean.getUpdownColor());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 设置挂单报价分时界面
	 * 
	 * @param requestWorktime
	 *            是否重新请求工作时间
	 */
	private void reSetGuadanQuotationChart(boolean requestWorktime) {
		// An index outside the shared list, for example after that list shrank, leaves the chart
		// as it is.
		if (GuaDanActivity.currentGuaDanIndex < 0
				|| GuaDanActivity.currentGuaDanIndex >= mGuadanBeanList.size()) {
			return;
		}
		mCurrentGuadanBean = mGuadanBeanList
				.get(GuaDanActivity.currentGuaDanIndex);

		// The button images only show the list ends; clicks still reach onClick, which clamps the
		// index.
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

		mChartPointValue.setVisibility(View.INVISIBLE);
		mNameCode.setText(mCurrentGuadanBean.getName() + "\n" + mCurrentGuadanBean.getCode());
		// Zeroing the turnover makes the request below send a volume of 0 for the newly shown
		// product.
		mCurrentGuadanBean.setTurnover(0);
		if (mPriceVolumeDataList == null) {
			mPriceVolumeDataList = new ArrayList<PriceVolumeData>();
		}
		mPriceVolumeDataList.clear();// 清空，再从新加载

		mQuotationView.getQuotationChart().setDrawLineX(false); // 不绘制十字星线
		mQuotationView.getQuotationChart().setDrawLineY(false);

		Json_SP_Helper.getWorkTimeSharedPre(this, "guadan_chart",
				mQuotationParameter);

		// 读取数据库
		mPriceVolumeDataList = DBManager.getQuotationChart(this,
				mCurrentGuadanBean.getCode(), "2");

		// Drops any reply still pending for the previous product before the new request takes a
		// new number.
		mSequence = -1;
		updateReportView();
		// When requestWorktime is true, market 1 is sent to request the full day.
		requestGuaDanChartData(requestWorktime ? 1 : 0, true, true);

		mQuotationView.setQuotationParameter(mQuotationParameter);
		mQuotationView.setPriceVolumeDataList(mPriceVolumeDataList);
		mQuotationView.invalidate();
	}

	/**
	 * PriceVolumeData数据计算
	 * 
	 * @param dataList
	 * @return List<PriceVolumeData>
	 */
	private List<PriceVolumeData> calculatePVData(JSONArray dataList) {
		// Cached points are kept only when the last one falls at or after today's first open time;
		// older data is discarded.
		List<PriceVolumeData> PVDList = new ArrayList<PriceVolumeData>();

		try {
			PriceVolumeData priceVolumeDataLast = new PriceVolumeData();
			// 如果，从数据库读取的数据
			if (mPriceVolumeDataList.size() > 0
					&& mPriceVolumeDataList
							.get(mPriceVolumeDataList.size() - 1).time >= mQuotationParameter.openTime1) {
				PVDList.addAll(mPriceVolumeDataList);
			}

			if (dataList != null && dataList.length() > 0) {
				int startTime = dataList.getJSONArray(0).getInt(0);
				int endTime = dataList.getJSONArray(dataList.length() - 1)
						.getInt(0);
				mPriceVolumeLastTime = endTime;

				// If the first new sample falls in the same minute as the last kept point, that
				// point is removed and rebuilt. Otherwise the rebuild starts one minute later and
				// carries the last price.
				if (PVDList.size() > 0) {
					PriceVolumeData lastPVD = PVDList
							.get(PVDList.size() - 1);
					if ((startTime / 60 * 60) == lastPVD.time) {
						startTime = lastPVD.time;
						PVDList.remove(PVDList.size() - 1);
					} else {
						startTime = lastPVD.time + 60;
						priceVolumeDataLast.price = lastPVD.price;
					}
				}

				startTime = (startTime / 60 * 60);
				endTime = (endTime / 60 * 60);

				int j = 0;
				// One point per minute inside a session. Each takes the first sample in [i, i+60),
				// or else keeps the previous price. Example with open 34200 and samples at 34230
				// and 34350: minute 34200 takes the first sample, 34260 carries its price, and
				// 34320 takes the second.
				for (int i = startTime; i <= endTime; i += 60) {
					if (inWorkTime(i)) {
						PriceVolumeData priceVolumeData = new PriceVolumeData();
						priceVolumeData.time = i;
						priceVolumeData.price = priceVolumeDataLast.price;

						// j is not reset between minutes, so each sample is scanned only once
						// across the whole loop; samples outside the sessions are skipped this
						// way.
						for (; j < dataList.length(); j++) {
							JSONArray dateJSONArray = dataList.getJSONArray(j);
							int sampleTime = dateJSONArray.getInt(0);
							if (sampleTime >= (i + 60)) {
								break;
							}
							if (i <= sampleTime && i > (sampleTime - 60)) {
								priceVolumeData.price = (float) dateJSONArray
										.getDouble(1);
								priceVolumeData.volume = dateJSONArray.getInt(2);
								priceVolumeData.amount = (float) dateJSONArray
										.getDouble(3);
								break;
							}
						}

						priceVolumeDataLast = priceVolumeData;
						PVDList.add(priceVolumeData);
					}
				}
			}

			// Pads flat points at the last price up to the server time, so the line reaches the
			// present even when no trades came in.
			if (PVDList.size() > 0) {

				float price = PVDList.get(PVDList.size() - 1).price;
				int startTime = PVDList.get(PVDList.size() - 1).time;
				int endTime = mServiceTime;
				// A server time in the midday break, or after close with no second session, is
				// clamped to the first close. One past the second close is clamped to that close.
				// For example close1 41400, open2 46800 and server 43000 give 41400.
				if (endTime > mQuotationParameter.closeTime1
						&& (mQuotationParameter.openTime2 == 0 || (mQuotationParameter.openTime2 != 0 && endTime < mQuotationParameter.openTime2))) {
					endTime = mQuotationParameter.closeTime1;
				} else if (mQuotationParameter.closeTime2 != 0
						&& endTime > mQuotationParameter.closeTime2) {
					endTime = mQuotationParameter.closeTime2;
				}
				endTime = (endTime / 60 * 60);

				for (int i = startTime + 60; i <= endTime; i += 60) {
					if (inWorkTime(i)) {
						PriceVolumeData priceVolumeData = new PriceVolumeData();
						priceVolumeData.time = i;
						priceVolumeData.price = price;

						PVDList.add(priceVolumeData);
					}
				}

				return PVDList;
			}

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "calculatePVData", e);
		}

		return PVDList;
	}

	private boolean inWorkTime(int time) {

		// Both sessions are half-open, so a time equal to a close time is outside. The second
		// session counts only when its open time is non-zero.
		return ((time >= mQuotationParameter.openTime1 && time < mQuotationParameter.closeTime1) || (mQuotationParameter.openTime2 != 0
				&& time >= mQuotationParameter.openTime2 && time < mQuotationParameter.closeTime2));

	}

	class MKToolBarOnChangeListenerRealize implements MKToolBarOnChangeListener {
		public MKToolBarOnChangeListenerRealize() {
		}

		@Override
		public void onChangeSelect(int select) {
			// Only selections above 1 set the product type to pending orders; every selection
			// switches to the K-chart tab, passing along the recorded FromClass.
			if (select > 1) {
				QuotationKChartActivity.productType = QuotationKChartActivity.PRODUCT_TYPE_GUADAN;
			}
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_QUOTATION_K,
					QuotationActivityGroup.FromClass);
		}
	}
}

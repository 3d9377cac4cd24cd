/*
 * Shows one product's intraday minute chart, its quote panel and a list of recent trade detail
 * rows, moving between products by a static index into a list shared with QuotationListActivity.
 * On resume and on prev/next, reSetQuotationChart loads cached chart points and stored trading
 * hours, then requestData sends a request tagged with a fresh packet sequence. handlerMessage
 * accepts only the reply whose sequence matches, then by business code updates the quote, rebuilds
 * the chart through calculatePVData, or merges detail rows. A Timer ticks every five seconds into
 * a main-thread Handler, which re-requests only while the activity is resumed.
 */
package com.cyvelix.civ_ex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.MKToolBar;
import com.cyvelix.civ_ex.activity_extra.MKToolBarOnChangeListener;
import com.cyvelix.civ_ex.adapter.QuotationChartDetailAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.chart.QuotationChart;
import com.cyvelix.civ_ex.chart.QuotationChart.PriceVolumeData;
import com.cyvelix.civ_ex.chart.QuotationChart.QuotationParameter;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.QuotationBean;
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

/**
 * Reply packets arrive through the handlerMessage override as byte arrays.
 */
public class QuotationViewActivity extends ReceiveActivity implements View.OnClickListener {
	
	private ReportView	reportView;
	private ListView detail_list;
	private View reportTitle,detailTitle;
	private LinearLayout report;
	private FrameLayout detail;
	private ImageButton ib_next,ib_prev;

	/**
	 * One point per trading minute. calculatePVData and reSetQuotationChart replace this list
	 * rather than edit it, so the chart view must be handed the new list each time.
	 */
	private List<PriceVolumeData> mPriceVolumeDataList;
	/**
	 * Unrounded time of the newest raw sample received; requestData uses it when it is later than
	 * the last minute point.
	 */
	private int mPriceVolumeLastTime = 0;
	/**
	 * Server time from the first element of a chart reply; it bounds the flat padding in
	 * calculatePVData and the polling check.
	 */
	private int mServiceTime = 0;
	/**
	 * Sequence of the request whose reply is awaited; cancel and timeout set it to -1 so late
	 * replies are dropped.
	 */
	private int mSequence = -1;
	private QuotationChart.QuotationParameter mQuotationParameter;
	/**
	 * Detail rows kept newest first and capped at 50; the id at index 0 is the newest one shown.
	 */
	private ArrayList<Map<String, String>> mQuotationDetailList;
	/**
	 * Same list object as QuotationListActivity.mQuotationList, indexed by that class's static
	 * currentQuotationIndex.
	 */
	private List<QuotationBean> mQuotationBeanList;
	private QuotationBean currentQuotationBean; 	//当前页面的数据
	private QuotationView mQuotationView;
	private ProgressDialog progressDialog;
	private TextView mNameCode;
	private LinearLayout mChartPointValue;
	private QuotationChartDetailAdapter mQuotationChartDetailAdapter;
	private MKToolBar mkToolBar;
	private View mkToolBarView;
	private TimeoutTimer  timeoutTimer;
	private Timer mRefreshTimer;
	private long requestTime=0;
	/**
	 * True between onResume and onPause; the polling handler does nothing while it is false.
	 */
	private boolean whetherAllowTheRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quotation_view);
		mNameCode = (TextView)findViewById(R.id.name_code);
		mQuotationView = (QuotationView)findViewById(R.id.quotationView);
		mChartPointValue = (LinearLayout) findViewById(R.id.chart_point_value);
		mQuotationView.setChartPointValue(mChartPointValue);
		
		detail_list = (ListView)findViewById(R.id.detail_list);
		detail = (FrameLayout)findViewById(R.id.detail);
		report = (LinearLayout)findViewById(R.id.report);
		reportTitle = findViewById(R.id.report_title);
		detailTitle = findViewById(R.id.detail_title);
		
		reportView = new ReportView();
		
		ib_prev = (ImageButton)findViewById(R.id.ib_prev);
		ib_next = (ImageButton)findViewById(R.id.ib_next);
		mkToolBarView = findViewById(R.id.mk_toolbar);
		
		mQuotationDetailList = new ArrayList<Map<String, String>>();
		mPriceVolumeDataList = new ArrayList<PriceVolumeData>();
		mQuotationParameter = new QuotationParameter();
		mQuotationChartDetailAdapter = new QuotationChartDetailAdapter(this);
		// Shares the reference, so edits made by the list activity are seen here.
		mQuotationBeanList = QuotationListActivity.mQuotationList;
		mkToolBar = MKToolBar.getInstance();
		
		report.setOnClickListener(this);
		reportTitle.setOnClickListener(this);
		detailTitle.setOnClickListener(this);
		ib_prev.setOnClickListener(this);
		ib_next.setOnClickListener(this);
		
        // The adapter holds the same list object, so the in-place edits in handlerMessage appear
        // after notifyDataSetChanged.
        mQuotationChartDetailAdapter.setList(mQuotationDetailList);
        detail_list.setAdapter(mQuotationChartDetailAdapter);
                
        // A transparent view laid over the detail list that catches taps to return to the quote
        // panel.
        detail.addView(new DetailOnclickFrame(this));
				
		mQuotationView.setPriceVolumeDataList(mPriceVolumeDataList);
		mQuotationView.setQuotationParameter(mQuotationParameter);
		//标题改变
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.title_middle_text)).setText("配对分时行情");	
		TextView titleBack = (TextView)findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		//创建时定时器
		mRefreshTimer = new Timer();
		// First tick after five seconds, then every five seconds on the timer's own thread;
		// onDestroy cancels it.
		mRefreshTimer.schedule(timerRefreshTask, 5000, 5000); 
	}
	
	@Override
	protected void onResume() {
		// Reloads the current product on every return, which also sends a request with a loading
		// dialog.
		reSetQuotationChart();
		whetherAllowTheRequest = true;
		mkToolBar.setCurrentSelect(1);
		// The toolbar is a shared instance, so this view and a new listener are registered again
		// on each resume.
		mkToolBar.registerMKView(mkToolBarView);
		mkToolBar.setMKToolBarOnChangeListener(new MKToolBarOnChangeListenerRealize());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The timer keeps ticking while paused, but the handler ignores the ticks.
		whetherAllowTheRequest = false;
	};

	@Override
	protected void onDestroy() {
		mRefreshTimer.cancel();
		super.onDestroy();
	}

	class MKToolBarOnChangeListenerRealize implements MKToolBarOnChangeListener{

		@Override
		public void onChangeSelect(int select) {
			if(select > 1){
				QuotationKChartActivity.productType = QuotationKChartActivity.PRODUCT_TYPE_PEIDUI;
			}
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_QUOTATION_K,QuotationActivityGroup.FromClass);
		}
	}
	//定时请求
	private TimerTask timerRefreshTask = new TimerTask() {
		
		@Override
		public void run() {
			// TimerTask runs off the main thread, so the work is posted to the handler, which runs
			// on the main thread.
			dataRefreshHandler.sendMessage(dataRefreshHandler.obtainMessage(1));
		}
	};
	//定时刷新请求
	private Handler dataRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(whetherAllowTheRequest){
				int closeTime;
				// A zero second close means a single session, so the first close ends the day.
				if(0 == mQuotationParameter.closeTime2){
					closeTime = mQuotationParameter.closeTime1;
				}else {
					closeTime = mQuotationParameter.closeTime2;
				}
				int lastTime;
				if(mPriceVolumeDataList.size() > 0) {
					lastTime = mPriceVolumeDataList.get(mPriceVolumeDataList.size() - 1).time;
				}else {
					lastTime = 0;
				}
				// lastTime is one minute past the last chart point, or 60 when there are none.
				lastTime += 60;
				//判断收盘后是否需要请求
				if((closeTime / 60 * 60 != lastTime + 60) || (mServiceTime <= (closeTime + 60))){
					// Whole days since the epoch times 86400, minus eight hours, in seconds.
					long dayStart = (System.currentTimeMillis()/(1000*60*60*24)*24*60*60) - 8*3600;
					int market = mQuotationParameter.openTime1 < dayStart ? 1 : 0;
					// Periodic requests show no loading dialog.
					requestData(market,false,false);
				}
			}
		}
	};
	@Override
	public void handlerMessage(Object msg) {
		try {
			// The message is taken to be the raw packet bytes.
			ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
			//检查包序号
			int sequence = PacketHandler.getSequence(packet);
			// Replies to superseded, cancelled or timed-out requests return here and leave the
			// dialog and timer alone.
			if (sequence != mSequence) {
				return;
			}
			int businessCode = PacketHandler.getBusinessCode(packet);
			byte[] body = PacketHandler.unpackBody(packet);
			if (body != null) {
				String bodyJson = new String(body, "utf-8");
				if(BusinessCode.BUSI_CODE_QUOTATION_CHART_REPORT == businessCode) {
					List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);
					// An empty result throws here and is caught below.
					Map<String, String> dataMap = dataList.get(0);	//只获取第一行
					// Updates the bean object held in the shared product list.
					currentQuotationBean.updateWithJsonKeysMap(dataMap);
					updateReportView();
				}else if(BusinessCode.BUSI_CODE_QUOTATION_CHART_PVDATA == businessCode) {
					// Reply layout: [serverTime, [open1, close1, open2, close2], samples].
					JSONArray array = new JSONArray(bodyJson);
					mServiceTime = array.getInt(0);
					JSONArray workTimeArray = array.getJSONArray(1);
					// With fewer than four entries the hours already loaded from storage stay in
					// use.
					if(workTimeArray.length() >= 4) {
						mQuotationParameter.openTime1 = workTimeArray.getInt(0);
						mQuotationParameter.closeTime1 = workTimeArray.getInt(1);
						mQuotationParameter.openTime2 = workTimeArray.getInt(2);
						mQuotationParameter.closeTime2 = workTimeArray.getInt(3);
						// Persisted so reSetQuotationChart can restore the hours before the next
						// reply.
						Json_SP_Helper.saveWorkTimeSharedPre(QuotationViewActivity.this, "piedui_chart", mQuotationParameter);
					}					
					// Merges the new samples into a new list, so the view is pointed at it again.
					mPriceVolumeDataList = calculatePVData(array.getJSONArray(2));
					mQuotationView.setPriceVolumeDataList(mPriceVolumeDataList);
					mQuotationView.invalidate();
					DBManager.saveQuotationChart(this, currentQuotationBean.getCode(), mPriceVolumeDataList, "1");
				}else if(BusinessCode.BUSI_CODE_QUOTATION_CHART_DETAIL == businessCode) {
					List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);
					//去掉已有的明细
					if(mQuotationDetailList.size() > 0) {
						// Ids are held as strings; index 0 is the newest row shown.
						String lastid = mQuotationDetailList.get(0).get("id");
						// Walks from the end of the new rows and drops every row whose id is not
						// above the newest id already shown. It stops at the first newer one, so
						// it relies on new rows being ordered newest first. Ids are compared as
						// numbers.
						for(int index = dataList.size() - 1; index >= 0 && Integer.parseInt(lastid) >= Integer.parseInt(dataList.get(index).get("id")); index--) {
							dataList.remove(index);
						}
					}
					// Prepending keeps the list newest first.
					mQuotationDetailList.addAll(0, dataList);
					//最多保留50条
					for(int i = mQuotationDetailList.size() - 1; i >= 50; i--) {
						mQuotationDetailList.remove(i);
					}
					mQuotationChartDetailAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// Parse errors are only printed; the dialog and timeout are still cleared below.
			e.printStackTrace();
		}
		// Runs for every reply with a matching sequence, even when parsing failed.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
	}
	
	/**
	 * Sends nothing, and shows no dialog, unless the connection flag is set and a product is
	 * selected. lastDeal is the later of the last minute point and the last raw sample, e.g.
	 * points up to 34200 and a sample at 34215 send 34215. lastId is the newest detail id, or 0
	 * when none.
	 */
	private void requestData(int market, boolean loadingDialog, boolean reportForced) {
		if(CIV_EXApplication.connServiceState.get() && (currentQuotationBean != null)) {
			int lastDeal = 0;
			int lastId = 0;
			if(mPriceVolumeDataList.size() > 0){
				lastDeal = mPriceVolumeDataList.get(mPriceVolumeDataList.size()-1).time;
				if(lastDeal < mPriceVolumeLastTime){
					lastDeal = mPriceVolumeLastTime;
				}
			}
			if(mQuotationDetailList.size() > 0){
				lastId = Integer.valueOf(mQuotationDetailList.get(0).get("id"));
			}
			// Taking a new sequence before sending makes handlerMessage ignore replies to any
			// earlier request.
			mSequence = PacketSequence.next();
			CivexApi.getQuotationOfferChartData(mSequence, CIV_EXApplication.SESSIONID,loadingDialog, currentQuotationBean.getCode(), lastDeal, lastId);
			if(loadingDialog){
				Activity  parent = this;
				// The dialog is shown on the outermost parent activity, since this one may be
				// embedded in a parent.
				while((parent.getParent()) != null){
					parent = parent.getParent();
				}
				progressDialog = ProgressDialog.show(parent, "","正在加载...", true,true,new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog drops the pending reply and stops the timeout.
						mSequence = -1;
						if (timeoutTimer != null) {
							timeoutTimer.cancel();
						}
					}
				});
				timeoutTimer = new TimeoutTimer() {
				
					@Override
					public void timerOutFunction() {
						// On timeout the pending reply is dropped as well, and a toast is shown.
						mSequence = -1;
						Toast.makeText(QuotationViewActivity.this, "请求超时！", 2000).show();
						progressDialog.dismiss();
					}
				};
				// handlerMessage cancels this timer when the matching reply arrives.
				timeoutTimer.start();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {

		case R.id.ib_prev:
			// At the first product the index drops to -1 and is clamped back to 0 with no reload.
			QuotationListActivity.currentQuotationIndex --;
			if(QuotationListActivity.currentQuotationIndex <0){
				QuotationListActivity.currentQuotationIndex = 0;
			}else if(mQuotationBeanList.size() > 0) {
				reSetQuotationChart();
			}
			break;
		case R.id.ib_next:
			QuotationListActivity.currentQuotationIndex ++;
			// Past the end it is clamped to the last index with no reload; with an empty list that
			// clamp gives -1.
			if(QuotationListActivity.currentQuotationIndex >= mQuotationBeanList.size()){
				QuotationListActivity.currentQuotationIndex = mQuotationBeanList.size() -1;
			}else if(mQuotationBeanList.size() > 0) {
				reSetQuotationChart();
			}
			break;
		case R.id.report_title :
		{
			showReport();
		}
			break;
		// Tapping the quote panel, or the detail title, switches to the detail list.
		case R.id.report:
			showDetail();
			break;
		case R.id.detail_title:
			showDetail();
			break;
		case R.id.title_back: {
			// Goes back to the tab that opened this screen, or to the list tab when none was
			// recorded.
			Class cls = QuotationActivityGroup.FromClass;
			if (null == cls) {
				QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_LIST);
			} else {
				QuotationActivityGroup.instance.turnToFromClass();
			}
		}	
			break;
		}
	}
	/**
	 * 显示报价
	 */
	private void showReport() {
		// Only one of the two panels is visible at a time; green marks the active title.
		report.setVisibility(View.VISIBLE);
		detail.setVisibility(View.GONE);
		reportTitle.setBackgroundColor(Color.GREEN);
		detailTitle.setBackgroundColor(Color.WHITE);
	}
	/**
	 * 显示明细
	 */
	private void showDetail() {
		report.setVisibility(View.GONE);
		detail.setVisibility(View.VISIBLE);
		reportTitle.setBackgroundColor(Color.WHITE);
		detailTitle.setBackgroundColor(Color.GREEN);
	}
	//更新报价
	private void updateReportView() {
		if(null != currentQuotationBean) {
			// The last price acts as the reference price; a zero high or low falls back to it.
			mQuotationParameter.yesterdayPrice = (float)currentQuotationBean.getLast();
			mQuotationParameter.highPrice = (float)currentQuotationBean.getHigh() == 0 ? mQuotationParameter.yesterdayPrice:(float)currentQuotationBean.getHigh();
			mQuotationParameter.lowPrice = (float)currentQuotationBean.getLow() == 0 ? mQuotationParameter.yesterdayPrice:(float)currentQuotationBean.getLow();
			// Each price is colored by its difference from the last price.
			setColorRiseFall(reportView.sell1,currentQuotationBean.getSell1()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.sell2,currentQuotationBean.getSell2()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.sell3,currentQuotationBean.getSell3()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.buy1,currentQuotationBean.getBuy1()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.buy2,currentQuotationBean.getBuy2()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.buy3,currentQuotationBean.getBuy3()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.newprice,currentQuotationBean.getRiseFall());
			setColorRiseFall(reportView.risefall,currentQuotationBean.getRiseFall());
			setColorRiseFall(reportView.rise,currentQuotationBean.getRiseFall());
			setColorRiseFall(reportView.average,currentQuotationBean.getAverage()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.open,currentQuotationBean.getOpen()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.high,currentQuotationBean.getHigh()-currentQuotationBean.getLast());
			setColorRiseFall(reportView.low,currentQuotationBean.getLow()-currentQuotationBean.getLast());
			// Prices use two decimals; the ratio is shown as a percentage.
			reportView.ratio.setText(String.format("%.2f%%", currentQuotationBean.getRatio()));
			reportView.poor.setText(String.valueOf(currentQuotationBean.getPoor()));
			reportView.sell1.setText(String.format("%.2f", currentQuotationBean.getSell1()));
			reportView.sell2.setText(String.format("%.2f", currentQuotationBean.getSell2()));
			reportView.sell3.setText(String.format("%.2f", currentQuotationBean.getSell3()));
			reportView.buy1.setText(String.format("%.2f", currentQuotationBean.getBuy1()));
			reportView.buy2.setText(String.format("%.2f", currentQuotationBean.getBuy2()));
			reportView.buy3.setText(String.format("%.2f", currentQuotationBean.getBuy3()));
			reportView.sell1vol.setText(String.valueOf(currentQuotationBean.getSell1vol()));
			reportView.sell2vol.setText(String.valueOf(currentQuotationBean.getSell2vol()));
			reportView.sell3vol.setText(String.valueOf(currentQuotationBean.getSell3vol()));
			reportView.buy1vol.setText(String.valueOf(currentQuotationBean.getBuy1vol()));
			reportView.buy2vol.setText(String.valueOf(currentQuotationBean.getBuy2vol()));
			reportView.buy3vol.setText(String.valueOf(currentQuotationBean.getBuy3vol()));
			reportView.newprice.setText(String.format("%.2f", currentQuotationBean.getNewprice()));
			reportView.average.setText(String.format("%.2f", currentQuotationBean.getAverage()));
			reportView.risefall.setText(String.format("%.2f", currentQuotationBean.getRiseFall()));
			reportView.open.setText(String.format("%.2f", currentQuotationBean.getOpen()));
			reportView.rise.setText(String.format("%.2f", currentQuotationBean.getRise()));
			reportView.high.setText(String.format("%.2f", currentQuotationBean.getHigh()));
			reportView.low.setText(String.format("%.2f", currentQuotationBean.getLow()));
			
			reportView.last.setText(String.format("%.2f", currentQuotationBean.getLast()));
			
			reportView.turnover_now.setText(String.valueOf(currentQuotationBean.getTurnover_now()));
			reportView.turnover.setText(String.valueOf(currentQuotationBean.getTurnover()));
		}
	}
	
	private void setColorRiseFall(TextView view, double offset) {
		// An exact zero gets a fixed neutral color, negative the fall color and positive the rise
		// color.
		if (0 == offset) {
			view.setTextColor(Color.rgb(10, 160, 173));
		}else {
			view.setTextColor((offset < 0) ? QuotationBean.COLOR_FALL : QuotationBean.COLOR_RISE);
		}
	}
	//计算分时图数据
	private List<PriceVolumeData> calculatePVData(JSONArray dataList) {
		List<PriceVolumeData> PVDList = new ArrayList<PriceVolumeData>();
		try {
			// Earlier points are kept only if the last one is at or after today's first open;
			// older points are dropped and the list starts fresh.
			if((mPriceVolumeDataList.size() > 0)) {
				if(mPriceVolumeDataList.get(mPriceVolumeDataList.size() -1 ).time >= mQuotationParameter.openTime1) {
					PVDList.addAll(mPriceVolumeDataList);
				}
			}
			if((null != dataList) && (dataList.length() > 0)) {
				//最后一次属性
				PriceVolumeData priceVolumeDataLast = new PriceVolumeData();
				//开始和结束时间
				int startTime = dataList.getJSONArray(0).getInt(0);
				int endTime = dataList.getJSONArray(dataList.length() - 1).getInt(0);
				mPriceVolumeLastTime = endTime;
				//判断列表中是否存在数据
				if(PVDList.size() > 0) {
					PriceVolumeData lastPVD = PVDList.get(PVDList.size() -1);
					// If the first new sample is in the same minute as the last kept point, that
					// point is rebuilt; e.g. last 34200 and sample 34230 rebuild 34200, while
					// sample 34290 starts at 34260 carrying the old price.
					if((startTime/60*60) == (lastPVD.time)) {
						startTime = lastPVD.time;
						PVDList.remove(PVDList.size() -1);
					}else {
						startTime = lastPVD.time + 60;
						priceVolumeDataLast.price = lastPVD.price;
					}
				}
				//startTime按分钟取整
				startTime = startTime/60*60;
				endTime = endTime/60*60;
				int listPos = 0;
				// One point per minute inside trading hours; minutes outside them, such as a
				// midday break, get none.
				for (int time = startTime; time <=endTime; time+=60) {
					if(inWorkTime(time)) {
						PriceVolumeData priceVolumeData = new PriceVolumeData();
						priceVolumeData.time = time;
						// A minute with no sample keeps the previous minute's price.
						priceVolumeData.price = priceVolumeDataLast.price;
						// listPos is not reset between minutes, so the scan resumes where the last
						// minute stopped. The first sample inside [time, time+60) fills the point.
						// Later samples in that minute fall before the next minute and are
						// skipped.
						for(; listPos < dataList.length() ; listPos ++) {
							JSONArray dateJSONArray = dataList.getJSONArray(listPos);
							int sampleTime = dateJSONArray.getInt(0);
							// A sample a minute or more ahead belongs to a later minute; keep it
							// for a later pass.
							if((sampleTime - time) >= 60) {
								break;
							}else if((time <= sampleTime) && (time > (sampleTime - 60))){
								priceVolumeData.price = (float)dateJSONArray.getDouble(1);
								priceVolumeData.volume = dateJSONArray.getInt(2);
								priceVolumeData.amount = (float)dateJSONArray.getDouble(3);
								break;
							}
						}
						// This point becomes the carry-forward source for the next minute.
						priceVolumeDataLast = priceVolumeData;
						PVDList.add(priceVolumeData);
					}
				}
			}
			//用最后价格补齐到服务器时间
			if(PVDList.size() >0) {
				float price = PVDList.get(PVDList.size() - 1).price;
				int startTime = PVDList.get(PVDList.size()-1).time;
				int endTime = mServiceTime;
				//不超过收盘时间
				if(endTime > (mQuotationParameter.closeTime1) && (0 == mQuotationParameter.openTime2 || (0 != mQuotationParameter.openTime2 && endTime < mQuotationParameter.openTime2))) {
					endTime = mQuotationParameter.closeTime1;
				}else if(0 != mQuotationParameter.closeTime2 && endTime > mQuotationParameter.closeTime2) {
					endTime = mQuotationParameter.closeTime2;
				}
				endTime = endTime/60*60;
				for (int time = startTime + 60; time <= endTime; time += 60) {
					if(inWorkTime(time)) {
						PriceVolumeData priceVolumeData = new PriceVolumeData();
						priceVolumeData.time = time;
						priceVolumeData.price = price;
						PVDList.add(priceVolumeData);
					}
				}
			}
		} catch (Exception e) {
			// On error the points built so far are returned.
			Log.e(getClass().getName(), "calculatePVData", e);
		}
		return PVDList;
	}
	
	
	//判断是否在工作时间
	private boolean inWorkTime(int time) {
		// Sessions are half-open, so the closing minute itself is outside trading hours; a zero
		// second open disables the second session.
		return (((time >= mQuotationParameter.openTime1) && (time < mQuotationParameter.closeTime1))
				|| (0 != mQuotationParameter.openTime2 && (time >= mQuotationParameter.openTime2) && (time < mQuotationParameter.closeTime2)));
	}
	
	//重置分时图 切换产品时调用
	private void reSetQuotationChart() {
		// An out-of-range index leaves the screen unchanged.
		if((QuotationListActivity.currentQuotationIndex >= 0) && (QuotationListActivity.currentQuotationIndex < mQuotationBeanList.size())) {
				//上下两个箭头可点点击
				currentQuotationBean = mQuotationBeanList.get(QuotationListActivity.currentQuotationIndex);
				// Arrow images show when the index is at either end of the list.
				if(QuotationListActivity.currentQuotationIndex <= 0) {
					ib_prev.setImageResource(R.drawable.prev_disable);
				}else {
					ib_prev.setImageResource(R.drawable.prev_able);
				}
				if(QuotationListActivity.currentQuotationIndex >= mQuotationBeanList.size() -1){
					ib_next.setImageResource(R.drawable.next_disable);
				}else {
					ib_next.setImageResource(R.drawable.next_able);
				}
			
			mChartPointValue.setVisibility(View.INVISIBLE);
			mNameCode.setText(currentQuotationBean.getName() + "\n" + currentQuotationBean.getCode());
			
			// Details and chart state from the previous product are cleared before the new product
			// loads.
			mPriceVolumeDataList.clear();
			mQuotationView.getQuotationChart().setDrawLineX(false);
			mQuotationView.getQuotationChart().setDrawLineY(false);
			//切换产品后明细清空
			mQuotationDetailList.clear();
			
			// Loads stored hours first so inWorkTime and the chart work before any reply.
			Json_SP_Helper.getWorkTimeSharedPre(this, "piedui_chart", mQuotationParameter);
			mPriceVolumeDataList = DBManager.getQuotationChart(this, currentQuotationBean.getCode(), "1");
			if(mPriceVolumeDataList.size() > 0) {
				// The same day boundary as the polling handler; a cache that starts before it is
				// emptied and saved back empty.
				long  date = (System.currentTimeMillis() / (1000 * 60 * 60 * 24)) * 24 * 60 * 60 - 8 * 3600;
				if(mPriceVolumeDataList.get(0).time <date) {
					mPriceVolumeDataList.clear();
					DBManager.saveQuotationChart(this, currentQuotationBean.getCode(), mPriceVolumeDataList, "1");
				}
			}
			mQuotationView.setPriceVolumeDataList(mPriceVolumeDataList);
			mQuotationChartDetailAdapter.setYesterdayPrice((float)currentQuotationBean.getLast());
			updateReportView();
			mQuotationView.invalidate();
			mQuotationChartDetailAdapter.notifyDataSetChanged();
			// A full reload request with a loading dialog.
			requestData(1,true,true);
		}
	}
	
	/**
	 * 显示明细时的监听
	 *
	 */
	protected class DetailOnclickFrame extends View {

		public DetailOnclickFrame(Context context) {
			super(context);
		}

		private boolean hasMove = false;

		private float mCurrentDownEventX = 0;

		private float mCurrentDownEventY = 0;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hasMove = false;
				mCurrentDownEventX = event.getX();
				mCurrentDownEventY = event.getY();

				break;
			case MotionEvent.ACTION_UP:
				if (hasMove == false) {
					showReport();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - mCurrentDownEventX) > 5
						|| Math.abs(event.getY() - mCurrentDownEventY) > 5) {
					hasMove = true;
				}
				break;
			default:
				break;
			}
			detail_list.dispatchTouchEvent(event);
			return true;
		}

	}
	
	/**
	 * Looks up the quote panel's text views once; it must be built after setContentView.
	 */
	private  class ReportView {
			public TextView ratio,poor,sell1,sell2,sell3,sell1vol,sell2vol,sell3vol,buy1,buy2,buy3,
			buy1vol,buy2vol,buy3vol,newprice,average,risefall,open,rise,high,low,turnover_now,turnover,last;
			public ReportView() {
				ratio = (TextView) findViewById(R.id.ratio);
				poor = (TextView) findViewById(R.id.poor);
				sell1 = (TextView) findViewById(R.id.sell1);
				sell2 = (TextView) findViewById(R.id.sell2);
				sell3 = (TextView) findViewById(R.id.sell3);
				sell1vol = (TextView) findViewById(R.id.sell1vol);
				sell2vol = (TextView) findViewById(R.id.sell2vol);
				sell3vol = (TextView) findViewById(R.id.sell3vol);
				buy1 = (TextView) findViewById(R.id.buy1);
				buy2= (TextView) findViewById(R.id.buy2);
				buy3 = (TextView) findViewById(R.id.buy3);
				buy1vol = (TextView) findViewById(R.id.buy1vol);
				buy2vol = (TextView) findViewById(R.id.buy2vol);
				buy3vol = (TextView) findViewById(R.id.buy3vol);
				newprice = (TextView) findViewById(R.id.newprice);
				average = (TextView) findViewById(R.id.average);
				risefall = (TextView) findViewById(R.id.risefall);
				open = (TextView) findViewById(R.id.open);
				rise = (TextView) findViewById(R.id.rise);
				high = (TextView) findViewById(R.id.high);
				low = (TextView) findViewById(R.id.low);
				turnover_now = (TextView)findViewById(R.id.turnover_now);
				turnover = (TextView)findViewById(R.id.turnover);
				last = (TextView)findViewById(R.id.last);
			}
	}
}

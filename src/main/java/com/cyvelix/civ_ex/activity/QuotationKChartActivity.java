/*
 * Shows a candlestick chart with moving-average lines for one product picked from a shared list,
 * and lets the user step between products and scroll through history. All loaded rows live in
 * ohlcAll, and the chart draws a window of at most OHLC_SIZE rows starting at ohlcIndex. Data is
 * requested by sequence number and merged in handlerMessage: replies to the initial load and to
 * auto-refresh are appended at the end, while history replies are inserted at the front. Rows are
 * matched by date label, so a repeated bar replaces the stored one. A timer asks for newer rows
 * every five seconds, and the toolbar selection sets which K type is loaded.
 */
package com.cyvelix.civ_ex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.MKToolBar;
import com.cyvelix.civ_ex.activity_extra.MKToolBarOnChangeListener;
import com.cyvelix.civ_ex.activity_extra.OnPressListener;
import com.cyvelix.civ_ex.androidcharts.entity.LineEntity;
import com.cyvelix.civ_ex.androidcharts.entity.OHLCEntity;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.chart.MACandleStickChart;
import com.cyvelix.civ_ex.dialog.LoadingDialog;
import com.cyvelix.civ_ex.entity.ProductEntity;
import com.cyvelix.civ_ex.protocol.DataDefine;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.DateUtil;
import com.cyvelix.civ_ex.util.KTimeUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class QuotationKChartActivity extends ReceiveActivity implements View.OnClickListener {

	/**
	 * Values for the static productType, which picks the source list, the title, the back tab and
	 * the request's product type.
	 */
	public static final int PRODUCT_TYPE_PEIDUI = 1;
	public static final int PRODUCT_TYPE_GUADAN = 2;
	/**
	 * Static, so it is shared by every instance and can be set from outside before onResume reads
	 * it.
	 */
	public static int productType = QuotationKChartActivity.PRODUCT_TYPE_PEIDUI; 
	
	private Timer autoRefreshTimer;
	private TextView mNameCode;
	private ImageButton ib_prev, ib_next;
	private ProductEntity currentProductEntity;
	private List<ProductEntity> mProductEntityList;
	private int currentProductEntityIndex;
	/**
	 * K type sent with each request, set from the toolbar in reSetOhlcType. Replies of any other
	 * type are dropped.
	 */
	private int ohlcType = 0;
	private TextView title_middle_text;
	private MKToolBar mkToolBar;
    private View mkToolBarView;
	
    private MACandleStickChart macandlestickchart;
    /**
     * Every row loaded for the current product and K type. It is cleared on each product or type
     * change.
     */
    private List<OHLCEntity> ohlcAll;
    /**
     * The visible slice of ohlcAll. The list object is reused and refilled by reSetOHLC.
     */
    private List<OHLCEntity> ohlc;
    /**
     * Index in ohlcAll of the first visible candle.
     */
    private int ohlcIndex;
    /**
     * Most candles shown at once, and also the page size used for history and refresh requests.
     */
    private final int OHLC_SIZE = 50;
    /**
     * Sequence of the pending history request. Replies with any other sequence are ignored, and -1
     * matches none.
     */
    private int requestSequenceBack = -1;
    /**
     * Sequence of the pending load or refresh request. Each new request overwrites it, so only the
     * reply to the latest one is accepted.
     */
    private int requestSequenceFront = -1;
    private LoadingDialog loadingDialog;
    /**
     * True from onResume until onPause. It gates the timer's refresh requests.
     */
    private boolean whetherAllowTheRequest;
    /**
     * Set once a history reply returns fewer than OHLC_SIZE rows. It stops further history
     * requests until the product is reloaded.
     */
    private boolean isBackDataEnd = false;
    private ImageView iv_toRollLeft,iv_toRollRight;
    private View toRoll;
    /**
     * Makes sure the scroll buttons are positioned only once.
     */
    private boolean isToRollSetPosition = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// 不显示标题栏
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_quotation_k_chart);
    	mNameCode = (TextView) findViewById(R.id.name_code);
    	ib_prev = (ImageButton) findViewById(R.id.ib_prev);
    	ib_next = (ImageButton) findViewById(R.id.ib_next);
    	iv_toRollLeft = (ImageView) findViewById(R.id.toRollLeft);
    	iv_toRollRight = (ImageView) findViewById(R.id.toRollRight);
    	
    	
    	TextView tv_back = (TextView) findViewById(R.id.title_back);
    	title_middle_text = (TextView) findViewById(R.id.title_middle_text);
    	macandlestickchart = (MACandleStickChart) findViewById(R.id.macandlestickchart);
    	mkToolBarView = findViewById(R.id.mk_toolbar);
    	toRoll = findViewById(R.id.toRoll);
    	mkToolBar = MKToolBar.getInstance();
    	
    	
    	// 去除刷新按钮
    	findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);

    	
    	tv_back.setOnClickListener(this); 
    	ib_prev.setOnClickListener(this);
    	ib_next.setOnClickListener(this);
    	// A press on the left arrow scrolls toward older candles, loading more history when near
    	// the start.
    	iv_toRollLeft.setOnTouchListener(new OnPressListener(){
			@Override
			public void onPress() {
				toLeftOHLC();
			}
		});
    	iv_toRollRight.setOnTouchListener(new OnPressListener(){
			@Override
			public void onPress() {
				toRightOHLC();
			}
		});
    	// Built on getParent(), the activity hosting this one.
    	loadingDialog = new LoadingDialog(getParent()){
			// Resets both sequences on cancel or timeout, so a late reply is ignored instead of
			// changing the chart.
			protected void cancelAndTimeoutDeal() {
				requestSequenceBack = -1;
				requestSequenceFront = -1;
				super.cancelAndTimeoutDeal();
			}
		};
    	
    	// The lists must exist before the timer task can run and read ohlcAll.
    	init();

    	autoRefreshTimer = new Timer();
    	// First run after 5 s, then every 5 s, on the Timer's own thread rather than the UI
    	// thread.
    	autoRefreshTimer.schedule(autoRefreshTask, 5000, 5000);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Views have their measured sizes by the time focus arrives, so placement waits until then
    	// and happens once.
    	if(!isToRollSetPosition){
    		// 将滚动按钮放到图表第一区域的右下角
    		int top = (int) macandlestickchart.getChartFirstRect().bottom ;
    		// Right edge of the first chart area, minus the button group's width, minus a 15 px
    		// margin.
    		int left = (int) (macandlestickchart.getChartFirstRect().right) - toRoll.getWidth() - 15;
    		toRoll.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, left, top));
    		isToRollSetPosition = true;
    	}
    	super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void handlerMessage(Object object) {
		ByteBuffer buff = ByteBuffer.wrap((byte[]) object);

		// The sequence from the packet header ties the reply to one of this screen's requests.
		int sequence = PacketHandler.getSequence(buff);

		// 判断是否属于此界面的数据包
		if (sequence == requestSequenceBack || sequence == requestSequenceFront) {
			// A null body skips parsing, but the loading dialog is still dismissed below.
			byte data[] = PacketHandler.unpackBody(buff);

			if (data != null) {
				try {
					
					// Taken before merging: true when the chart has no offset and the window
					// already reaches the last row. For example, with 120 rows and index 70, 50
					// rows remain, so after 3 new rows the window moves to index 73.
					boolean isLastRight = macandlestickchart.getCandleSticksRightOffsetNum() ==0 && ohlcAll.size() - ohlcIndex <= OHLC_SIZE;

					// The reply is a JSON array: [K type, product code, rows].
					JSONArray jsonArray = new JSONArray(new String(data, "utf-8"));
					
					// A short history page means no older data remains. This is checked before the
					// type and code match below.
					if(requestSequenceBack == sequence && jsonArray.getJSONArray(2).length() < OHLC_SIZE){
						this.isBackDataEnd = true;
					}
					
					
					int resKType = jsonArray.getInt(0);
					
					
					String resCode = jsonArray.getString(1);
					
					// Drops replies that arrive after the user switched product or K type.
					if (this.ohlcType == resKType && currentProductEntity.getCode().equals(resCode)) {
						JSONArray dataArray = jsonArray.getJSONArray(2);
						
						// 对时间映射进行初始化
						Map<String, Integer> ohlcDateMap = new HashMap<String, Integer>();
						// Maps each existing date label to its position in ohlcAll. The map is
						// rebuilt for every packet because back-fill inserts shift positions;
						// within a packet, the rows inserted in front so far move them right.
						for(int j = 0; j < ohlcAll.size(); j++){
							ohlcDateMap.put(ohlcAll.get(j).getDateLab(), j);
						}
						// Counts rows inserted at the head in this packet. Positions taken from
						// the map before those inserts are shifted by this count.
						int backInserted = 0;
						
						// 用DateLab来判断是否重复
						for (int i = 0; i < dataArray.length(); i++) {
							OHLCEntity entity = new OHLCEntity();
							entity.loadFromServerData(dataArray.getJSONArray(i));
							// The label puts the date in a form fixed by the K type, so a bar sent
							// again compares equal to the stored one.
							entity.setDateLab(getDateLab(ohlcType,entity.getDate()));
							
							// 如果有用前面的
							Integer existingPosition = ohlcDateMap.get(entity.getDateLab());
							if(existingPosition != null){
								// A known bar (for example the still-forming last one) is replaced
								// in place instead of duplicated.
								ohlcAll.set(existingPosition + backInserted, entity);
							}else{
								// 如果是前面取的
								if(requestSequenceBack == sequence){
									// History rows are inserted at index i, so they stay in packet
									// order at the head. Raising ohlcIndex keeps the same candles
									// on screen: with index 10 and 5 new rows, it becomes 15.
									ohlcAll.add(i, entity);
									ohlcIndex++;
									backInserted++;
								}else{
									// Replies to the load or refresh request are appended after
									// the newest row.
									ohlcAll.add(entity);
								}
								// Registers the new label so a later row in the same packet with
								// it is not added again.
								ohlcDateMap.put(entity.getDateLab(), ohlcAll.size() - 1);
							}
						}
						
						if(isLastRight){
							ohlcIndex = ohlcAll.size() - OHLC_SIZE;
							// With fewer than OHLC_SIZE rows in total, the window starts at 0.
							ohlcIndex = ohlcIndex < 0 ? 0 : ohlcIndex;
						}
						
						reSetOHLC();
					}
				} catch (Exception e) {
					// Any parse or format error is logged and the merge stops; the dialog is still
					// dismissed.
					Log.e(this.getClass().getName(), "handlerMessage", e);
				}
			}
			if(loadingDialog != null){
				loadingDialog.dismissDialog();
			}
		}
    }
    
    private void init(){
    	
		
    	macandlestickchart.setAxisFirstColor(Color.LTGRAY);
    	macandlestickchart.setAxisSecondColor(Color.LTGRAY);
    	macandlestickchart.setLatitudeColor(Color.GRAY);
    	macandlestickchart.setLongitudeColor(Color.GRAY);
    	macandlestickchart.setBorderColor(Color.LTGRAY);
    	macandlestickchart.setLongitudeFontColor(Color.WHITE);
    	macandlestickchart.setLatitudeFontColor(Color.WHITE);
    	macandlestickchart.setAxisMarginRight(1f);
    	// Matches the window size, so the chart fits one full slice of ohlc.
    	macandlestickchart.setMaxCandleSticksNum(OHLC_SIZE);
    	macandlestickchart.setLatitudeNum(4);
    	macandlestickchart.setMaxPrice(1000);
    	macandlestickchart.setMinPrice(200);
    	macandlestickchart.setDisplayAxisXTitle(true);
    	macandlestickchart.setDisplayAxisYTitle(true);
    	macandlestickchart.setDisplayLatitude(true);
    	macandlestickchart.setDisplayLongitude(true);
    	macandlestickchart.setBackgroudColor(Color.BLACK);
    	
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	// The chart sizes itself from the screen's pixel dimensions.
    	macandlestickchart.adjustScreenWidthHeight(displayMetrics.widthPixels, displayMetrics.heightPixels);
    	
    	ohlc = new ArrayList<OHLCEntity>();
    	ohlcAll = new ArrayList<OHLCEntity>();

    }
    
    @Override
    protected void onResume() {
    	// 允许请求
    	whetherAllowTheRequest = true;
    	
    	// MKToolBar is a shared instance, so this screen's view and listener are re-registered on
    	// every resume.
    	mkToolBar.registerMKView(mkToolBarView);
    	mkToolBar.setMKToolBarOnChangeListener(new MKToolBarOnChangeListenerRealize());
    	
    	
    	// The list and current index come from the static fields of the list screen matching
    	// productType.
    	if(QuotationKChartActivity.PRODUCT_TYPE_GUADAN == productType){
    		mProductEntityList = (List) GuaDanActivity.mGuaDanList;
	    	currentProductEntityIndex = GuaDanActivity.currentGuaDanIndex;
	    	title_middle_text.setText("挂单K线图");
    	}else{
    		mProductEntityList = (List) QuotationListActivity.mQuotationList;
	    	currentProductEntityIndex = QuotationListActivity.currentQuotationIndex;
	    	title_middle_text.setText("配对K线图");
    	}
    	
    	// Takes the K type from the toolbar's current selection, which is shared with other
    	// screens.
    	reSetOhlcType(mkToolBar.getCurrentSelect());
    	
    	// Every resume clears the data and requests a fresh first page.
    	reSetQuotationChart();
    	super.onResume();
    }
    
    @Override
	protected void onPause() {
		// Only stops refresh requests; the timer keeps firing until onDestroy.
		this.whetherAllowTheRequest = false;
		super.onPause();
	}
    
    @Override
	protected void onDestroy() {
		// Stops the timer thread so the task no longer runs after the activity is gone.
		autoRefreshTimer.cancel();
		super.onDestroy();
	}
    
    private  void initMACandleStickChart(){
    	// Rebuilt on every window change, since each line covers the current slice only.
    	List<LineEntity> lineList = new ArrayList<LineEntity>();

    	LineEntity lineEntityMA5 = new LineEntity();
    	lineEntityMA5.setTitle("M5");
    	lineEntityMA5.setLineColor(Color.WHITE);
    	lineEntityMA5.setLineData(initCandleMA(5));
    	lineList.add(lineEntityMA5);
    	
    	LineEntity lineEntityMA10 = new LineEntity();
    	lineEntityMA10.setTitle("10");
    	lineEntityMA10.setLineColor(Color.YELLOW);
    	lineEntityMA10.setLineData(initCandleMA(10));
    	lineList.add(lineEntityMA10);
    	
    	LineEntity lineEntityMA20 = new LineEntity();
    	lineEntityMA20.setTitle("20");
    	lineEntityMA20.setLineColor(Color.rgb(255, 0, 255));
    	lineEntityMA20.setLineData(initCandleMA(20));
    	lineList.add(lineEntityMA20);
    	
    	LineEntity lineEntityMA30 = new LineEntity();
    	lineEntityMA30.setTitle("30");
    	lineEntityMA30.setLineColor(Color.GREEN);
    	lineEntityMA30.setLineData(initCandleMA(30));
    	lineList.add(lineEntityMA30);
    	

    	LineEntity lineEntityVMA5 = new LineEntity();
    	lineEntityVMA5.setTitle("M5");
    	lineEntityVMA5.setLineColor(Color.rgb(255, 0, 255));
    	// The volume lines are set to coordinate 1, while the price lines keep the default.
    	lineEntityVMA5.setCoordinate(1);
    	lineEntityVMA5.setLineData(initVolumeMA(5));
    	lineList.add(lineEntityVMA5);
    	
    	LineEntity lineEntityVMA10 = new LineEntity();
    	lineEntityVMA10.setTitle("M10");
    	lineEntityVMA10.setLineColor(Color.YELLOW);
    	lineEntityVMA10.setCoordinate(1);
    	lineEntityVMA10.setLineData(initVolumeMA(10));
    	lineList.add(lineEntityVMA10);
    	
    	macandlestickchart.setLineData(lineList);
    }
    
    /**
	 * 组装K线均线数据
	 * 
	 * @return
	 */
	private  List<Float> initCandleMA(int pastDays) {

		// Periods below 2 return null instead of a line.
		if (pastDays < 2)
			return null;

		List<Float> ma = new ArrayList<Float>();
		float sum = 0;
		
		List<OHLCEntity> ohlcMA = new ArrayList<OHLCEntity>();
		// Prepends up to pastDays-1 rows before the window so the first visible candle can get an
		// average. For pastDays 5 and index 10, rows 6 to 9 are added and the line has one value
		// per visible candle. With index 3, only rows 0 to 2 are available and the first visible
		// candle has none.
		int dayNumBegin = this.ohlcIndex - pastDays + 1;
		dayNumBegin = dayNumBegin < 0 ? 0 : dayNumBegin;
		for(int j = dayNumBegin; j < this.ohlcIndex; j ++){
			ohlcMA.add(this.ohlcAll.get(j));
		}	
		ohlcMA.addAll(this.ohlc);


		for (int i = 0; i < ohlcMA.size(); i++) {
			float closeTemp = (float) ohlcMA.get(i).getClose();
			// The first pastDays closes fill the sum, and the first average is emitted when the
			// sum holds exactly pastDays values.
			if (i < pastDays) {
				sum += closeTemp;
				if (i == pastDays - 1) {
					ma.add(sum / pastDays);
				}
			} else {
				// Rolling sum: adds the newest close and drops the one pastDays back, which keeps
				// each step O(1).
				sum = sum + closeTemp - (float) ohlcMA.get(i - pastDays).getClose();
				ma.add(sum / pastDays);
			}
		}

		return ma;
	}

    
    private  List<Float> initVolumeMA(int pastDays) {

		if (pastDays < 2)
			return null;

		List<Float> ma = new ArrayList<Float>();
		// Volumes are summed as int and divided as float, so fractional averages are kept.
		int sum = 0;
		List<OHLCEntity> ohlcMA = new ArrayList<OHLCEntity>();
		// Same look-back as initCandleMA, so both kinds of line start on the same candle.
		int dayNumBegin = this.ohlcIndex - pastDays + 1;
		dayNumBegin = dayNumBegin < 0 ? 0 : dayNumBegin;
		for(int j = dayNumBegin; j < this.ohlcIndex; j ++){
			ohlcMA.add(this.ohlcAll.get(j));
		}	
		ohlcMA.addAll(this.ohlc);
		
		for (int i = 0; i < ohlcMA.size(); i++) {
			int volumeTemp =  ohlcMA.get(i).getVolume();
			if (i < pastDays) {
				sum += volumeTemp;
				if (i == pastDays - 1) {
					ma.add(sum / (float) pastDays);
				}
			} else {
				sum += (volumeTemp - ohlcMA.get(i - pastDays).getVolume());
				ma.add(sum / (float) pastDays);
			}
		}
		return ma;
	}
    
    private void initOHLC(){
		List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();
    	ohlc.add(new OHLCEntity(246,248,235,235,20110825,1));
    	ohlc.add(new OHLCEntity(240,242,236,242,20110824,1));
    	ohlc.add(new OHLCEntity(236,240,235,240,20110823,1));
    	ohlc.add(new OHLCEntity(232,236,231,236,20110822,5));
    	ohlc.add(new OHLCEntity(240,240,235,235,20110819,5));
    	ohlc.add(new OHLCEntity(240,241,239,240,20110818,5));
    	ohlc.add(new OHLCEntity(242,243,240,240,20110817,5));
    	ohlc.add(new OHLCEntity(239,242,238,242,20110816,12));
    	ohlc.add(new OHLCEntity(239,240,238,239,20110815,12));
    	ohlc.add(new OHLCEntity(230,238,230,238,20110812,12));
    	ohlc.add(new OHLCEntity(236,237,234,234,20110811,8));
    	ohlc.add(new OHLCEntity(226,233,223,232,20110810,8));
    	ohlc.add(new OHLCEntity(239,241,229,232,20110809,8));
    	ohlc.add(new OHLCEntity(242,244,240,242,20110808,8));
    	ohlc.add(new OHLCEntity(248,249,247,248,20110805,4));
    	ohlc.add(new OHLCEntity(245,248,245,247,20110804,4));
    	ohlc.add(new OHLCEntity(249,249,245,247,20110803,4));
    	ohlc.add(new OHLCEntity(249,251,248,250,20110802,4));
    	ohlc.add(new OHLCEntity(250,252,248,250,20110801,4));
    	ohlc.add(new OHLCEntity(250,251,248,250,20110729,6));
    	ohlc.add(new OHLCEntity(249,252,248,252,20110728,6));
    	ohlc.add(new OHLCEntity(248,250,247,250,20110727,6));
    	ohlc.add(new OHLCEntity(256,256,248,248,20110726,6));
    	ohlc.add(new OHLCEntity(257,258,256,257,20110725,6));
    	ohlc.add(new OHLCEntity(259,260,256,256,20110722,10));
    	ohlc.add(new OHLCEntity(261,261,257,259,20110721,10));
    	ohlc.add(new OHLCEntity(260,260,259,259,20110720,10));
    	ohlc.add(new OHLCEntity(262,262,260,261,20110719,10));
    	ohlc.add(new OHLCEntity(260,262,259,262,20110718,10));
    	ohlc.add(new OHLCEntity(259,261,258,261,20110715,9));
    	ohlc.add(new OHLCEntity(255,259,255,259,20110714,9));
    	ohlc.add(new OHLCEntity(258,258,255,255,20110713,9));
    	ohlc.add(new OHLCEntity(258,260,258,260,20110712,9));
    	ohlc.add(new OHLCEntity(259,260,258,259,20110711,9));
    	ohlc.add(new OHLCEntity(261,262,259,259,20110708,9));
    	ohlc.add(new OHLCEntity(261,261,258,261,20110707,3));
    	ohlc.add(new OHLCEntity(261,261,259,261,20110706,3));
    	ohlc.add(new OHLCEntity(257,261,257,261,20110705,3));
    	ohlc.add(new OHLCEntity(256,257,255,255,20110704,3));
    	ohlc.add(new OHLCEntity(253,257,253,256,20110701,3));
    	ohlc.add(new OHLCEntity(255,255,252,252,20110630,3));
    	ohlc.add(new OHLCEntity(256,256,253,255,20110629,3));
    	ohlc.add(new OHLCEntity(254,256,254,255,20110628,3));
    	ohlc.add(new OHLCEntity(247,256,247,254,20110627,1));
    	ohlc.add(new OHLCEntity(244,249,243,248,20110624,1));
    	ohlc.add(new OHLCEntity(244,245,243,244,20110623,1));
    	ohlc.add(new OHLCEntity(242,244,241,244,20110622,7));
    	ohlc.add(new OHLCEntity(243,243,241,242,20110621,7));
    	ohlc.add(new OHLCEntity(246,247,244,244,20110620,7));
    	ohlc.add(new OHLCEntity(248,249,246,246,20110617,7));
    	ohlc.add(new OHLCEntity(251,253,250,250,20110616,7));
    	ohlc.add(new OHLCEntity(249,253,249,253,20110615,7));
    	ohlc.add(new OHLCEntity(248,250,246,250,20110614,7));
    	ohlc.add(new OHLCEntity(249,250,247,250,20110613,10));
    	ohlc.add(new OHLCEntity(254,254,250,250,20110610,10));
    	ohlc.add(new OHLCEntity(254,255,251,255,20110609,10));
    	ohlc.add(new OHLCEntity(252,254,251,254,20110608,10));
    	ohlc.add(new OHLCEntity(250,253,250,252,20110607,10));
    	ohlc.add(new OHLCEntity(251,252,247,250,20110603,10));
    	ohlc.add(new OHLCEntity(253,254,252,254,20110602,10));
    	ohlc.add(new OHLCEntity(250,254,250,254,20110601,10));
    	ohlc.add(new OHLCEntity(250,252,248,250,20110531,5));
    	ohlc.add(new OHLCEntity(253,254,250,251,20110530,5));
    	ohlc.add(new OHLCEntity(255,256,253,253,20110527,5));
    	ohlc.add(new OHLCEntity(256,257,253,254,20110526,5));
    	ohlc.add(new OHLCEntity(256,257,254,256,20110525,5));
    	ohlc.add(new OHLCEntity(265,265,257,257,20110524,5));
    	ohlc.add(new OHLCEntity(265,266,265,265,20110523,5));
    	ohlc.add(new OHLCEntity(267,268,265,266,20110520,5));
    	ohlc.add(new OHLCEntity(264,267,264,267,20110519,5));
    	ohlc.add(new OHLCEntity(264,266,262,265,20110518,5));
    	ohlc.add(new OHLCEntity(266,267,264,264,20110517,5));
    	ohlc.add(new OHLCEntity(264,267,263,267,20110516,5));
    	ohlc.add(new OHLCEntity(266,267,264,264,20110513,5));
    	ohlc.add(new OHLCEntity(269,269,266,268,20110512,8));
    	ohlc.add(new OHLCEntity(267,269,266,269,20110511,8));
    	ohlc.add(new OHLCEntity(266,268,266,267,20110510,8));
    	ohlc.add(new OHLCEntity(264,268,263,266,20110509,8));
    	ohlc.add(new OHLCEntity(265,268,265,267,20110506,8));
    	ohlc.add(new OHLCEntity(271,271,266,266,20110505,8));
    	ohlc.add(new OHLCEntity(271,273,269,273,20110504,8));
    	ohlc.add(new OHLCEntity(268,271,267,271,20110503,8));
    	// Walks the list from its last entry to its first, so rows are appended to ohlcAll in the
    	// reverse of the order listed.
    	for(int i = ohlc.size(); i > 0; i--){
    		this.ohlcAll.add(ohlc.get(i-1));
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_prev:
			currentProductEntityIndex --;
			// At the first product, the index is clamped and nothing reloads.
			if(currentProductEntityIndex < 0){
				currentProductEntityIndex = 0;
			}else{
				if(mProductEntityList.size() > 0){
					reSetQuotationChart();
				}
			}
			break;
		case R.id.ib_next:
			currentProductEntityIndex ++;
			// At the last product, the index is clamped back and nothing reloads.
			if(currentProductEntityIndex >= mProductEntityList.size()){
				currentProductEntityIndex = mProductEntityList.size() - 1;
			}else{
				if(mProductEntityList.size() > 0){
					reSetQuotationChart();
				}
			}
			break;
		case R.id.title_back:
			// 判断是否由别的页面来
			if(QuotationActivityGroup.FromClass == null){
				if(QuotationKChartActivity.PRODUCT_TYPE_GUADAN == productType){
					QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_LIST);
				}else{
					QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_LIST);
				}
			}else{
				QuotationActivityGroup.instance.turnToFromClass();
			}
			break;
		default:
			break;
		}
	}
	
	private void toRightOHLC(){
		// While the chart itself is offset, its own scroll is undone first. Only when the offset
		// is 0 does the window advance one row, if rows lie beyond it: with 120 rows and index 69,
		// 51 > 50, so the index becomes 70.
		if(macandlestickchart.getCandleSticksRightOffsetNum() > 0){
			macandlestickchart.toRight();
			macandlestickchart.invalidate();
		}else{
			if(this.ohlcAll.size() - this.ohlcIndex > OHLC_SIZE){
				this.ohlcIndex ++;
				reSetOHLC();
			}
		}
	}
	
	private void toLeftOHLC(){
		// Ignored while a request is loading, so it cannot start a second history request or move
		// the window under a pending insert.
		if(!loadingDialog.isShowing()){
			if(this.ohlcIndex > 0){
				// 判断是否加载历史数据
				if(ohlcIndex < Math.min(OHLC_SIZE, OHLC_SIZE/2) && !isBackDataEnd){
					if(CIV_EXApplication.connServiceState.get()){
						requestSequenceBack = PacketSequence.next();
						// Anchored at the date of the first visible row, with -OHLC_SIZE as the
						// count.
						CivexApi.requestKData(productType,requestSequenceBack, ohlcType, currentProductEntity.getCode(),
								this.ohlcAll.get(ohlcIndex).getDate(),-OHLC_SIZE, true);
						
						loadingDialog.showLoading();
					}
				}else{
					this.ohlcIndex --;
				}
				reSetOHLC();
			}else{
				macandlestickchart.toLeft();
				macandlestickchart.invalidate();
			}
		}
	}

	
	
	/**
	 * 重新定义图像显示数据
	 */
	private void reSetOHLC(){
		int ohlcAllSize = this.ohlcAll.size();
		// The window end is clamped to the list size. With 30 rows and index 0 it ends at 30, and
		// an empty ohlcAll gives an empty window.
		int ohlcEndIndex = this.ohlcIndex + Math.min(OHLC_SIZE, ohlcAllSize - this.ohlcIndex);
		this.ohlc.clear();
		for(int i = this.ohlcIndex; i < ohlcEndIndex; i++){
			this.ohlc.add(this.ohlcAll.get(i));
		}	
		
		this.macandlestickchart.setOHLCData(this.ohlc);
		
		initMACandleStickChart();
		macandlestickchart.invalidate();
	}

	private void reSetQuotationChart(){
		
		// Writes the index back to the source list's static field, so the list screen stays on the
		// product last shown.
		if(QuotationKChartActivity.PRODUCT_TYPE_GUADAN == productType){
			GuaDanActivity.currentGuaDanIndex = currentProductEntityIndex;
		}else{
			QuotationListActivity.currentQuotationIndex= currentProductEntityIndex;
		}
		
		// An out-of-range index leaves the current product and data unchanged.
		if(currentProductEntityIndex >= 0 && currentProductEntityIndex < mProductEntityList.size()){
			currentProductEntity = mProductEntityList.get(currentProductEntityIndex);
			
			// Shows the prev and next buttons as disabled at the two ends of the list.
			if(currentProductEntityIndex <= 0){
				ib_prev.setImageResource(R.drawable.prev_disable);
			}else{
				ib_prev.setImageResource(R.drawable.prev_able);
			}
			
			if(currentProductEntityIndex >= mProductEntityList.size() - 1){
				ib_next.setImageResource(R.drawable.next_disable);
			}else{
				ib_next.setImageResource(R.drawable.next_able);
			}

			mNameCode.setText(currentProductEntity.getName() + "\n" + currentProductEntity.getCode());
			
			// 清空数据
			this.ohlcAll.clear();
			this.isBackDataEnd = false;
			// 跳到最后
        	this.ohlcIndex = 0;
        	// Resets the chart's own scroll, so the view starts at the newest end.
        	this.macandlestickchart.setCandleSticksRightOffsetNum(0);
        	// Draws the now empty chart at once, so old candles are not shown while the new
        	// request is pending.
        	this.reSetOHLC();
        	
        	if(CIV_EXApplication.connServiceState.get()){
	        	requestSequenceFront = PacketSequence.next();
	        	// First page: OHLC_SIZE + OHLC_SIZE/2 = 75 rows, with 0 as the begin value, so
	        	// some rows lie outside the first window for scrolling.
	        	CivexApi.requestKData(productType,requestSequenceFront, ohlcType, currentProductEntity.getCode(),0, OHLC_SIZE + (OHLC_SIZE/2), true);
				
	        	loadingDialog.showLoading();
			}
		}
	}
	
	// 工具栏选项对应的K线类型
	protected void reSetOhlcType(int mkToolBarSelect)
	{
		// Only selections 2 to 8 map to a K type. Any other value leaves ohlcType unchanged, and 1
		// is handled by the listener as a tab switch.
		switch (mkToolBarSelect) {
		
		case 2:
			this.ohlcType = DataDefine.KT_DAY;
			break;
		case 3:
			this.ohlcType = DataDefine.KT_WEEK;
			break;
		case 4:
			this.ohlcType = DataDefine.KT_MONTH;
			break;
		case 5:
			this.ohlcType = DataDefine.KT_MIN5;
			break;
		case 6:
			this.ohlcType = DataDefine.KT_MIN15;
			break;
		case 7:
			this.ohlcType = DataDefine.KT_MIN30;
			break;
		case 8:
			this.ohlcType = DataDefine.KT_MIN60;
			break;
		}
	}
	
	protected String getDateLab(int ohlcType,int date){
		String dateLab = null;
		switch (ohlcType) {
		// Day, week and month bars are labelled to the day. The minute types pass the date through
		// the matching KTimeUtil helper and are labelled to the minute.
		case DataDefine.KT_DAY:
		case DataDefine.KT_WEEK:
		case DataDefine.KT_MONTH:
			dateLab = DateUtil.getStrTimeFormat(date, "yyyyMMdd");
			break;
		case DataDefine.KT_MIN5:
			dateLab = DateUtil.getStrTimeFormat(KTimeUtil.timeToEndMin5(date), "yyyyMMddHHmm");
			break;
		case DataDefine.KT_MIN15:
			dateLab = DateUtil.getStrTimeFormat(KTimeUtil.timeToEndMin15(date), "yyyyMMddHHmm");
			break;
		case DataDefine.KT_MIN30:
			dateLab = DateUtil.getStrTimeFormat(KTimeUtil.timeToEndMin30(date), "yyyyMMddHHmm");
			break;
		case DataDefine.KT_MIN60:
			// 需要处理时间
			dateLab = DateUtil.getStrTimeFormat(KTimeUtil.timeToEndMin60(date), "yyyyMMddHHmm");
			break;
		}
		
		// Null for an unknown K type. All rows then share the null key, so later rows replace
		// earlier ones.
		return dateLab;
	}
	
	class MKToolBarOnChangeListenerRealize implements MKToolBarOnChangeListener{
		@Override
		public void onChangeSelect(int select) {
			// Selection 1 switches to the chart tab for productType, passing on the recorded
			// source page. Any other selection changes the K type and reloads.
			if(select == 1) {
				// 跳转
				if(QuotationKChartActivity.PRODUCT_TYPE_GUADAN == productType){
					QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_CHART,QuotationActivityGroup.FromClass);
				}else{
					QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_CHART,QuotationActivityGroup.FromClass);
				}
			}else{
				reSetOhlcType(select);
				
				reSetQuotationChart();
			}
		}
	}
	
	private TimerTask autoRefreshTask = new TimerTask() {
		public void run() {
			// Refreshes only when connected, resumed, with a product chosen and data already
			// loaded, so it never sends the first request itself.
			if (CIV_EXApplication.connServiceState.get() && ohlcAll.size() > 0 && whetherAllowTheRequest && currentProductEntity != null) {
				// The newest row's date is the start, so the reply replaces that bar by label and
				// appends any newer ones.
				int beginTime = ohlcAll.get(ohlcAll.size() - 1).getDate();

				requestSequenceFront = PacketSequence.next();
				// Sent without a loading dialog. It still replaces requestSequenceFront, so a
				// reply to an earlier load or refresh is then ignored.
				CivexApi.requestKData(productType,requestSequenceFront, ohlcType, currentProductEntity.getCode(), beginTime, OHLC_SIZE, false);
			}
		}
	};


}

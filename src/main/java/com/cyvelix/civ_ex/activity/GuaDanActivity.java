/*
 * Shows a horizontally scrollable list of GuadanBean quotes, filled once by a sequenced request
 * and then updated every five seconds for only the rows on screen. Server replies arrive in
 * handlerMessage and are routed by their sequence number to firstLoadData or refreshData. Both
 * write into the public static mGuaDanList, which also backs the adapter. Refresh requests go out
 * only between onResume and onPause, and onDestroy stops the timer and empties the list.
 */
package com.cyvelix.civ_ex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.QuotationPopBar;
import com.cyvelix.civ_ex.adapter.GuaDanAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.dialog.LoadingDialog;
import com.cyvelix.civ_ex.entity.GuadanBean;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.widget.HVScrollListView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaDanActivity extends ReceiveActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Matched against each reply's sequence; the loading dialog's cancel or timeout sets it to -1,
	 * so a late reply to that request no longer matches.
	 */
	private int mSequence;//连接服务的顺序（初始化加载数据）
	private int mSequenceRefresh;//连接服务的顺序（刷新数据）
	private GuaDanAdapter mDataAdapter;
	private HVScrollListView mListView;
	
	private LinearLayout mListHead;
	private LinearLayout mScrollH;
	
	private boolean isFirst = true;//是否为第一次执行
	private QuotationPopBar quotationPopBar;
	/**
	 * Static, so it outlives this activity instance until onDestroy clears it; item clicks publish
	 * an index into it through currentGuaDanIndex.
	 */
	public static List<GuadanBean> mGuaDanList = new ArrayList<GuadanBean>();
	public static int currentGuaDanIndex = 0;//当前挂单的索引
	private Timer mRefreshTimer;
	/**
	 * Set in onResume and cleared in onPause; timer ticks arriving while paused send nothing.
	 */
	private boolean whetherAllowTheRequest;//暂停界面时是否允许刷新数据的标记
	private LoadingDialog loadingDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_guadan);
		
		View title_list = findViewById(R.id.title_list);
		
		mListView = (HVScrollListView) findViewById(android.R.id.list);
		mListHead = (LinearLayout) findViewById(R.id.listHead);
		
		mScrollH = (LinearLayout) findViewById(R.id.scrollH);
		// 调整listhead的距离
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        mListHead.measure(w, h);  
        mScrollH.measure(w, h);  
        // The fixed part of the header is its full width minus the scrollable part, and the
        // scrollable part gets the rest of the screen, e.g. screen 480, header 700, scroll part
        // 500 gives 480 - 200 = 280.
        int scrollHeadWidth = screenWidth - (mListHead.getMeasuredWidth() - mScrollH.getMeasuredWidth());
        mScrollH.setLayoutParams(new LayoutParams(scrollHeadWidth, LayoutParams.WRAP_CONTENT));
        mListView.setListHead(mScrollH);
        mListView.setHandler(new HVScrollListHandler());
        mListView.setOnItemClickListener(this);
        
        // If the scrollable columns fit, both arrows are disabled; otherwise the list starts at
        // its left edge, so only the next arrow is enabled.
        if(mScrollH.getMeasuredWidth() <= scrollHeadWidth) {
        	 ((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
        	 ((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_disable);
        } else {
        	((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
        	((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_able);
        }
        
        
        ((TextView) findViewById(R.id.title_middle_text)).setText(R.string.trade_guadan);
		
		this.findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_refresh).setVisibility(View.GONE);
		title_list.setOnClickListener(this);
		title_list.setVisibility(View.VISIBLE);
		mDataAdapter = new GuaDanAdapter(this,mListView, scrollHeadWidth);
		mListView.setAdapter(mDataAdapter);
		
        quotationPopBar = new QuotationPopBar(this);
        
        //循环执行刷新数据
        mRefreshTimer = new Timer();
        // First tick after five seconds, then one every five seconds until onDestroy cancels the
        // timer.
        mRefreshTimer.schedule(timerRefreshTask, 5*1000, 5*1000);
        
        
        // Built on the parent activity rather than this one; cancelling or timing out also
        // invalidates mSequence.
        loadingDialog = new LoadingDialog(this.getParent()){
			@Override
			protected void cancelAndTimeoutDeal() {
				mSequence = -1;
				super.cancelAndTimeoutDeal();
			}
        	
        };
        
		
	}
	
	
	private TimerTask timerRefreshTask = new TimerTask() {
		public void run() {
			// sendMessage posts the tick to the main looper, so the refresh request is built on
			// the UI thread, not the timer thread.
			dataRefreshHandler.sendMessage(dataRefreshHandler.obtainMessage(1));
		}
	};
	
	private Handler dataRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Refresh sequence is taken only when allowed, so replies to an older refresh still
			// match until a new one is sent.
			if(whetherAllowTheRequest){
				mSequenceRefresh = PacketSequence.next();
				JSONArray reqData = getRefreshReqData();
				// No request when no rows are visible or the list is empty.
				if(reqData.length()>0){
					CivexApi.getRefreshGuaDanHQ(reqData,mSequenceRefresh,CIV_EXApplication.SESSIONID);
				}
			}
		}
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		whetherAllowTheRequest = true;
		// The full load runs only while the list holds at most one entry; otherwise the periodic
		// refresh keeps the existing rows current.
		if(mGuaDanList.size()<=1){
			requestData();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		whetherAllowTheRequest = false;
	}
	
	
	@Override
	public void handlerMessage(Object msg) {
		
		ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(packet);
		// A reply is handled as a first load before it is considered as a refresh; any other
		// sequence is ignored.
		if (mSequence == sequence) {
			firstLoadData(packet);
		}else if(mSequenceRefresh == sequence){
			refreshData(packet);
		} 
	}
	
	
	/**
	 * 获取数据
	 * @param packet
	 */
	protected void firstLoadData(ByteBuffer packet) {
		try {
			byte[] body = PacketHandler.unpackBody(packet);
			if (body != null) {
				String json = new String(body, "utf-8");
				List<Map<String,String>> list = Json_SP_Helper.parseJson(json);
				// The first load replaces the list wholesale rather than merging into it.
				mGuaDanList.clear();
				for (Map<String,String> map : list) {
					GuadanBean bean = new GuadanBean();
					bean.initWithJsonKeysMap(map);
					mGuaDanList.add(bean);
				}
				isFirst = false;
				mDataAdapter.setDataList(mGuaDanList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the body is null or parsing throws, so the dialog never stays up after a
		// matching reply.
		loadingDialog.dismissDialog();
	}
	
	
	/**
	 * 刷新数据
	 * @param packet
	 */
	protected void refreshData(ByteBuffer packet) {
		try {
			byte[] body = PacketHandler.unpackBody(packet);
			if (body != null) {
				String json = new String(body, "utf-8");
				List<Map<String,String>> list = Json_SP_Helper.parseJson(json);
				// Each reply entry updates or removes only the first bean with the same product
				// code; entries whose code matches no bean are ignored. Breaking right after
				// remove(i) keeps the shifted indices from being walked.
				for (Map<String,String> map : list) {
					String code = map.get("productcode");
					for(int i=0;i<mGuaDanList.size();i++){
						GuadanBean bean = mGuaDanList.get(i);
						if(bean.getCode().equals(code)){
							if(map.get("deleted")!=null){
								mGuaDanList.remove(i);
							}else{
								bean.updateWithJsonKeysMap(map);
							}
							break;
						}
					}
				}
				isFirst = false;
				mDataAdapter.setDataList(mGuaDanList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
			break;
		
		case R.id.title_list:
			quotationPopBar.show(findViewById(R.id.header));
			break;
		}
		
	}
	
	
	private void requestData() {
		// Nothing is sent and no dialog is shown while the service connection is down.
		if(CIV_EXApplication.connServiceState.get())
		{
			mSequence = PacketSequence.next();
			CivexApi.getGuaDanHQ(mSequence,CIV_EXApplication.SESSIONID);
			loadingDialog.showLoading();
		}
	}
	
	
	/**
	 * 刷新时的请求数据
	 * @return
	 */
	protected JSONArray getRefreshReqData() {
		JSONArray jarray = new JSONArray();
		// Only on-screen rows are asked for; the size check guards against the list having shrunk
		// below the last visible position.
		int firstPos = mListView.getFirstVisiblePosition();
		int lastPos = mListView.getLastVisiblePosition();
		for(int i=firstPos;i<=lastPos && i<mGuaDanList.size();i++){
			GuadanBean bean = mGuaDanList.get(i);
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("productcode", bean.getCode());
				jobject.put("newprice", bean.getNewprice());
				jobject.put("turnover", bean.getTurnover());
				jobject.put("buysurnumber", bean.getBuysurnum());
				jobject.put("salesurnumber", bean.getSalesurnum());
				jarray.put(jobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jarray;
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A horizontal drag can end on a row; the moving flag keeps that from opening the chart.
		if(!mListView.moving){
			currentGuaDanIndex = position;
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_CHART);
		}
	}
	
	@Override
	protected void onDestroy() {
		mGuaDanList.clear();
		// Stops further ticks; the list is cleared first so a stale static list is not shown to
		// the next instance.
		mRefreshTimer.cancel();
		super.onDestroy();
	}
	
	
	class HVScrollListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// arg1 of 1 disables only the previous arrow, 3 only the next arrow, 4 both; any other
			// value enables both.
			if (msg.what == 1) {
				((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(msg.arg1 == 1 || msg.arg1 == 4 ? R.drawable.prev_disable : R.drawable.prev_able);
				((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(msg.arg1 == 3 || msg.arg1 == 4 ? R.drawable.next_disable : R.drawable.next_able);

			}
		}
	}
	
	
	
	
}

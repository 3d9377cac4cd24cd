/*
 * Shows a list of RenGouBean rows in a horizontally scrollable list and keeps the visible rows
 * updated from the server. requestData sends a full-list request tagged with mSequence. A Timer
 * posts every 5 seconds to a main-thread handler, which asks for updates to the visible rows only,
 * tagged with mSequenceRefresh, and only while the screen is in the foreground. handlerMessage
 * compares each reply's sequence with these two fields: firstLoadData replaces the list, and
 * refreshData updates or removes rows in place. On the first run, a QuotationPopHint appears once
 * the window gains focus and the full list is requested when it is dismissed; after that, onResume
 * makes the request.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.QuotationPopBar;
import com.cyvelix.civ_ex.activity_extra.QuotationPopHint;
import com.cyvelix.civ_ex.adapter.RenGouAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.entity.RenGouBean;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;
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

public class RenGouActivity extends ReceiveActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Sequence of the pending full-list request. It is set to -1 on cancel or timeout so that a
	 * late reply matches nothing.
	 */
	private int mSequence;
	/**
	 * Sequence of the latest visible-rows refresh request; each timer tick that sends a request
	 * overwrites it.
	 */
	private int mSequenceRefresh;
	private TimeoutTimer timeoutTimer;
	private ProgressDialog progressDialog;
	/** HVScrollListView */
	private HVScrollListView mListView;
	private LinearLayout mListHead;
	private LinearLayout mScrollH;
	private List<RenGouBean> mDataList;
	private RenGouAdapter mDataAdapter;
	private Timer mRefreshTimer;
	private boolean isFirst=true;

	private TimerTask timerRefreshTask;
	private Handler handler;

	private QuotationPopBar quotationPopBar;
	private QuotationPopHint quotationPopHint;
	
	// 界面处于前台时为true，只有这时才发送刷新请求。
	private boolean whetherAllowTheRequest;
	/**
	 * Static, so it is shared by every instance in the process. Once the hint has been shown,
	 * later instances skip it and load their data from onResume.
	 */
	public static boolean hasShowPopHint=false;

	private final int POP_HINT_COUNT_LIMIT = 5;

	/**
	 * Compared with POP_HINT_COUNT_LIMIT in onWindowFocusChanged, and assigned only while the hint
	 * has not been shown.
	 */
	private int popHintCount;

	public int getPopHintCount() {
		return 1;
	}

	/**
	 * Builds the task and handler in the constructor. The Handler binds to the looper of the
	 * constructing thread, which for an activity is the main thread.
	 */
	public RenGouActivity() {
		super();
		timerRefreshTask = new TimerTask() {
			public void run() {
				// sendMessage has handleMessage run on the main thread, where the handler was
				// made, not on the Timer thread.
				handler.sendMessage(handler.obtainMessage(1));
			}
		};
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Ticks that arrive while paused are dropped; the timer itself runs until
				// onDestroy.
				if (whetherAllowTheRequest) {
					JSONArray reqData = getRefreshReqData();
					// An empty visible range, for example before the first load, sends no request.
					if (reqData.length() != 0) {
						mSequenceRefresh = PacketSequence.next();
						CivexApi.getRefreshRenGouHQ(reqData, mSequenceRefresh, CIV_EXApplication.SESSIONID);
					}
				}
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_rengou);
		View title_list=findViewById(R.id.title_list);

		((TextView)findViewById(R.id.title_middle_text)).setText(R.string.trade_rengou);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_refresh).setVisibility(View.GONE);
		title_list.setOnClickListener(this);
		title_list.setVisibility(View.VISIBLE);
		
		mListView = (HVScrollListView)findViewById(android.R.id.list);
		mListHead = (LinearLayout)findViewById(R.id.listHead);
		mScrollH = (LinearLayout)findViewById(R.id.scrollH);
		// The whole screen width is what the fixed and scrolling columns have to share.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
	    // UNSPECIFIED specs let both headers measure at their natural widths.
	    int w = View.MeasureSpec.makeMeasureSpec( 0 , View.MeasureSpec.UNSPECIFIED  );
	    int h = View.MeasureSpec.makeMeasureSpec( 0 , View.MeasureSpec.UNSPECIFIED  );
	    mListHead.measure(w, h);
	    mScrollH.measure(w, h);
	    // Width left for the scrolling columns after the fixed columns. Example: a screen of 720,
	    // a full header of 900 and a scroll part of 600 give fixed columns of 300, so
	    // scrollHeadWidth is 420. Since 600 > 420, the next arrow starts enabled.
	    int scrollHeadWidth = screenWidth -  (mListHead.getMeasuredWidth() -  mScrollH.getMeasuredWidth());
	    
	    mScrollH.setLayoutParams(new LinearLayout.LayoutParams(scrollHeadWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	    mListView.setListHead(mScrollH);
	    mListView.setHandler(new HVScrollListHandler());
	    mListView.setOnItemClickListener(this);
	    
	    if(mScrollH.getMeasuredWidth() <= scrollHeadWidth){
	    	//全部显示，前后指示灯全部设置disable
	    	((ImageView)mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
	    	((ImageView)mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_disable);
	    }else{
	    	//只显示一部分，左侧disable，右侧able
	    	((ImageView)mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
	    	((ImageView)mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_able);
	    }
	    
	    // Filled by firstLoadData, and changed in place by refreshData and read by the click and
	    // refresh code.
	    mDataList = new ArrayList<RenGouBean>();
	    
		mDataAdapter = new RenGouAdapter(this, mListView, scrollHeadWidth);
		mListView.setAdapter(mDataAdapter);
		
		// 初始化 the QuotationPopBar UI
		quotationPopBar=new QuotationPopBar(this);
		// 初始化 the QuotationPopHint UI
		quotationPopHint=new QuotationPopHint(this);
		// 设置 the quotation help pop alert 的响应
		quotationPopHint.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// get it rengou hq
				requestData();
			}
		});
		
		// The first tick comes after 5000 ms and then every 5000 ms, until onDestroy cancels the
		// timer.
		mRefreshTimer = new Timer();
		mRefreshTimer.schedule(timerRefreshTask, 5000, 5000);
		
		if(!hasShowPopHint)
			popHintCount=getPopHintCount();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		whetherAllowTheRequest = true;
		
		// resume后，每次都request it hq
		if (hasShowPopHint) {
			requestData();
		}
	}
	
	// 在从 交易界面 转到 交易子界面 时，不刷新行情
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the periodic refresh requests while another screen is in front.
		whetherAllowTheRequest = false;
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer before teardown so no further ticks post to the handler.
		mRefreshTimer.cancel();
		super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Shows the hint at most once per process, anchored to the first child of the content
		// root, and only after the window has focus.
		if (hasFocus && !hasShowPopHint && popHintCount <=POP_HINT_COUNT_LIMIT) {
			quotationPopHint.show(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), 0);
			hasShowPopHint = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void handlerMessage(Object obj) {
		ByteBuffer packet = ByteBuffer.wrap((byte[])obj);
		int sequence = PacketHandler.getSequence(packet);
		// A reply that matches neither sequence, such as one for a cancelled request, is ignored.
		if(mSequence == sequence){
			firstLoadData(packet);// 首次加载数据
		}else if(mSequenceRefresh == sequence){
			refreshData(packet);// 刷新数据
		}
	}
	
	/**
	 * Rebuilds mDataList from the reply's JSON rows and hands it to the adapter. The dialog
	 * dismissal and timer cancel sit after the try block, so they run even if parsing throws.
	 */
	protected void firstLoadData(ByteBuffer packet){
		try {
			byte[] body = PacketHandler.unpackBody(packet);
			if(body != null){
				String bodyJson = new String(body,"utf-8");
				
				List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);
				
				mDataList.clear();
				
				RenGouBean bean;
				for(Map<String, String> map : dataList){
					bean = new RenGouBean();
					bean.initWithJsonKeysMap(map);
					mDataList.add(bean);
				}
				
				isFirst = false;
				mDataAdapter.setDataList(mDataList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialog.dismiss();
		if(timeoutTimer != null){
			timeoutTimer.cancel();
		}
	}
	
	/**
	 * For each returned row, scans mDataList for the bean with the same productcode. If the row
	 * has no "deleted" key the bean is updated; if it has one, whatever its value, the bean is
	 * removed. Codes not already in the list are ignored, so a refresh never adds rows. Example: a
	 * reply with A, and with B marked deleted, updates A and removes B.
	 */
	protected void refreshData(ByteBuffer packet){
		try {
			byte[] body = PacketHandler.unpackBody(packet);
			if(body != null){
				String bodyJson = new String(body,"utf-8");
				List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);
				String code;
				RenGouBean bean;
				for(Map<String, String> map : dataList){
					code = map.get("productcode");
					for(int i=0; i<mDataList.size(); i++){
						bean = mDataList.get(i);
						if(bean.getCode().equals(code)){
							if(map.get("deleted") == null){
								bean.updateWithJsonKeysMap(map);
								break;
							}else{
								mDataList.remove(i);//删除的数据
								break;
							}
						}
					}
				}

				isFirst = false;
				// The beans are changed in place, so notifying the adapter is enough; no new list
				// is set.
				mDataAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the header arrows from msg.arg1. A value of 1 or 4 disables the previous arrow and 3
	 * or 4 disables the next one; any other value enables both.
	 */
	class HVScrollListHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				((ImageView)mListHead.findViewById(R.id.imageViewPrev)).setImageResource(msg.arg1==1||msg.arg1==4?R.drawable.prev_disable:R.drawable.prev_able);
		    	((ImageView)mListHead.findViewById(R.id.imageViewNext)).setImageResource(msg.arg1==3||msg.arg1==4?R.drawable.next_disable:R.drawable.next_able);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			// Back does not finish the activity; it switches MainActivity's tab to home.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
			break;
		case R.id.title_list:
			quotationPopBar.show(findViewById(R.id.header));
			break;
		}
	}
	
// 交易 行情 request 参数 
	private void requestData() {
		// With no service connection nothing is sent and no dialog appears.
		if (CIV_EXApplication.connServiceState.get()) {
			// Closes the previous request's timer and dialog before starting a new one.
			if(timeoutTimer != null){
				timeoutTimer.cancel();
				progressDialog.dismiss();
			}
			mSequence = PacketSequence.next();
			CivexApi.getRenGouHQ(mSequence, CIV_EXApplication.SESSIONID);
			// Uses the parent activity as the dialog's context. The dialog can be cancelled, which
			// abandons the request.
			progressDialog = ProgressDialog.show(getParent(), "", "正在加载...", true, true, new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					// Setting the sequence to -1 makes handlerMessage ignore the reply if it still
					// arrives.
					mSequence = -1;
					if(timeoutTimer != null){
						timeoutTimer.cancel();
					}
				}});
			timeoutTimer = new TimeoutTimer(){
				@Override
				public void timerOutFunction() {
					// On timeout, any late reply is ignored in the same way and the dialog is
					// closed.
					mSequence = -1;
					Toast.makeText(RenGouActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}
	
	/**
	 * Builds an array of {productcode, hasnumber} objects for the rows from the first to the last
	 * visible position inclusive, bounded by the list size. Example: with positions 3 to 7 visible
	 * and 5 items, only rows 3 and 4 are sent.
	 */
	protected JSONArray getRefreshReqData(){//当前可视范围内要查询的数据
		JSONArray jarray = new JSONArray();
		
		int firstPos = mListView.getFirstVisiblePosition();
		int lastPos = mListView.getLastVisiblePosition();
		
		RenGouBean bean;
		JSONObject jobject;
		for(int i=firstPos; i<=lastPos && i<mDataList.size(); i++){
			bean = mDataList.get(i);
			
			jobject = new JSONObject();
			try {
				jobject.put("productcode", bean.getCode());
				jobject.put("hasnumber", bean.getHasnumber());
				jarray.put(jobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jarray;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps while the list is scrolling, so a drag does not open a row.
		if(!mListView.moving){
			RenGouBean bean = mDataList.get(position);
			// The detail URL is the constant prefix followed by the bean id. It is stored in
			// WebInfoActivity's static fields before the tab switch.
			WebInfoActivity.parentTAB=QuotationActivityGroup.TAB_TAG_RENGOU_LIST;
			WebInfoActivity.url=Constants.URL_QUOTATION_DETAIL_RENGOU+bean.getId();
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_WEBINFO);
		}
	}
}

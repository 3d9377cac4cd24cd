/*
 * Shows a live auction price list whose scrolling columns move sideways under a fixed header.
 * onResume requests the full list with a progress dialog and timeout, and a 5-second timer
 * requests updates for the rows on screen while the activity is resumed. handlerMessage routes
 * each reply by sequence: the full-load sequence rebuilds the list, and the refresh sequence
 * updates or removes existing rows. Cancelling or timing out sets mSequence to -1, so a late
 * full-load reply is dropped.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.QuotationPopBar;
import com.cyvelix.civ_ex.adapter.DypriceAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.entity.DypriceBean;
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

public class DypriceActivity extends ReceiveActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private HVScrollListView mListView;
	
	private boolean isFirst = true;
	private DypriceAdapter mDataAdapter;
	private List<DypriceBean> mDypriceList;
	private int mSequence ;
	private int mSequenceRefresh;
	private ProgressDialog progressDialog;
	
	/**
	 * True only between onResume and onPause; the periodic refresh skips its request while false.
	 */
	private boolean whetherAllowTheRequest;
	/**
	 * Time the full load was sent, used by firstLoadData to correct each auction's remaining time
	 * for network delay.
	 */
	private long requestTime;
	private Timer mRefreshTimer;
	private LinearLayout mScrollH;
	private TimeoutTimer timeoutTimer;

	private QuotationPopBar quotationPopBar;
	private LinearLayout mListHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dyprice);

		View title_list = findViewById(R.id.title_list);
		TextView title_middle_text = findViewById(R.id.title_middle_text);
		View title_refresh = findViewById(R.id.title_refresh);
		title_middle_text.setText(R.string.trade_dyprice);
		title_refresh.setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(this);
		title_list.setOnClickListener(this);
		title_list.setVisibility(View.VISIBLE);

		mListView = (HVScrollListView) findViewById(android.R.id.list);
		mListHead = (LinearLayout) findViewById(R.id.listHead);
		mScrollH = (LinearLayout) findViewById(R.id.scrollH);

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
        mListHead.measure(w, h);
              mScrollH.measure(w, h);
        // the scrollable header gets whatever width the fixed columns leave free
        int scrollHeadWidth = screenWidth - (mListHead.getMeasuredWidth() - mScrollH.getMeasuredWidth());
        mScrollH.setLayoutParams(new LinearLayout.LayoutParams(scrollHeadWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        mListView.setListHead(mScrollH);
        mListView.setHandler(new HVScrollListHandler());
        mListView.setOnItemClickListener(this);

        // Example: screen 720 and a head of 900 with a scroll part of 600 gives 300 fixed and 420
        // free. Since 600 exceeds 420, the next arrow starts enabled; if the columns fit, both
        // arrows are disabled.
        if (mScrollH.getMeasuredWidth() <= scrollHeadWidth) {
            ((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
            ((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_disable);
        } else {
            ((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
            ((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_able);
        }
        mDypriceList = new ArrayList<DypriceBean>();
		mDataAdapter = new DypriceAdapter(this, mListView, scrollHeadWidth);
		mListView.setAdapter(mDataAdapter);

		quotationPopBar = new QuotationPopBar(this);

		mRefreshTimer = new Timer();
		// First fires 5 s after creation, then every 5 s until onDestroy cancels it.
		mRefreshTimer.schedule(timerRefreshTask, 5000, 5000);
	}


    @Override
	protected void onResume() {
		super.onResume();
		whetherAllowTheRequest = true;
		requestTime = System.currentTimeMillis();
		requestData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		whetherAllowTheRequest = false;
	}

	@Override
	protected void onDestroy() {
		// Both timers must stop here or they keep firing against a destroyed activity.
		mRefreshTimer.cancel();
		mDataAdapter.stopRemainingTimer();
		super.onDestroy();
	}

	@Override
	public void handlerMessage(Object msg) {
		ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(packet);
		if (mSequence == sequence) {
			firstLoadData(packet);
		} else if (mSequenceRefresh == sequence) {
			refreshData(packet);
		}
	}
	
	protected void firstLoadData(ByteBuffer packet) {
		try {
			byte[] bodyByte = PacketHandler.unpackBody(packet);
			if (bodyByte != null) {
				String bodyJson = new String(bodyByte, "utf-8");
				List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);
				mDypriceList.clear();
				DypriceBean bean;
				long delay;
				for (Map<String, String> map : dataList) {
					bean = new DypriceBean();
					bean.initWithJsonKeysMap(map);
					// Elapsed milliseconds divided by 2000 with integer division: 4500 ms elapsed
					// gives 2, and 1999 ms gives 0. The result is subtracted from every bean's
					// remaining time.
					delay = (System.currentTimeMillis() - requestTime)/2000;
					Log.i("delay---", String.valueOf(delay));
					bean.setRemainingTime(bean.getRemainingTime()-delay);
					mDypriceList.add(bean);
				}
				isFirst = false;
				mDataAdapter.setDataList(mDypriceList);
				mDataAdapter.startRemainingTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if parsing failed, so the dialog closes and the timeout cannot fire
		// afterwards.
		progressDialog.dismiss();
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
	}

	/**
	 * Only changes rows already in the list. Codes not found are ignored, and an entry with any
	 * "deleted" key removes its row instead of updating it.
	 */
	protected void refreshData(ByteBuffer packet) {
		try {
			byte[] bodyByte = PacketHandler.unpackBody(packet);
			if (bodyByte != null) {
				String bodyJson = new String(bodyByte, "utf-8");
				List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);
				DypriceBean bean;
				for (Map<String, String> map : dataList) {
					String code = map.get("auction_code");
					for (int i=0; i<mDypriceList.size(); i++) {
						 bean = mDypriceList.get(i);
						if (bean.getCode().equals(code)) {
							if (map.get("deleted") == null) {
								bean.updateWithJsonKeysMap(map);
							} else {
								mDypriceList.remove(i);
							}
							 // Stops after the first match, which also keeps the index loop valid
							 // after a remove shifts later rows down.
							 break;
						}
					}
				}
				isFirst = false;
				mDataAdapter.setDataList(mDypriceList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Back switches the main tab to home instead of finishing, since this screen lives
			// inside a tab host.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
			break;
		case R.id.title_list:
			quotationPopBar.show(findViewById(R.id.header));
			break;
		}
	}

	/**
	 * Does nothing without a service connection. Otherwise any earlier timeout and dialog are
	 * cleared, so only one full load is pending.
	 */
	private void requestData() {
		if (CIV_EXApplication.connServiceState.get()) {
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				progressDialog.dismiss();
			}
			mSequence = PacketSequence.next();
        	CivexApi.getDypriceHQ(mSequence, CIV_EXApplication.SESSIONID);
			// The dialog is shown on the parent activity, and cancelling it drops the pending load
			// by setting mSequence to -1.
			progressDialog = ProgressDialog.show(getParent(), "", "正在加载...", true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSequence = -1;
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
						}
					});
			timeoutTimer = new TimeoutTimer() {
				@Override
				public void timerOutFunction() {
					mSequence = -1;
					Toast.makeText(DypriceActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}

	/**
	 * Runs on the Timer's background thread, so it only posts a message; the request and the list
	 * access happen in dataRefreshHandler on the thread that created it.
	 */
	private TimerTask timerRefreshTask = new TimerTask() {
		@Override
		public void run() {
			dataRefreshHandler.sendMessage(dataRefreshHandler.obtainMessage(1));
		}
	};
	private Handler dataRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (whetherAllowTheRequest) {
				mSequenceRefresh = PacketSequence.next();
				CivexApi.getRefreshDypriceHQ(getRefreshReqData(), mSequenceRefresh,
						CIV_EXApplication.SESSIONID);
				}
		}
	};

    /**
     * Lists only the visible rows, bounded by the list size: first 3, last 9 and 7 items sends
     * rows 3 to 6. Each entry carries the auction code and its current price.
     */
    protected JSONArray getRefreshReqData(){
    	JSONArray jarray = new JSONArray();
    	int firstPos=mListView.getFirstVisiblePosition();
    	int lastPos=mListView.getLastVisiblePosition();
    	DypriceBean bean;
    	for(int i=firstPos;i<=lastPos && i<mDypriceList.size();i++){
    		bean= mDypriceList.get(i);
    		JSONObject jobject=new JSONObject();
        	try {
        		jobject.put("auction_code", bean.getCode());
    			jobject.put("auc_due_price", bean.getNewPrice());
    			jarray.put(jobject);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
		return jarray;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps during a horizontal drag are ignored, so sliding the columns does not open a detail
		// page.
		if (!mListView.moving) {
			DypriceBean bean = mDypriceList.get(position);
            WebInfoActivity.url = Constants.URL_QUOTATION_DETAIL_DYPRICE + bean.getId();
            WebInfoActivity.parentTAB = QuotationActivityGroup.TAB_TAG_DYPRICE_LIST;
            QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_WEBINFO);
		}
	}


	/**
	 * Updates the header arrows for messages with what 1: an arg1 of 1 or 4 disables the prev
	 * arrow, and 3 or 4 disables the next arrow.
	 */
	class HVScrollListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.what==1){
	        	((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource((msg.arg1 == 1 || msg.arg1 == 4) ? R.drawable.prev_disable : R.drawable.prev_able);
	        	((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource((msg.arg1 == 3 || msg.arg1 == 4) ? R.drawable.next_disable : R.drawable.next_able);
        	}
        }
    }
}

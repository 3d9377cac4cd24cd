/*
 * Shows a horizontally scrollable list loaded from the server. onResume sends a full-list request
 * tagged with the sequence mSequence and shows a progress dialog guarded by a timeout. Replies
 * arrive in handlerMessage and are routed by sequence number: firstLoadData replaces the whole
 * list, and refreshData merges changes into it by yyorderid. A five-second Timer posts to the
 * main-thread handler. While the screen is resumed, each tick sends a refresh request listing only
 * the visible rows. Tapping a row puts its detail address into WebInfoActivity's static fields and
 * switches to the web-info tab.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cyvelix.civ_ex.adapter.YaoYueAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.entity.YaoYueBean;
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

public class YaoYueActivity extends ReceiveActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private YaoYueAdapter mDataAdapter;
	private List<YaoYueBean> mDataList;
	/**
	 * The sequence numbers of the latest full-list and refresh requests. Only replies carrying
	 * them are processed, and writing -1 to mSequence makes a late full-list reply stop matching.
	 */
	private int mSequence,mSequenceRefresh;
	private LinearLayout mListHead, mScrollH;
	private HVScrollListView mListView;
	private boolean isFirst = true;
	private QuotationPopBar quotationPopBar;
	private Timer mRefreshTimer;
	private ProgressDialog progressDialog;
	private TimeoutTimer timeoutTimer;
	private boolean whetherAllowTheRequest;// 是否允许发送请求 true允许

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yaoyue);

		View title_list = findViewById(R.id.title_list);
		TextView title_middle_text = (TextView) findViewById(R.id.title_middle_text);

		title_middle_text.setText(R.string.trade_yaoyue);

		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_refresh).setVisibility(View.GONE);

		title_list.setOnClickListener(this);
		title_list.setVisibility(View.VISIBLE);

		mListView = (HVScrollListView) findViewById(android.R.id.list);
		mListHead = (LinearLayout) findViewById(R.id.listHead);
		mScrollH = (LinearLayout) findViewById(R.id.scrollH);

		// 获取屏幕分辨率
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();

		// 设置第一列固定宽度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mListHead.measure(w, h);
		mScrollH.measure(w, h);
		// The width is computed as in YSTransferActivity: the screen width minus the header's
		// fixed part is the width given to the scrolling part, mScrollH.
		int scrollHeadWidth = screenWidth
				- (mListHead.getMeasuredWidth() - mScrollH.getMeasuredWidth());
		mScrollH.setLayoutParams(new LinearLayout.LayoutParams(
				scrollHeadWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		mListView.setListHead(mScrollH);
		mListView.setHandler(new HVScrollListHandler());
		mListView.setOnItemClickListener(this);

		if (mScrollH.getMeasuredWidth() <= scrollHeadWidth) {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev))
					.setImageResource(R.drawable.prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext))
					.setImageResource(R.drawable.next_disable);
		} else {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev))
					.setImageResource(R.drawable.prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext))
					.setImageResource(R.drawable.next_able);
		}

		mDataList = new ArrayList<YaoYueBean>();
		mDataAdapter = new YaoYueAdapter(this, mListView,  scrollHeadWidth);
		mListView.setAdapter(mDataAdapter);

		quotationPopBar = new QuotationPopBar(this);
		// The timer lives from onCreate to onDestroy. onPause only stops it from sending requests,
		// so the timer keeps ticking while the screen is paused.
		mRefreshTimer = new Timer();
		// 每5秒刷新一次可见行
		mRefreshTimer.schedule(timerRefreshTask, 5000, 5000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		whetherAllowTheRequest = true;//界面唤醒的时候请求数据
		// Each resume fetches the full list again, through firstLoadData rather than a refresh.
		requestData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		whetherAllowTheRequest = false;// 界面暂停的时候不再请求数据
	}

	@Override
	protected void onDestroy() {
		mRefreshTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void handlerMessage(Object msg) {
		// The message is expected to be a raw packet byte array. Replies whose sequence matches
		// neither field are dropped.
		ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
		int sequence = PacketHandler.getSequence(packet);
		if (mSequence == sequence) {
			firstLoadData(packet);
		} else if (mSequenceRefresh == sequence) {
			refreshData(packet);
		}
	}

	/**
	 * 首次加载数据列表
	 */
	protected void firstLoadData(ByteBuffer packet) {
		try {
			byte[] body = PacketHandler.unpackBody(packet);
			if (body != null) {
				String bodyJson = new String(body, "utf-8");
				List<Map<String, String>> dataList = Json_SP_Helper
						.parseJson(bodyJson);
				// Clearing before refilling makes every full-list reply replace the rows instead
				// of appending to them.
				mDataList.clear();
				for (Map<String, String> map : dataList) {
					YaoYueBean bean = new YaoYueBean();
					bean.initWithJsonKeysMap(map);
					mDataList.add(bean);
				}
				isFirst = false;
				mDataAdapter.setDataList(mDataList);
			}
		} catch (Exception e) {
			// Decode or parse errors are only logged, and the dialog and timeout below are still
			// closed.
			e.printStackTrace();
		}
		// This runs only for replies matching mSequence, which requestData sets in the same call
		// that shows the dialog.
		progressDialog.dismiss();
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
	}
	
	/**
	 * 刷新列表
	 */
	protected void refreshData(ByteBuffer packet) {
		try {
			byte[] body = PacketHandler.unpackBody(packet);
			if (body != null) {
				
				String bodyJson = new String(body, "utf-8");
				List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);
				// Rows are matched by yyorderid against the bean code. A row is updated, or
				// removed when the map has a "deleted" key; codes not already in the list are
				// ignored, so a refresh never adds rows.
				for (Map<String, String> map : dataList) {
					String code = map.get("yyorderid");
					for (int i = 0; i < mDataList.size(); i++) {
						YaoYueBean bean = mDataList.get(i);
						if (bean.getCode().equals(code)) {
							if(map.get("deleted") == null) {
								bean.updateWithJsonKeysMap(map);
							} else {
								mDataList.remove(i);
							}
							
							// Stopping at the first match keeps the loop from reading shifted
							// indexes after a remove.
							break;
						}
					}
				}
				isFirst = false;
				// The list was changed in place, so the adapter only needs to be told to redraw.
				mDataAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Back returns to MainActivity's home tab instead of finishing this activity.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
			break;
		case R.id.title_list:
			quotationPopBar.show(findViewById(R.id.header));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored while mListView.moving is true, so a horizontal drag does not also
		// open a row.
		if (!mListView.moving) {
			YaoYueBean bean = mDataList.get(position);
			String url = Constants.URL_QUOTATION_DETAIL_YAOYUE + bean.getId();
			// Both static fields must be set before the tab switch, because WebInfoActivity reads
			// them in its onResume. parentTAB makes its back button return to this list.
			WebInfoActivity.url = url;
			WebInfoActivity.parentTAB = QuotationActivityGroup.TAB_TAG_YAOYUE_LIST;
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_WEBINFO);
		}
	}

	// 横向滚动
	class HVScrollListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				((ImageView) mListHead.findViewById(R.id.imageViewPrev))
						.setImageResource((msg.arg1 == 1 || msg.arg1 == 4) ? R.drawable.prev_disable
								: R.drawable.prev_able);
				((ImageView) mListHead.findViewById(R.id.imageViewNext))
						.setImageResource((msg.arg1 == 3 || msg.arg1 == 4) ? R.drawable.next_disable
								: R.drawable.next_able);
			}
		}
	}
	
	private TimerTask timerRefreshTask = new TimerTask() {
		@Override
		public void run() {
			// sendMessage posts the tick to the main looper, so handleMessage runs on the main
			// thread rather than the timer thread.
			handler.sendMessage(handler.obtainMessage(1));
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag is true only between onResume and onPause, so ticks while paused send
			// nothing.
			if(whetherAllowTheRequest) {
				JSONArray reqData = getRefreshReqData();
				// An empty array, with no visible rows or an empty list, sends no request and
				// keeps the previous refresh sequence.
				if (reqData.length() != 0) {
					// A fresh sequence per refresh means only the latest refresh reply is applied;
					// earlier ones are dropped in handlerMessage.
					mSequenceRefresh=PacketSequence.next();
					CivexApi.getRefreshYaoYueHQ(reqData, mSequenceRefresh,CIV_EXApplication.SESSIONID);
				}
			}
		};
	};
	
	private void requestData() {
		// Without a service connection the call does nothing at all: no request, no dialog and no
		// timeout.
		if (CIV_EXApplication.connServiceState.get()) {
			// A non-null timer means an earlier request showed a dialog. Both are closed first so
			// that only one dialog and one timeout are ever active.
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				progressDialog.dismiss();
			}
			mSequence = PacketSequence.next();
			CivexApi.getYaoYueHQ(mSequence,CIV_EXApplication.SESSIONID);
			progressDialog = ProgressDialog.show(getParent(), "", "正在加载...",
					true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							// Cancelling the dialog invalidates the pending request, so its reply
							// is ignored when it arrives.
							mSequence = -1;
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
						}
					});
			timeoutTimer = new TimeoutTimer() {
				@Override
				public void timerOutFunction() {
					// On timeout the request is invalidated in the same way as a cancel, and then
					// the user is told.
					mSequence = -1;
					Toast.makeText(YaoYueActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}
	
	//根据Listitem的Position获取当前显示的刷新代码。
	protected JSONArray getRefreshReqData() {
		JSONArray jarray = new JSONArray();

		// The loop covers the visible positions inclusively, up to the end of mDataList: rows
		// removed since the last layout are still counted as visible. Each element sends the
		// row code with its current surnumber.
		int firstPos = mListView.getFirstVisiblePosition();
		int lastPos = mListView.getLastVisiblePosition();

		// The loop stops at the list's end as well. Example: visible positions 3 to 7 with five
		// rows send only positions 3 and 4.
		for (int i = firstPos; i <= lastPos && i < mDataList.size(); i++) {
			YaoYueBean bean = mDataList.get(i);
			JSONObject jobject = new JSONObject();
			try {
				jobject.put("yyorderid", bean.getCode());
				jobject.put("surnumber",bean.getSurnumber());
				jarray.put(jobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jarray;

	}

}

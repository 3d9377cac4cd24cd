/*
 * Shows the quotation table: a list backed by the static mQuotationList, with a header whose inner
 * part scrolls sideways with the rows. On resume, if the connection is up and the list holds at
 * most one row, requestDataFirst asks for the whole table under a fresh sequence number. After
 * that, a timer tick every five seconds asks for just the rows on screen under another sequence.
 * handlerMessage matches each packet against those two numbers, rebuilding the list for the first
 * and updating rows by code for a refresh. whetherAllowTheRequest, true only between onResume and
 * onPause, gates both kinds of request.
 */
package com.cyvelix.civ_ex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.cyvelix.civ_ex.adapter.QuotationListAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.entity.QuotationBean;
import com.cyvelix.civ_ex.protocol.BusinessCode;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;
import com.cyvelix.civ_ex.widget.QuotationScrollListView;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 
 * 
 * 报价表
 * 
 * 
 ******/
@SuppressLint("NewApi")
public class QuotationListActivity extends ReceiveActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String TAG = "QuotationListActivity";
	
	private LinearLayout mListHead;
	private LinearLayout mInternalHead;
	private QuotationScrollListView mListBody;
	
	/**
	 * Static, so it outlives this instance until onDestroy clears it; the empty list then makes
	 * the next onResume request the full table again.
	 */
	public static List<QuotationBean> mQuotationList = new ArrayList<QuotationBean>();  	//报价表数据
	
	private QuotationListAdapter dataAdapter;	//数据加载器
	private ProgressDialog progressDialog;
	private  Timer timer;
	private TimeoutTimer timeoutTimer;
	/**
	 * Only the latest sequence of each kind is kept, so a reply to an older request of either kind
	 * is ignored.
	 */
	private int mSequenceFirst;  	//请求包的序列号
	private int mSequenceRefresh;
	private QuotationPopBar quotationPopBar;	//弹出列表选择框
	private int mScreenWidth;
	public static int currentQuotationIndex = 0;  //当前选中的报价索引
	private boolean whetherAllowTheRequest;    // 是否允许请求服务器
	private TextView tv_back;
	private TextView tv_middle_text;
	private TextView tv_refresh;
	/**
	 * Stays true until a first-request reply arrives; refresh uses it to retry the full load.
	 */
	private boolean isFirst=true;
	private Context mContext = this;
		
	/**
	 * 刷新线程
	 */
	private TimerTask timerTask = new TimerTask() {
		public void run() {
			// sendMessage hands the tick to the main thread, where the handler was made, so the
			// list and views are read there.
			requestServer.sendMessage(requestServer.obtainMessage(1)); 
		}

	};

	/**
	 * 定时发送消息
	 */
	private Handler requestServer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks while paused or before any rows exist send nothing; the timer itself keeps
			// running until onDestroy cancels it.
			if (whetherAllowTheRequest && !mQuotationList.isEmpty()) {
				JSONArray reqData = getRefreshReqData();
				// An empty array, e.g. when no rows are laid out yet, sends nothing and leaves
				// mSequenceRefresh as it was.
				if (reqData.length() > 0) {
					mSequenceRefresh = PacketSequence.next();
					CivexApi.refreshQuotationOffer(reqData, mSequenceRefresh, BusinessCode.BUSI_CODE_PRODUCT_QUOTE_REFRESH, CIV_EXApplication.SESSIONID);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quotation_list);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		View title_list = findViewById(R.id.title_list);
		tv_back = (TextView) findViewById(R.id.title_back);
		tv_middle_text = (TextView) findViewById(R.id.title_middle_text);
		tv_refresh = (TextView) findViewById(R.id.title_refresh);

		mListHead = (LinearLayout) findViewById(R.id.listHead);
		mInternalHead = (LinearLayout) findViewById(R.id.internalhead);
		mListBody = (QuotationScrollListView) findViewById(R.id.listbody);
		
		tv_refresh.setVisibility(View.GONE);
		title_list.setVisibility(View.VISIBLE);
		title_list.setOnClickListener(this);
		tv_middle_text.setText(R.string.trade_peidui);
		tv_back.setOnClickListener(this);

		mListBody.setOnItemClickListener(this);
		mListBody.setItemsCanFocus(true);
		
		// 滚动数据列表的headView
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Measures both header parts at their natural size so the width of the fixed columns,
		// listHead minus internalHead, can be subtracted from the screen width. For example, a 720
		// screen with listHead 900 and internalHead 600 gives 720 - 300 = 420 for the scrolling
		// part.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mListHead.measure(w, h);
		mInternalHead.measure(w, h);
		int scrollHeadWidth = mScreenWidth - (mListHead.getMeasuredWidth() - mInternalHead.getMeasuredWidth());
		mInternalHead.setLayoutParams(new LinearLayout.LayoutParams(scrollHeadWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		mListBody.setListHead(mInternalHead);
		mListBody.setHandler(new ScrollListHandler());
		// If the scrolling columns fit in that width there is nothing to scroll, so both arrows
		// start disabled; otherwise only next starts enabled. In the example, 600 > 420 enables
		// next.
		if (mInternalHead.getMeasuredWidth() <= scrollHeadWidth) {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_disable);
		} else {
			((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(R.drawable.prev_disable);
			((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(R.drawable.next_able);
		}

		dataAdapter = new QuotationListAdapter(inflater, mListBody,scrollHeadWidth);
		// 绑定数据
		dataAdapter.setDataList(mQuotationList);
		mListBody.setAdapter(dataAdapter);
		
		quotationPopBar = new QuotationPopBar(QuotationListActivity.this);
		timer = new Timer();
		// First tick after five seconds, then one every five seconds, run on the timer's own
		// thread.
		timer.schedule(timerTask, 5000, 5000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 刷新请求
	 */
	protected JSONArray getRefreshReqData() {
		JSONArray jarray = new JSONArray();
		// Only visible rows are refreshed; positions index straight into mQuotationList, so the
		// adapter must have no header rows. The shared list may hold fewer rows than the last layout
		// showed, so the loop stops at its end.
		int firstPos = mListBody.getFirstVisiblePosition();
		int lastPos = mListBody.getLastVisiblePosition();
		for (int i = firstPos; i <= lastPos && i < mQuotationList.size(); ++i) {
			QuotationBean quotation = mQuotationList.get(i);

			JSONObject jobject = new JSONObject();
			try {
				// Each row sends its code and the values of getTurnover, getRatio and getPoor
				// under these keys; a row whose put fails is left out of the array.
				jobject.put("code", quotation.getCode());
				jobject.put("turnover",	quotation.getTurnover());
				jobject.put("compare", quotation.getRatio());
				jobject.put("differ", quotation.getPoor());
				jarray.put(jobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jarray;
	}

	/**
	 * 第一次请求
	 */
	protected void onResume() {
		super.onResume();
		whetherAllowTheRequest = true;
		if (!CIV_EXApplication.connServiceState.get()) {
			Toast.makeText(mContext, "无法连接服务器", Toast.LENGTH_SHORT).show();
		} else {
			// An empty or single-row list counts as not loaded; a fuller list kept in the static
			// field is only refreshed by the timer.
			if (mQuotationList.size()<=1) {
				requestDataFirst();
			}
			
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops timer-driven requests while hidden and closes the loading dialog.
		whetherAllowTheRequest = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 处理服务器发来的消息
	 */
	@Override
	public void handlerMessage(Object msg) {
		ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
		
		// Packets carrying any other sequence belong to other requests and are ignored here.
		int sequence = PacketHandler.getSequence(packet);
		if (mSequenceFirst == sequence || mSequenceRefresh == sequence) {
			byte[] body = PacketHandler.unpackBody(packet);
			// An empty body counts as a failed load and shows a toast; the dialog and the timeout
			// are left as they are.
			if (body == null || body.length == 0) {
				Toast.makeText(this,"加载失败！" , 2000).show();
				return;
			}
			String bodyJson = null;
			try {
				bodyJson = new String(body, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (bodyJson==null||bodyJson.equals("")) 
				return;
			List<Map<String, String>> dataList = Json_SP_Helper.parseJson(bodyJson);

			// 首次请求
			if (mSequenceFirst == sequence) {
				// Replaces the whole table with the parsed rows in the order received, then closes
				// the dialog and stops the timeout.
				mQuotationList.clear();
				for (Map<String, String> map : dataList) {
					QuotationBean quotation = new QuotationBean();
					quotation.initWithJsonKeysMap(map);
					mQuotationList.add(quotation);
				}
				dataAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
				if (timeoutTimer != null){
					timeoutTimer.cancel();
				}
				isFirst = false;
			}
			// 刷新
			if (mSequenceRefresh == sequence) {
				// Each returned row updates the first list entry with the same code; codes not in
				// the list are dropped. For example, a refresh returning two codes of which one is
				// no longer listed updates a single row.
				for (Map<String, String> map : dataList) {
					String codeIn = map.get("code");
					for (QuotationBean quotation : mQuotationList) {
						if (quotation.getCode().equals(codeIn)) {
							quotation.updateWithJsonKeysMap(map);
							break;
						}
					}
				}
				dataAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 首次请求数据
	 */
	private void requestDataFirst() {
		// Cancels any earlier timeout so only one is pending, and takes the sequence before
		// sending so the reply can be matched. The dialog is shown on the parent activity that
		// hosts this one.
		if (whetherAllowTheRequest && CIV_EXApplication.connServiceState.get()) {
			if (timeoutTimer != null)
				timeoutTimer.cancel();
			mSequenceFirst = PacketSequence.next();
			CivexApi.getQuotationOffer(mSequenceFirst,BusinessCode.BUSI_CODE_PRODUCT_QUOTE,CIV_EXApplication.SESSIONID);
			progressDialog = ProgressDialog.show(getParent(), "", "正在加载...", true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (timeoutTimer != null)
						timeoutTimer.cancel();
				}
			});
			// If no first reply arrives in time, the dialog closes with a timeout toast; a late
			// reply is still applied, since mSequenceFirst is unchanged.
			timeoutTimer = new TimeoutTimer() {
				public void timerOutFunction() {
					Toast.makeText(QuotationListActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "横屏", 2000).show();
		} else {
			Toast.makeText(this, "竖屏", 2000).show();
		}
	}

	/**
	 * Converts dp to pixels, rounding half away from zero: at density 1.5, 3 dp gives 4.5 + 0.5 =
	 * 5 px and -3 dp gives -5 px.
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * Converts pixels to dp the same way: at density 1.5, 10 px gives 6.67 + 0.5, truncated to 7.
	 */
	public static int convertPxOrDip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While mListBody reports moving, taps are ignored; otherwise the position is stored and
		// the quotation group switches to its chart tab.
		if (!mListBody.moving) {
			currentQuotationIndex = position;
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_CHART);
		}
	}

	class ScrollListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled; arg1 1 or 4 disables prev and 3 or 4 disables next, so 4
			// disables both and 2 enables both.
			if (msg.what == 1) {
				((ImageView) mListHead.findViewById(R.id.imageViewPrev)).setImageResource(msg.arg1 == 1 || msg.arg1 == 4 ? R.drawable.prev_disable : R.drawable.prev_able);
				((ImageView) mListHead.findViewById(R.id.imageViewNext)).setImageResource(msg.arg1 == 3 || msg.arg1 == 4 ? R.drawable.next_disable : R.drawable.next_able);
			}

		}
	}
	
	/**
	 * Does nothing once a first full load has succeeded.
	 */
	public void refresh(){
		Log.e(TAG, "refresh");
		if (isFirst) {
			requestDataFirst();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static list makes a later instance start empty and reload; cancelling the
		// timer stops the refresh ticks.
		mQuotationList.clear();
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Back returns the main tab host to its home tab instead of finishing; the title list
		// opens the pop bar anchored at the header view.
		switch (v.getId()) {
		case R.id.title_back:
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
			break;
		case R.id.title_list:
			quotationPopBar.show(findViewById(R.id.header));
			break;
		default:
			break;
		}
		
	}
}

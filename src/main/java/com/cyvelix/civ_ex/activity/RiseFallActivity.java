/*
 * Shows a ranked list of instruments for one of two categories and one of two sort modes, loading
 * rows from the server in windows around what is on screen. requestData sends a request tagged
 * with a fresh sequence number and remembers its start offset in mRequestFirst. handlerMessage
 * accepts only the reply whose sequence equals mSequence, rebuilds entityList as blank
 * placeholders sized to the server's total, and fills the returned rows starting at that offset.
 * When scrolling stops, another request is sent if a visible end row is still blank. Tapping a row
 * records the instrument in another screen's static list and switches to a chart tab.
 */
package com.cyvelix.civ_ex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.adapter.RiseFallAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.contant.ResultCode;
import com.cyvelix.civ_ex.dialog.LoadingDialog;
import com.cyvelix.civ_ex.entity.GuadanBean;
import com.cyvelix.civ_ex.entity.QuotationBean;
import com.cyvelix.civ_ex.entity.RiseFallEntity;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RiseFallActivity extends ReceiveActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final int FIRST_REQUEST_COUNT = 20;// 第一次请求的条数
	private Context mContext = this;// 上下文对象
	private TextView tv_tab0, tv_tab1;// tabs
	private ListView listView;// 列表
	private LinearLayout ll_new_risefall, ll_rise_risefall;// 新增，涨跌幅排序
	private ImageView iv_new_risefall, iv_rise_risefall;// 升降序标记图片
	private RiseFallAdapter riseFallAdapter;// 适配器
	private boolean isNewAscend, isRiseAscend;// 新增，涨跌幅排序是否顺序
	private List<RiseFallEntity> entityList;// 数据列表
	private int entityListSize = 0;// 数据总条数
	private int mCategory;// 品类,1:股票,2:期货
	private int mSort;// 排序方式，1:新增,2:涨跌幅
	private int mSequence = -1;// 当前发送请求码
	private int mRequestFirst = 0, mRequestLast = 0;// 当前请求的第一条和最后一条位置
	/**
	 * On cancel or timeout the pending sequence is set to -1, so the reply to the outstanding
	 * request no longer matches in handlerMessage and is dropped.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog(mContext) {
		protected void cancelAndTimeoutDeal() {
			RiseFallActivity.this.mSequence = -1;
			super.cancelAndTimeoutDeal();
		};
	};

	@Override
	public void handlerMessage(Object msg) {
		// Each requestData call replaces mSequence, so replies to earlier requests fall through
		// this check and change nothing.
		ByteBuffer data = ByteBuffer.wrap((byte[]) msg);// 包装前台返回的返回包
		int sequence = PacketHandler.getSequence(data);// 服务端返回的sequence
		if (mSequence == sequence) {// 判断是否为当前包
			try {
				byte[] body = PacketHandler.unpackBody(data);// 获取包体
				if (null != body) {// 判断是否为空
					// Only a reply whose first element is SUCCESS is applied; element 1 is the
					// total row count and element 2 holds the rows for the requested window.
					JSONArray response = new JSONArray(new String(body, "utf-8"));// 创建json对象
					switch (response.getInt(0)) {
					case ResultCode.SUCCESS://涨跌幅返回
						entityListSize = response.getInt(1);//获取集合总数
						// The reset throws away every row loaded before, so after a reply only the
						// rows it carried are filled and the rest are blank again.
						resetEntityList();//重置，建立空对象
						refreshEntityList(response.getJSONArray(2));//刷新新对象
						break;
					}
				}
			} catch (Exception e) {
				Log.e(mContext.getClass().getSimpleName(), "handlerMessage", e);
			}
			// Kept outside the try so the dialog also closes when parsing fails, but only for the
			// matching reply.
			loadingDialog.dismissDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_risefall);

		tv_tab0 = (TextView) findViewById(R.id.tv_tab0);
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
		listView = (ListView) findViewById(android.R.id.list);
		ll_new_risefall = (LinearLayout) findViewById(R.id.ll_new_risefall);
		ll_rise_risefall = (LinearLayout) findViewById(R.id.ll_rise_risefall);
		iv_new_risefall = (ImageView) findViewById(R.id.iv_new_risefall);
		iv_rise_risefall = (ImageView) findViewById(R.id.iv_rise_risefall);
		riseFallAdapter = new RiseFallAdapter(this);

		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_middle_text)).setText(R.string.home_item_risefallranking);// 程市涨跌幅
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);// 隐去刷新按钮
		ll_new_risefall.setOnClickListener(this);
		ll_rise_risefall.setOnClickListener(this);
		tv_tab0.setOnClickListener(this);
		tv_tab1.setOnClickListener(this);
		listView.setAdapter(riseFallAdapter);

		// 初始化
		isNewAscend = false;
		isRiseAscend = false;
		// The adapter is given this same list object; later code clears and refills it in place,
		// which keeps the adapter and entityList in step.
		entityList = new ArrayList<RiseFallEntity>();
		riseFallAdapter.setList(entityList);

		// 监听设置
		listView.setOnScrollListener(new ScrollListener());//设置滑动监听
		listView.setOnItemClickListener(this);//设置点击监听

		// 初始化参数
		mCategory = 1;//品类
		mSort = 2;//默认排序
		requestData(true);//请求数据
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 后退按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The host switches to its home tab, and the key is still passed to the default
			// handling.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);// 跳到首页
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {// 监听回调
		switch (v.getId()) {
		case R.id.tv_tab0:

			// mSequence is cleared first so a late reply for the old category is ignored, and a
			// zero size empties the list so requestData takes the first-page path.
			if (mCategory != 1) {
				mSequence = -1;
				changeTab(0);
				mCategory = 1;
				entityListSize = 0;
				resetEntityList();
				requestData(true);
			}

			break;
		case R.id.tv_tab1:

			if (mCategory != 2) {
				mSequence = -1;
				changeTab(1);
				mCategory = 2;
				entityListSize = 0;
				resetEntityList();
				requestData(true);
			}

			break;
		case R.id.ll_new_risefall:// 新增排序

			// The header background doubles as the selected flag: tapping an unselected header
			// only selects it and keeps its last direction, and tapping the selected one flips the
			// direction.
			if (ll_new_risefall.getBackground() != null) {// 如果边布局背景不为空，则反转该排序方式升降序
				isNewAscend = isNewAscend ? false : true;
			} else {// 否则设置背景图片
				ll_new_risefall.setBackgroundResource(R.drawable.rf_btn);
			}
			// A sort change does not empty the list, so the request below is built around the rows
			// currently on screen.
			ll_rise_risefall.setBackgroundDrawable(null);// 使排序边布局背景为空
			// 设置排序图标
			iv_new_risefall.setImageResource(isNewAscend ? R.drawable.rf_ascend : R.drawable.rf_descend);
			iv_rise_risefall.setImageDrawable(null);
			mSort = 1;//设置当前为新增排序
			requestData(true);//请求数据
			break;

		case R.id.ll_rise_risefall:// 涨跌排序

			if (ll_rise_risefall.getBackground() != null) {
				isRiseAscend = isRiseAscend ? false : true;
			} else {
				ll_rise_risefall.setBackgroundResource(R.drawable.rf_btn);
			}
			ll_new_risefall.setBackgroundDrawable(null);
			iv_rise_risefall.setImageResource(isRiseAscend ? R.drawable.rf_ascend : R.drawable.rf_descend);
			iv_new_risefall.setImageDrawable(null);
			mSort = 2;
			requestData(true);

			break;
		case R.id.title_back://返回按钮，退出提示框监听
			CIV_EXApplication.keyBack();
			break;
		}
	}

	/**
	 * 选中一个tab
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Index 0 highlights the first tab; any other value highlights the second.
		if (index == 0) {
			tv_tab0.setTextColor(Color.rgb(207, 159, 48));
			tv_tab1.setTextColor(Color.WHITE);
			tv_tab0.setBackgroundResource(R.drawable.layer_rf_tab1);
			tv_tab1.setBackgroundResource(R.drawable.layer_rf_tab0);
		} else {
			tv_tab0.setTextColor(Color.WHITE);
			tv_tab1.setTextColor(Color.rgb(207, 159, 48));
			tv_tab0.setBackgroundResource(R.drawable.layer_rf_tab0);
			tv_tab1.setBackgroundResource(R.drawable.layer_rf_tab1);
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param showProgressBar
	 */
	private void requestData(boolean showProgressBar) {
		// Example: with rows 10 to 17 visible, x is 7, the window is 3 to 24 and 21 rows are asked
		// for; with rows 0 to 7 visible the start is raised from -7 to 0, so 14 rows are asked
		// for.
		if (!CIV_EXApplication.connServiceState.get()) {// 连接是否成功
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		} else {
			RiseFallEntity rfe0 = null, rfe1 = null;
			int indexFirst = 0, indexEnd = 0;
			int x = 0, count = 0;

			// An empty list means nothing is known yet, including the total, so a fixed first page
			// of FIRST_REQUEST_COUNT rows from 0 is asked for.
			if (entityList.size() == 0) {// 第一次请求
				mRequestFirst = 0;
				mRequestLast = FIRST_REQUEST_COUNT;
				loadingDialog.showLoading();// 对话框
			} else {
				indexFirst = listView.getFirstVisiblePosition();// 查询第一条
				indexEnd = listView.getLastVisiblePosition();// 查询最后一条
				// 非强制请求且可见首尾数据都已加载，直接退出
				rfe0 = entityList.get(indexFirst);
				rfe1 = entityList.get(indexEnd);
				// A forced request (true) always goes out; a scroll-triggered one (false) is sent
				// only when the first or last visible row is still blank.
				if (!showProgressBar && rfe0.getName() != null && rfe1.getName() != null) {
					return;
				}

				x = indexEnd - indexFirst;
				// 在可见范围前后各多请求一屏
				mRequestFirst = indexFirst - x;
				// The end is not capped at the total; rows past the list size are skipped when the
				// reply is applied.
				mRequestLast = indexEnd + x;
				mRequestFirst = mRequestFirst >= 0 ? mRequestFirst : 0;
				if (showProgressBar) {// 是否顯示登捯對話框
					loadingDialog.showLoading();// 对话框
				}
			}

			count = mRequestLast - mRequestFirst;// 发送的条数

			// The new sequence replaces the old one, so any reply still on its way for an earlier
			// request will be discarded.
			mSequence = PacketSequence.next();// 返回包序号
			// The ascending flag sent is the one that belongs to the active sort mode.
			CivexApi.requestRiseFall(mSequence, mCategory, mSort, mSort == 1 ? isNewAscend : isRiseAscend, mRequestFirst, count);// 发送涨跌幅请求
		}
	}

	/**
	 * 重新设置集合，建立空的对象
	 */
	private void resetEntityList() {
		entityList.clear();
		// With a size of zero the list stays empty, which makes the next requestData call ask for
		// the first page.
		for (int x = 0; x < entityListSize; x++) {
			entityList.add(new RiseFallEntity());
		}
		riseFallAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新集合
	 * 
	 * @param array
	 */
	private void refreshEntityList(JSONArray array) {
		int index = 0;
		for (int x = 0; x < array.length(); x++) {
			// Returned rows are positioned relative to the window start: with mRequestFirst at 3,
			// row 0 of the reply fills index 3.
			index = x + mRequestFirst;// 刷新第一条等于，返回集合的条数+上一次第一条多少条
			// Guards against windows that run past the total; for example, with a window ending at
			// 24 and a total of 22, the extra rows are ignored.
			if (index < entityList.size()) {// 判断空集合是否有此数据位置
				try {
					entityList.get(index).loadFromServerData(array.getJSONArray(x));
				} catch (JSONException e) {
					Log.e(mContext.getClass().getSimpleName(), "refreshEntityList", e);
				}
			}
		}
		riseFallAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击图表
		RiseFallEntity entity = entityList.get(position);
		Intent intent;
		// The tapped code is looked up in the quotation screen's shared list; if it is missing, a
		// new bean is appended, and a list holding one entry is cleared first so that entry is
		// replaced.
		if (1 == mCategory) {// 股票，跳到配对图表，并确认跳到哪一支股票
			List<QuotationBean> list = QuotationListActivity.mQuotationList;
			int currentIndex = -1;
			for (int x = 0; x < list.size(); x++) {
				if (list.get(x).getCode().equals(entity.getCode())) {
					currentIndex = x;
					break;
				}
			}

			if (currentIndex < 0) {
				if (list.size() == 1) {
					list.clear();
				}
				QuotationBean quotationBean = new QuotationBean();
				quotationBean.setCode(entity.getCode());
				quotationBean.setName(entity.getName());
				list.add(quotationBean);
				QuotationListActivity.currentQuotationIndex = list.size() - 1;
			} else {
				QuotationListActivity.currentQuotationIndex = currentIndex;
			}
			// MainActivity is brought to the front and the chart tab is chosen, with the selected
			// index already set for it to use.
			intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_CHART, RiseFallActivity.class);
		} else {// 期货，跳到期货图表，并确认跳到哪一支股票
			List<GuadanBean> list = GuaDanActivity.mGuaDanList;
			int currentIndex = -1;
			for (int x = 0; x < list.size(); x++) {
				if (list.get(x).getCode().equals(entity.getCode())) {
					currentIndex = x;
					break;
				}
			}

			if (currentIndex < 0) {
				if (list.size() == 1) {
					list.clear();
				}
				GuadanBean bean = new GuadanBean();
				bean.setCode(entity.getCode());
				bean.setName(entity.getName());
				list.add(bean);
				GuaDanActivity.currentGuaDanIndex = list.size() - 1;
			} else {
				GuaDanActivity.currentGuaDanIndex = currentIndex;
			}
			intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_CHART, RiseFallActivity.class);
		}

	}

	/**
	 * class:滑动监听
	 */
	protected class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Requests are sent only once scrolling stops, not on every scroll step, and never
			// force the loading dialog.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				requestData(false);
			}
		}
	}
}

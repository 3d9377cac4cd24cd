/*
 * Lists the saved search results of one category, chosen by the "category" extra, and routes a
 * tapped result to the screen for its trade type. onCreate picks the adapter and init sets the
 * title and column headers; refreshSearch then filters the results DBManager saved in
 * SearchActivity down to that category. The static turnToDetail is shared with SearchActivity: it
 * reads the SearchEntity tagged on the row view. For categories 1 to 5 it either points
 * WebInfoActivity's static url and parentTAB at a detail page, or selects or inserts the entry in
 * GuaDanActivity's or QuotationListActivity's static list, then brings MainActivity to the front
 * and switches QuotationActivityGroup's tab; category 6 instead opens WebContentActivity.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.adapter.ArrayListAdapter;
import com.cyvelix.civ_ex.adapter.SearchResultDetailAdapter;
import com.cyvelix.civ_ex.adapter.SearchResultDetailBuyproductAdapter;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.GuadanBean;
import com.cyvelix.civ_ex.entity.QuotationBean;
import com.cyvelix.civ_ex.entity.SearchEntity;
import com.cyvelix.civ_ex.thread.DownLoadWithIbitmapEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultDetailActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private ArrayListAdapter<SearchEntity> searchResultDetailAdapter;
	private SearchResultDetailBuyproductAdapter searchResultDetailBuyproductAdapter;

	private TextView title_back;
	private TextView title_middle_text;

	private TextView list_title1, list_title2, list_title3;
	private ListView listView;

	private List<SearchEntity> entityList;
	/**
	 * Static, so a launch without the extra reuses the category of the previous launch; the
	 * starting value 0 matches no case and sets no title.
	 */
	private static int category = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_resultdetail);
		title_back = (TextView) findViewById(R.id.title_back);
		title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		list_title1 = (TextView) findViewById(R.id.list_title1);
		list_title2 = (TextView) findViewById(R.id.list_title2);
		list_title3 = (TextView) findViewById(R.id.list_title3);
		listView = (ListView) findViewById(R.id.list);
		category = getIntent().getIntExtra("category", category);

		entityList = new ArrayList<SearchEntity>();
		// Category 6 rows use the buy-product adapter; every other category uses the general
		// detail adapter.
		if (category == 6) {
			searchResultDetailAdapter = new SearchResultDetailBuyproductAdapter(
					this);
		} else {
			searchResultDetailAdapter = new SearchResultDetailAdapter(this);
		}

		searchResultDetailAdapter.setList(entityList);
		listView.setAdapter(searchResultDetailAdapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		title_back.setOnClickListener(this);
		// init runs after the adapter is attached, so refreshSearch's notifyDataSetChanged reaches
		// the list.
		init();
	}

	/**
	 * Categories 2 and 3 keep the layout's column titles, 1, 4 and 5 replace some of them, and 6
	 * hides all three.
	 */
	private void init() {
		String title = "";
		Resources resources = getResources();
		switch (category) {
		case 1: {
			title = resources.getString(R.string.search_rengoutrade);
			list_title2.setText(resources.getString(R.string.search_rgprice));
			list_title3.setText(resources.getString(R.string.search_surnumber));
		}
			break;
		case 2: {
			title = resources.getString(R.string.search_guadantrade);
		}
			break;
		case 3: {
			title = resources.getString(R.string.search_peiduitrade);
		}
			break;
		case 4: {
			title = getResources().getString(
					R.string.search_dypricetrade);
			list_title2
					.setText(resources.getString(R.string.search_currprice));
			list_title3.setText(resources.getString(R.string.search_endtime));
		}
			break;
		case 5: {
			title = resources.getString(R.string.search_yaoyuetrade);
			list_title3.setText(resources.getString(R.string.search_surnumber));
		}
			break;
		case 6: {
			title = resources.getString(R.string.search_buyproduct);
			list_title1.setVisibility(View.GONE);
			list_title2.setVisibility(View.GONE);
			list_title3.setVisibility(View.GONE);
		}
			break;
		}
		title_middle_text.setText(title);
		// Results come from what SearchActivity saved after its last search, not from the network.
		List<SearchEntity> searchEntities = DBManager
				.getSearch(this);
		refreshSearch(searchEntities);
	}

	protected void refreshSearch(List<SearchEntity> searchResultList) {
		for (SearchEntity searchEntity : searchResultList) {
			// Only entries of this screen's category are appended; for category 6 each one also
			// gets an image download that redraws the list when it finishes.
			if (category == searchEntity.getCategory()) {
				entityList.add(searchEntity);
				if (category == 6) {
					new DownLoadWithIbitmapEntity(this, searchEntity) {
						@Override
						protected void onPostExecute(Bitmap result) {
							super.onPostExecute(result);
							searchResultDetailAdapter.notifyDataSetChanged();
						}
					}.execute();
				}
			}
		}
		// One redraw after the loop shows every appended row; downloads that finish later redraw
		// again.
		searchResultDetailAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			CIV_EXApplication.keyBack();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to the existing SearchActivity, reordered to the front rather than
			// recreated, finishes this screen and consumes the key so the default handling does
			// not also run.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		turnToDetail(this, SearchResultDetailActivity.class, view);
	}

	/**
	 * Called from both activities with the tapped row view; returnClass is passed to
	 * QuotationActivityGroup.setCurrentTabByTag along with the target tab tag. Category values
	 * outside 1–6 do nothing.
	 */
	public static void turnToDetail(Context context,
			Class returnClass, View view) {
		SearchEntity entity = (SearchEntity) view
				.getTag(R.id.tag_first);
		switch (entity.getCategory()) {
		case 1:// 认购
			// Categories 1, 4 and 5 set WebInfoActivity's static url to a base constant plus the
			// entry id, set its parent tab, then show MainActivity and the "webinfo" tab.
			WebInfoActivity.parentTAB = QuotationActivityGroup.TAB_TAG_RENGOU_LIST;
			WebInfoActivity.url = Constants.URL_QUOTATION_DETAIL_RENGOU
					+ entity.getId();
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			QuotationActivityGroup.setCurrentTabByTag("webinfo", returnClass);
			break;
		case 2:// 挂单
			List<GuadanBean> mGuaDanList = GuaDanActivity.mGuaDanList;
			// Looks up an entry whose code equals the result id; if one is found, it becomes the
			// current index.
			int guadanIndex = -1;
			for (int i = 0; i < mGuaDanList.size(); i++) {
				if (mGuaDanList.get(i).getCode().equals(entity.getId())) {
					guadanIndex = i;
					break;
				}
			}
			if (guadanIndex < 0) {
				// A missing entry is appended, but a list holding exactly one entry is emptied
				// first; e.g. [A] with id B becomes [B] at index 0, while [A, C] becomes [A, C, B]
				// at index 2.
				if (mGuaDanList.size() == 1)
					mGuaDanList.clear();
				GuadanBean guaDanBean = new GuadanBean();
				guaDanBean.setCode(entity.getId());
				guaDanBean.setName(entity.getItem1());
				mGuaDanList.add(guaDanBean);
				GuaDanActivity.currentGuaDanIndex = mGuaDanList.size() - 1;
			}else {
				GuaDanActivity.currentGuaDanIndex = guadanIndex;
			}
			
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_CHART, returnClass);
			break;
		case 3:// 配对
			List<QuotationBean> mQuotationList = QuotationListActivity.mQuotationList;
			// Same lookup and insert rule as case 2, applied to QuotationListActivity's static
			// list and index.
			int quotationIndex = -1;
			for (int i = 0; i < mQuotationList.size(); i++) {
				if (mQuotationList.get(i).getCode().equals(entity.getId())) {
					quotationIndex = i;
					break;
				}
			}
			if (quotationIndex < 0) {
				if (mQuotationList.size() == 1)// 只有一条行情信息时，先清空
					mQuotationList.clear();
				QuotationBean quotationBean = new QuotationBean();
				quotationBean.setCode(entity.getId());
				quotationBean.setName(entity.getItem1());
				mQuotationList.add(quotationBean);
				QuotationListActivity.currentQuotationIndex = mQuotationList
						.size() - 1;
			}else {
				QuotationListActivity.currentQuotationIndex = quotationIndex;
			}
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_CHART, returnClass);
			break;
		case 4: // 竞价
			WebInfoActivity.url = Constants.URL_QUOTATION_DETAIL_DYPRICE
					+ entity.getId();
			WebInfoActivity.parentTAB = QuotationActivityGroup.TAB_TAG_DYPRICE_LIST;
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			QuotationActivityGroup.setCurrentTabByTag("webinfo", returnClass);
			break;
		case 5: // 邀约
			WebInfoActivity.url = Constants.URL_QUOTATION_DETAIL_YAOYUE
					+ entity.getId();
			WebInfoActivity.parentTAB = QuotationActivityGroup.TAB_TAG_YAOYUE_LIST;
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
			QuotationActivityGroup.setCurrentTabByTag("webinfo", returnClass);
			break;
		case 6: {
			intent = new Intent(context, WebContentActivity.class);
			intent.putExtra("title", context.getResources().getString(R.string.home_item_buyproduct));
			// URL_BUYPRODUCT_DETAIL is used as a format string that takes the entry id.
			intent.putExtra("url", String.format(Constants.URL_BUYPRODUCT_DETAIL, entity.getId()));
			context.startActivity(intent);
		}
			break;
		}
	}
}

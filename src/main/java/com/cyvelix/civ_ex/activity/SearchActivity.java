/*
 * Runs a keyword product search over the app's packet connection and shows the result either as a
 * summary by category or as one category's detail list. requestData sends the query under a fresh
 * sequence number and guards it with a cancelable progress dialog and a timeout. handlerMessage
 * processes only the packet whose sequence matches mSequence, parses it into SearchEntity objects,
 * passes them to refreshSearch and saves them through DBManager. refreshSearch counts results per
 * category and either builds summary rows in entityList or calls showResultDetail when every
 * counted result shares one category. Tapping a summary row opens SearchResultDetailActivity,
 * which reads the saved results back, while tapping a detail row goes straight to
 * SearchResultDetailActivity.turnToDetail.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.adapter.ArrayListAdapter;
import com.cyvelix.civ_ex.adapter.SearchResultAdapter;
import com.cyvelix.civ_ex.adapter.SearchResultDetailAdapter;
import com.cyvelix.civ_ex.adapter.SearchResultDetailBuyproductAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.SearchEntity;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.thread.DownLoadWithIbitmapEntity;
import com.cyvelix.civ_ex.util.EditClearUtil;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends ReceiveActivity implements
		OnClickListener, OnItemClickListener {
	private TextView keyWordTV, amount_lab;
	private View search_resultdetail, list_headline, nodata;
	private TextView list_title1, list_title2, list_title3;
	private ListView listView;
	private WebView webview;

	/**
	 * Sequence number of the request in flight; handlerMessage ignores any packet whose sequence
	 * differs, and cancel or timeout set it to -1 so a late reply to the abandoned request no
	 * longer matches.
	 */
	private int mSequence;

	private SearchResultAdapter searchResultAdapter;
	private SearchResultDetailAdapter searchResultDetailAdapter;
	private SearchResultDetailBuyproductAdapter searchResultDetailBuyproductAdapter;
	private ProgressDialog progressDialog;
	private TimeoutTimer timeoutTimer;
	/**
	 * Holds the summary rows, one per category with hits; refreshSearch clears and refills it on
	 * each call.
	 */
	private List<SearchEntity> entityList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		keyWordTV = (TextView) findViewById(R.id.keyword_et);
		amount_lab = (TextView) findViewById(R.id.amount_lab);

		nodata = findViewById(R.id.nodata);

		listView = (ListView) findViewById(R.id.list);
		list_headline = findViewById(R.id.list_headline);
		search_resultdetail = findViewById(R.id.search_resultdetail);
		list_title1 = (TextView) findViewById(R.id.list_title1);
		list_title2 = (TextView) findViewById(R.id.list_title2);
		list_title3 = (TextView) findViewById(R.id.list_title3);

		webview = (WebView) findViewById(R.id.webview);

		searchResultAdapter = new SearchResultAdapter(this);
		searchResultDetailAdapter = new SearchResultDetailAdapter(this);
		searchResultDetailBuyproductAdapter = new SearchResultDetailBuyproductAdapter(
				this);
		listView.setAdapter(searchResultAdapter);
		listView.setOnItemClickListener(this);
		// 初始化标题
		((TextView) this.findViewById(R.id.title_middle_text)).setText("产品搜索");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);

		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.search_clear).setOnClickListener(this);

		EditClearUtil editClearUtil = new EditClearUtil(
				findViewById(R.id.keyword_clear));
		keyWordTV.addTextChangedListener(editClearUtil);
		keyWordTV.setOnFocusChangeListener(editClearUtil);

		// searchResultAdapter is handed this list once here, and refreshSearch refills this same
		// list instead of passing a new one.
		entityList = new ArrayList<SearchEntity>();
		searchResultAdapter.setList(entityList);
	}

	@Override
	public void handlerMessage(Object message) {
		// Packets for other requests arrive here too, so the sequence is read first and compared
		// with mSequence.
		ByteBuffer buffer = ByteBuffer.wrap((byte[]) message);
		int sequence = PacketHandler.getSequence(buffer);
		if (mSequence == sequence) {
			try {
				byte[] bodyData = PacketHandler.unpackBody(buffer);

				if (bodyData != null) {
					// The body is a UTF-8 JSON object keyed by category number as a string, each
					// value an array of per-result arrays.
					JSONObject allData = new JSONObject(new String(bodyData,
							"utf-8"));
					List<SearchEntity> searchResultList = new ArrayList<SearchEntity>();

					// This order decides the order in which results are appended and saved, and so
					// their order within a category's list; categories absent from the reply are
					// skipped below.
					int[] categoryList = new int[] { 4, 6, 2, 3, 1, 5 };
					for (int category : categoryList) {
						JSONArray categoryArray;
						try {
							categoryArray = allData
									.getJSONArray(String.valueOf(category));
						} catch (Exception e) {
							continue;
						}
						for (int j = 0; j < categoryArray.length(); j++) {
							SearchEntity searchEntity = new SearchEntity();
							// Each inner array is parsed by SearchEntity.loadFromServerData and
							// tagged with the category it came under.
							searchEntity.loadFromServerData(category,
									categoryArray.getJSONArray(j));
							searchResultList.add(searchEntity);
						}
					}
					refreshSearch(searchResultList);
					// Saved so SearchResultDetailActivity can later read the full list back and
					// filter it by the tapped category.
					DBManager.saveSearch(this, searchResultList);
					nodata.setVisibility(searchResultList.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					// A null body counts as no results: the list is emptied, the count label
					// hidden and the no-data view shown, and nothing is saved.
					List<SearchEntity> searchResultList = new ArrayList<SearchEntity>();
					refreshSearch(searchResultList);
					amount_lab.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed outside the try, so a parse failure still closes the dialog and stops the
			// timer.
			progressDialog.dismiss();
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
		}
	}

	private void testData(List<SearchEntity> searchEntities) {
		SearchEntity searchEntity = new SearchEntity();
		searchEntity.setId("110");
		searchEntity.setCategory(6);
		searchEntity.setDiscuss(2);
		searchEntity.setInventory(true);
		searchEntity.setName("\u8f8a\u8521\u4f60\u965b");
		searchEntity.setOldPrice(12.3);
		searchEntity.setPrice(10.11);
		searchEntity.setPromotion(true);
		searchEntity.setReturning(false);
		searchEntity.setSell(100);
		searchEntity.setUnit("瓶");
		searchEntities.add(searchEntity);

		SearchEntity searchEntity1 = new SearchEntity();
		searchEntity1.setId("111");
		searchEntity1.setCategory(6);
		searchEntity1.setDiscuss(20);
		searchEntity1.setInventory(false);
		searchEntity1.setName("\u529f\u59af\u7ecf\u6c5f");
		searchEntity1.setOldPrice(12);
		searchEntity1.setPrice(10.11);
		searchEntity1.setPromotion(true);
		searchEntity1.setReturning(true);
		searchEntity1.setSell(100);
		searchEntity1.setUnit("瓶");
		searchEntities.add(searchEntity1);

		searchEntity = new SearchEntity();
		searchEntity.setId("111");
		searchEntity.setCategory(6);
		searchEntity.setDiscuss(20);
		searchEntity.setInventory(false);
		searchEntity.setName("\u529f\u59af\u7ecf\u6c5f");
		searchEntity.setOldPrice(12);
		searchEntity.setPrice(10.11);
		searchEntity.setPromotion(true);
		searchEntity.setReturning(true);
		searchEntity.setSell(100);
		searchEntity.setUnit("瓶");
		searchEntities.add(searchEntity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back switches the main tab host to the home tab, and the default key handling still
			// runs afterwards.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While the detail panel is hidden the list shows summary rows, so the tapped row's
		// category picks which saved results the detail activity lists; otherwise the row is a
		// real result and is opened directly.
		if (search_resultdetail.getVisibility() == View.GONE) {
			SearchEntity entity = (SearchEntity) view
					.getTag(R.id.tag_first);
			Intent intent = new Intent(this, SearchResultDetailActivity.class);
			intent.putExtra("category", entity.getCategory());
			startActivity(intent);
		} else {
			SearchResultDetailActivity.turnToDetail(this, SearchActivity.class, view);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			CIV_EXApplication.keyBack();
			break;
		case R.id.search:
			String keyWord = keyWordTV.getText().toString().trim();
			// Empty or blank keywords (after trim) are rejected with a toast, and no request is
			// sent.
			if (keyWord.equals("")) {
				Toast.makeText(SearchActivity.this, "请输入关键词", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			requestData(keyWord);
			break;
		case R.id.search_clear:
			// Clears the saved results and saved keywords; refreshSearch with an empty list then
			// hides the count and headline and empties the list currently shown.
			DBManager.clearSearch(this);
			Json_SP_Helper.clearSearchKey(this);
			List<SearchEntity> searchEntities = new ArrayList<SearchEntity>();
			refreshSearch(searchEntities);
			break;
		}
	}

	private void requestData(String keyWord) {
		// Without a service connection nothing is sent, and no dialog or timer is started.
		if (!CIV_EXApplication.connServiceState.get()) {
			Toast.makeText(SearchActivity.this, R.string.connect_fail, 2000)
					.show();
		} else {
			// mSequence is set before the request goes out, so the reply can be matched against
			// it.
			mSequence = PacketSequence.next();
			CivexApi.getSearch(mSequence, CIV_EXApplication.SESSIONID,
					keyWord);
			// The dialog is cancelable; cancelling abandons the reply by resetting mSequence and
			// stops the timeout so it cannot fire later.
			progressDialog = ProgressDialog.show(SearchActivity.this, "",
					"正在加载...", true, true, new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSequence = -1;
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
						}
					});

			// On timeout the pending reply is abandoned the same way and the dialog is closed.
			timeoutTimer = new TimeoutTimer() {
				@Override
				public void timerOutFunction() {
					mSequence = -1;
					Toast.makeText(SearchActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}

	/**
	 * Counts the entries of each category 1–6, starting an image download for each category-6
	 * entry. It then adds one summary row per non-empty category, in the order 3, 2, 4, 1, 5, 6,
	 * with the count in item2. Entries of any other category are not counted. Example: two entries
	 * of category 3 and one of category 6 give a row for 3 and then one for 6, with a total of 3.
	 */
	protected void refreshSearch(List<SearchEntity> searchResultList) {
		entityList.clear();
		int resultCount = 0;
		int category_03_count = 0;// 配对交易
		int category_02_count = 0;// 挂单交易
		int category_04_count = 0;// 竞价交易
		int category_01_count = 0;// 认购交易
		int category_05_count = 0;// 邀约交易
		int category_06_count = 0;// 网购产品
		for (SearchEntity searchEntity : searchResultList) {
			switch (searchEntity.getCategory()) {
			case 6:
				category_06_count++;
				// One download per entry; when it finishes, the buy-product adapter is redrawn so
				// the fetched image appears.
				new DownLoadWithIbitmapEntity(this, searchEntity) {
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						searchResultDetailBuyproductAdapter
								.notifyDataSetChanged();
					}
				}.execute();
				break;
			case 1:
				category_01_count++;
				break;
			case 2:
				category_02_count++;
				break;
			case 3:
				category_03_count++;
				break;
			case 4:
				category_04_count++;
				break;
			case 5:
				category_05_count++;
				break;
			}
		}
		if (category_03_count > 0) {
			SearchEntity searchEntity = new SearchEntity();
			searchEntity.setCategory(3);
			searchEntity.setItem1("配对交易");
			searchEntity.setItem2(category_03_count + "条");
			entityList.add(searchEntity);
		}
		if (category_02_count > 0) {
			SearchEntity searchEntity = new SearchEntity();
			searchEntity.setCategory(2);
			searchEntity.setItem1("挂单交易");
			searchEntity.setItem2(category_02_count + "条");
			entityList.add(searchEntity);
		}
		if (category_04_count > 0) {
			SearchEntity searchEntity = new SearchEntity();
			searchEntity.setCategory(4);
			searchEntity.setItem1("竞价交易");
			searchEntity.setItem2(category_04_count + "条");
			entityList.add(searchEntity);
		}
		if (category_01_count > 0) {
			SearchEntity searchEntity = new SearchEntity();
			searchEntity.setCategory(1);
			searchEntity.setItem1("认购交易");
			searchEntity.setItem2(category_01_count + "条");
			entityList.add(searchEntity);
		}
		if (category_05_count > 0) {
			SearchEntity searchEntity = new SearchEntity();
			searchEntity.setCategory(5);
			searchEntity.setItem1("邀约交易");
			searchEntity.setItem2(category_05_count + "条");
			entityList.add(searchEntity);
		}
		if (category_06_count > 0) {
			SearchEntity searchEntity = new SearchEntity();
			searchEntity.setCategory(6);
			searchEntity.setItem1("网购产品");
			searchEntity.setItem2(category_06_count + "条");
			entityList.add(searchEntity);
		}
		// The detail panel starts hidden; showResultDetail makes it visible only when all results
		// share one category.
		search_resultdetail.setVisibility(View.GONE);
		// With no summary rows, the else branch empties the list of whichever adapter is currently
		// set and redraws it, so an earlier detail list does not stay on screen.
		if(entityList.size() > 0) {
			resultCount = category_03_count + category_02_count
					+ category_04_count + category_01_count + category_05_count +category_06_count;
			// If one category holds every counted result, the summary is skipped and that
			// category's detail list is shown; e.g. counts of 0, 4, 0, 0, 0, 0 give a total of 4,
			// which equals the category-2 count.
			if (resultCount == category_03_count
					|| resultCount == category_02_count
					|| resultCount == category_04_count
					|| resultCount == category_01_count
					|| resultCount == category_05_count
					|| resultCount == category_06_count) {
				showResultDetail(searchResultList);
			} else {
				// With results in more than one category, the total and the summary rows are shown
				// so the user can pick a category.
				amount_lab.setVisibility(View.VISIBLE);
				amount_lab.setText("共" + resultCount + "条搜索结果，请选择交易方式查看");
				listView.setAdapter(searchResultAdapter);
			}
			list_headline.setVisibility(View.VISIBLE);
		}else {
			((ArrayListAdapter<SearchEntity>) listView.getAdapter())
			.getList().clear();
			((ArrayListAdapter<SearchEntity>) listView.getAdapter()).notifyDataSetChanged();
			amount_lab.setVisibility(View.GONE);
			list_headline.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows results that all share one category in the detail panel, taking the category from the
	 * first entry; an empty list changes nothing.
	 */
	private void showResultDetail(List<SearchEntity> searchResultList) {
		if (searchResultList.size() > 0) {
			amount_lab.setVisibility(View.GONE);
			search_resultdetail.setVisibility(View.VISIBLE);
			list_title1.setVisibility(View.VISIBLE);
			list_title2.setVisibility(View.VISIBLE);
			list_title3.setVisibility(View.VISIBLE);
			ArrayListAdapter<SearchEntity> adapter = null;
			int category = searchResultList.get(0).getCategory();
			Resources resources = getResources();
			// The layout's titles first, for the categories below that keep some or all of them.
			list_title2.setText(resources.getString(R.string.search_new));
			list_title3.setText(resources.getString(R.string.search_updown));
			// Categories 2 and 3 keep the default titles, 1, 4 and 5 override one or both, and 6
			// hides all three and uses the buy-product adapter.
			switch (category) {
			case 1:
				list_title2.setText(resources.getString(R.string.search_rgprice));
				list_title3
						.setText(resources.getString(R.string.search_surnumber));
				break;
			case 4:
				list_title2.setText(resources
						.getString(R.string.search_currprice));
				list_title3.setText(resources.getString(R.string.search_endtime));
				break;
			case 5:
				list_title3.setText(resources.getString(R.string.search_surnumber));
				break;
			case 6:
				adapter = searchResultDetailBuyproductAdapter;
				list_title1.setVisibility(View.GONE);
				list_title2.setVisibility(View.GONE);
				list_title3.setVisibility(View.GONE);
				break;
			}
			// Every category other than 6 uses the general detail adapter.
			if (adapter == null) {
				adapter = searchResultDetailAdapter;
			}
			adapter.setList(searchResultList);
			listView.setAdapter(adapter);
		}
	}
}

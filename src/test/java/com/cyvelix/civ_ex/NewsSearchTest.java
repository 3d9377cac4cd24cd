/*
 * Robolectric tests of the news tab, the home announcement entry and product search. News runs
 * from a category list to an article list to a single article, and the read state is stored so
 * that reopening a category greys the read title. Search either shows a summary with one row per
 * trading method, when results span several methods, or shows one method's columns directly;
 * results are kept through DBManager for the detail screen and removed when the search is cleared.
 * Two checks build an adapter by hand and pass a row inflated for a loaded item back as
 * convertView for an item without a picture, to see the row fall back to its default image.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.civ_ex.activity.InformationActivity;
import com.cyvelix.civ_ex.activity.InformationContentActivity;
import com.cyvelix.civ_ex.activity.InformationMoreActivity;
import com.cyvelix.civ_ex.activity.MainActivity;
import com.cyvelix.civ_ex.activity.SearchActivity;
import com.cyvelix.civ_ex.activity.SearchResultDetailActivity;
import com.cyvelix.civ_ex.activity.WebContentActivity;
import com.cyvelix.civ_ex.activity.WebInfoActivity;
import com.cyvelix.civ_ex.adapter.InformationListAdapter;
import com.cyvelix.civ_ex.adapter.SearchResultDetailBuyproductAdapter;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.InformationBean;
import com.cyvelix.civ_ex.entity.SearchEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** News (codes 310-312) and product search (309). */
public class NewsSearchTest extends AppTest {

	/**
	 * Clicks a category row, takes the started InformationActivity and waits until its article
	 * list has at least one row, so callers can read rows at once.
	 */
	private static InformationActivity openCategory(ListView categories, int position) {
		clickRow(categories, position);
		InformationActivity category = next(InformationActivity.class);
		ListView articles = (ListView) category.findViewById(android.R.id.list);
		waitFor(() -> articles.getAdapter().getCount() > 0);
		return category;
	}

	@Test
	public void newsTabListsCategoriesThenArticlesThenAnArticleWhichStaysRead() {
		click(main, R.id.channel4);
		InformationMoreActivity more = (InformationMoreActivity) main.getLocalActivityManager()
				.getActivity(MainActivity.TAB_TAG_INFORMATION);
		// Shown inside the tab, the category screen hides its back button.
		assertEquals(View.INVISIBLE, more.findViewById(R.id.title_back).getVisibility());
		ListView categories = (ListView) more.findViewById(android.R.id.list);
		// Five categories are expected. The first one's title carries its article count of 2,
		// which its article list then matches.
		waitFor(() -> categories.getAdapter().getCount() == 5);
		assertEquals("市场快讯（共2条）", text(row(categories, 0), R.id.item_title));

		InformationActivity category = openCategory(categories, 0);
		assertEquals("市场快讯", text(category, R.id.title_middle_text));
		ListView articles = (ListView) category.findViewById(android.R.id.list);
		assertEquals(2, articles.getAdapter().getCount());
		// 列表按原样显示 311 的 begintime；缩略图从网站下载（替身的图为 48×48，下载不到时是 64×48 的默认图）
		assertEquals("2013-05-20 09:30:00", text(row(articles, 0), R.id.item_time));
		// Waits for the bean's bitmap before reading the row's drawable, because the thumbnail
		// arrives after the list is shown.
		waitFor(() -> ((InformationBean) articles.getAdapter().getItem(0)).getImgBitmap() != null);
		BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) row(articles, 0).findViewById(R.id.item_image)).getDrawable();
		assertEquals(48, thumbnail.getBitmap().getWidth());
		// 复用的行换给一条图还没下载到的：显示默认图，不留上一条的图
		InformationListAdapter reused = new InformationListAdapter(category);
		InformationBean unloaded = new InformationBean();
		unloaded.setId("202");
		reused.setList(Arrays.asList((InformationBean) articles.getAdapter().getItem(0), unloaded));
		// getView(0, null) inflates a row for the loaded article; passing that row as convertView
		// for position 1 reuses it for the bean with id 202, which has no bitmap.
		View recycled = reused.getView(1, reused.getView(0, null, articles), articles);
		assertEquals(R.drawable.infor_default, drawn((ImageView) recycled.findViewById(R.id.item_image)));

		// The latest dialog before and after the refresh click must be different objects, which
		// shows the refresh opened its own loading dialog; the wait then ends when that dialog
		// closes.
		Dialog loaded = ShadowDialog.getLatestDialog();
		click(category, R.id.title_refresh);
		Dialog refreshing = ShadowDialog.getLatestDialog();
		assertNotSame(loaded, refreshing);
		waitFor(() -> !refreshing.isShowing());
		assertEquals(2, articles.getAdapter().getCount());

		clickRow(articles, 0);
		started();
		InformationContentActivity article = next(InformationContentActivity.class);
		assertEquals("市场快讯", text(article, R.id.title_middle_text));
		assertEquals("和田玉籽料成交量创新高", text(article, R.id.content_title));
		// The article screen formats the time from epoch milliseconds, checked here in the default
		// time zone, while the list shows the begintime text unchanged.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1369013400000L)), text(article, R.id.content_time));
		assertEquals("来源：交易中心", text(article, R.id.content_source));
		WebView content = (WebView) article.findViewById(R.id.content_webview);
		assertEquals("<p>本周和田玉籽料成交量较上周增长三成。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);

		// 再次打开这一类：读过的一条标题变灰（记在数据库里），另一条不变
		ListView again = (ListView) openCategory(categories, 0).findViewById(android.R.id.list);
		// A read title is drawn in rgb(121, 121, 121) and an unread one in rgb(51, 51, 51).
		assertEquals(Color.rgb(121, 121, 121), ((TextView) row(again, 0).findViewById(R.id.item_title)).getCurrentTextColor());
		assertEquals(Color.rgb(51, 51, 51), ((TextView) row(again, 1).findViewById(R.id.item_title)).getCurrentTextColor());
	}

	@Test
	public void homeAnnouncementEntryOpensItsCategoryWithoutImages() {
		click(home(), R.id.ll_announcement);
		InformationActivity category = next(InformationActivity.class);
		assertEquals("中心公告", text(category, R.id.title_middle_text));
		ListView articles = (ListView) category.findViewById(android.R.id.list);
		waitFor(() -> articles.getAdapter().getCount() == 1);
		assertEquals("关于调整交易时间的公告", text(row(articles, 0), R.id.item_title));
		// Announcement rows hide the image view entirely (GONE) instead of showing a default
		// picture.
		assertEquals(View.GONE, row(articles, 0).findViewById(R.id.item_image).getVisibility());
	}

	private SearchActivity openSearch() {
		click(home(), R.id.content_search);
		return next(SearchActivity.class);
	}

	/**
	 * Types the keyword, presses search and waits for the loading dialog to close. The dialog is
	 * fetched right after the click so that the wait is on the one this search opened, not an
	 * older one.
	 */
	private static void search(SearchActivity search, String keyword) {
		type(search, R.id.keyword_et, keyword);
		click(search, R.id.search);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void searchInSeveralCategoriesListsEachThenOneCategoryThenOpensAProduct() {
		SearchActivity search = openSearch();
		// Searching with an empty keyword only shows a toast asking for a keyword.
		click(search, R.id.search);
		assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

		search(search, "和田");
		assertEquals("共3条搜索结果，请选择交易方式查看", text(search, R.id.amount_lab));
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Each summary row joins the method name and its count; three results split as one per
		// method.
		assertEquals("配对交易 1条", text(row(list, 0), R.id.item1) + " " + text(row(list, 0), R.id.item2));
		assertEquals("认购交易 1条", text(row(list, 1), R.id.item1) + " " + text(row(list, 1), R.id.item2));
		assertEquals("网购产品 1条", text(row(list, 2), R.id.item1) + " " + text(row(list, 2), R.id.item2));

		// 某一类的明细从数据库里存下的结果读出；网购产品带图片
		clickRow(list, 2);
		SearchResultDetailActivity detail = next(SearchResultDetailActivity.class);
		assertEquals("网购产品", text(detail, R.id.title_middle_text));
		ListView products = (ListView) detail.findViewById(R.id.list);
		assertEquals(1, products.getAdapter().getCount());
		View product = row(products, 0);
		assertEquals("和田玉手串", text(product, R.id.titlename));
		assertEquals("￥1280.00", text(product, R.id.price));
		assertEquals("已售：12 串 | 3 评论", text(product, R.id.sellinfo));
		SearchEntity entity = (SearchEntity) products.getAdapter().getItem(0);
		waitFor(() -> entity.getBitmap() != null);
		// assertSame requires the row to show the very bitmap object the entity holds.
		assertSame(entity.getBitmap(), ((BitmapDrawable) ((ImageView) row(products, 0).findViewById(R.id.photo)).getDrawable()).getBitmap());
		// 复用的行换给一件图还没下载到的产品：显示占位图，不留上一件的照片
		SearchResultDetailBuyproductAdapter reused = new SearchResultDetailBuyproductAdapter(detail);
		reused.setList(Arrays.asList(entity, new SearchEntity()));
		View recycled = reused.getView(1, reused.getView(0, null, products), products);
		assertEquals(R.drawable.loading_photo, drawn((ImageView) recycled.findViewById(R.id.photo)));

		clickRow(products, 0);
		WebContentActivity page = next(WebContentActivity.class);
		// The product page URL ends with the product's code, G9002, and ret_key=none.
		assertTrue(page.getIntent().getStringExtra("url").endsWith("part=showproductinfo&code=G9002&ret_key=none"));
	}

	@Test
	public void searchInOneCategoryShowsItsColumnsAndOpensItsPageThenClearAndNoResult() {
		SearchActivity search = openSearch();
		search(search, "芙蓉");
		View screen = search.getWindow().getDecorView();
		// A result in a single method skips the summary: the detail columns show, the count label
		// is gone, and the second and third headers become subscription price and remaining
		// quantity.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_resultdetail).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.amount_lab).getVisibility());
		assertEquals("认购价", text(screen, R.id.list_title2));
		assertEquals("剩余数量", text(screen, R.id.list_title3));
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View result = row(list, 0);
		assertEquals("寿山芙蓉石 18.00 3500", text(result, R.id.item1) + " " + text(result, R.id.item2) + " " + text(result, R.id.item3));
		// The single result is also stored in the database.
		assertEquals(1, DBManager.getSearch(search).size());

		// 认购：主界面的行情页签里打开它的网页
		clickRow(list, 0);
		// A subscription result brings MainActivity forward on the quotation tab, which shows a
		// WebInfoActivity whose static url ends with the result's id, 3101.
		Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		assertEquals(MainActivity.TAB_TAG_QUOTATION, MainActivity.mTabHost.getCurrentTabTag());
		assertTrue(shown() instanceof WebInfoActivity);
		assertTrue(WebInfoActivity.url.endsWith("action=tradingrg&linktype=tphone_client&id=3101"));

		click(search, R.id.search_clear);
		// Clearing empties the adapter at once; the database rows are expected to be gone only
		// after the list has been laid out again at 480×800.
		assertEquals(0, list.getAdapter().getCount());
		list.layout(0, 0, 480, 800); // 列表的下一次布局
		assertEquals(0, DBManager.getSearch(search).size());

		search(search, "翡翠");
		// A keyword with no match shows the nodata view and leaves the list empty.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodata).getVisibility());
		assertEquals(0, list.getAdapter().getCount());

		click(search, R.id.title_back);
		waitFor(search::isFinishing);
	}
}

/*
 * Robolectric tests of the quotation tab, whose activity group hosts five lists (pairing,
 * GuaDanActivity, auction, subscription, offer) picked from a pop bar in the title, and of the
 * rise-and-fall ranking opened from home. ExchangeServer's rows are changed, removed or added
 * during a test, and the tests wait for each list's periodic refresh to show the change.
 * refreshWaitsForMainLooper watches the private mSequenceRefresh counter to show that a refresh
 * request is built only when the main looper runs. Gestures are sent as raw MotionEvents so the
 * lists' own touch handling runs: sideways drags scroll the header and row bodies together, taps
 * open charts or detail pages, and a slow upward drag pages the ranking. Rows added to
 * ExchangeServer are removed again in a finally block.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvelix.civ_ex.activity.DypriceActivity;
import com.cyvelix.civ_ex.activity.GuaDanActivity;
import com.cyvelix.civ_ex.activity.GuaDanQuotationChartActivity;
import com.cyvelix.civ_ex.activity.MainActivity;
import com.cyvelix.civ_ex.activity.QuotationActivityGroup;
import com.cyvelix.civ_ex.activity.QuotationListActivity;
import com.cyvelix.civ_ex.activity.QuotationViewActivity;
import com.cyvelix.civ_ex.activity.RenGouActivity;
import com.cyvelix.civ_ex.activity.RiseFallActivity;
import com.cyvelix.civ_ex.activity.WebInfoActivity;
import com.cyvelix.civ_ex.activity.YaoYueActivity;
import com.cyvelix.civ_ex.entity.RiseFallEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.ExchangeServer;

public class QuotationTest extends AppTest {

	private static ListView list(Activity a) {
		// QuotationListActivity keeps its rows in listbody; the other screens use the standard
		// android.R.id.list.
		return (ListView) a.findViewById(a instanceof QuotationListActivity ? R.id.listbody : android.R.id.list);
	}

	private static String cell(ListView list, int row, int id) {
		// The row index counts visible child views from the first one shown, not adapter
		// positions.
		return text(list.getChildAt(row), id);
	}

	/** The column of every row shown, top down. */
	private static List<String> column(ListView list, int id) {
		// Only child views that currently exist are read, so rows scrolled out of view are left
		// out.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(cell(list, i, id));
		}
		return texts;
	}

	/** A finger dragged sideways across the list, dx to the left. */
	private static void drag(ListView list, int dx) {
		// Touches at x = 300 halfway down the first row, moves left in 20-pixel steps and lifts at
		// 300 - dx. For dx = 100, the moves go to 280, 260, 240, 220 and 200, and the finger lifts
		// at 200. A dx of 2000 carries x well below zero.
		float y = list.getChildAt(0).getBottom() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		for (int x = 300; x > 300 - dx; x -= 20) {
			touch(list, MotionEvent.ACTION_MOVE, x - 20, y);
		}
		touch(list, MotionEvent.ACTION_UP, 300 - dx, y);
		// An always-true condition makes waitFor return at its first check; the call is used for
		// what it does before that check.
		waitFor(() -> true);
	}

	/** A finger tapping a row: the list clicks it once the pressed state has shown. */
	private static void tap(ListView list, int row) {
		View child = list.getChildAt(row);
		// The tap lands at x = 50, vertically centred on the row's own top and bottom within the
		// list.
		float y = (child.getTop() + child.getBottom()) / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 50, y);
		touch(list, MotionEvent.ACTION_UP, 50, y);
		// 200 ms of main-looper time lets the list's delayed press and click callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Picks a list from the title's pop bar. The bar is focusable: the main window loses its focus while it shows
	 * and gets it back when it closes (the host moves no window focus by itself).
	 */
	private void popBar(Activity from, int entry) {
		// The main window's root shadow is taken before the bar opens so that focus can be
		// switched by hand around the pick.
		ShadowViewRootImpl window = Shadow.extract(main.getWindow().getDecorView().getViewRootImpl());
		click(from, R.id.title_list);
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(bar.isShowing());
		window.callWindowFocusChanged(false);
		assertTrue(bar.getContentView().findViewById(entry).performClick());
		// Picking an entry must also close the bar.
		assertFalse(bar.isShowing());
		window.callWindowFocusChanged(true);
		waitFor(() -> true);
	}

	/**
	 * Five seconds and more pass while the main looper stands: the list's refresh timer has fired, but the
	 * handler that builds the request from the list and its views runs on the main thread, once that runs.
	 */
	private static void refreshWaitsForMainLooper(Activity screen) throws InterruptedException {
		int sequence = ReflectionHelpers.getField(screen, "mSequenceRefresh");
		// The real-time sleep passes the five-second refresh period while nothing runs the main
		// looper, so the counter must still hold its old value; it is expected to change only
		// during the later wait.
		Thread.sleep(5500);
		assertEquals(sequence, (int) ReflectionHelpers.getField(screen, "mSequenceRefresh"));
		waitFor(() -> sequence != (int) ReflectionHelpers.getField(screen, "mSequenceRefresh"));
	}

	/** Opens the Quotation tab and, from its pop bar, one of the lists. */
	private Activity openList(int entry) {
		click(main, R.id.channel2);
		// shown() gives the screen the quotation group currently displays, which starts as the
		// pairing list.
		popBar(shown(), entry);
		return shown();
	}

	@Test
	public void tabOpensOnPairingListAndPopBarSwitchesListsAndBackGoesHome() {
		click(main, R.id.channel2);
		assertEquals(MainActivity.TAB_TAG_QUOTATION, MainActivity.mTabHost.getCurrentTabTag());
		assertTrue(shown() instanceof QuotationListActivity);
		// Entries and screens run in parallel; the last entry returns to the pairing list, so each
		// list is opened once and the group ends where it began.
		int[] entries = { R.id.bar_guadan, R.id.bar_dyprice, R.id.bar_rengou, R.id.bar_yaoyue, R.id.bar_peidui };
		Class<?>[] screens = { GuaDanActivity.class, DypriceActivity.class, RenGouActivity.class, YaoYueActivity.class, QuotationListActivity.class };
		Activity[] opened = new Activity[entries.length];
		for (int i = 0; i < entries.length; i++) {
			popBar(shown(), entries[i]);
			assertEquals(screens[i], shown().getClass());
			opened[i] = shown();
		}
		// Back from a quotation list returns the host to the home tab.
		click(shown(), R.id.title_back);
		assertEquals(MainActivity.TAB_TAG_HOME, MainActivity.mTabHost.getCurrentTabTag());

		// the group's screens destroyed: their refresh timers, and the auction list's countdown, end
		group().getLocalActivityManager().dispatchDestroy(true);
		for (Activity screen : opened) {
			// QuotationListActivity calls its refresh timer "timer"; the other screens call it
			// "mRefreshTimer".
			assertTrue(cancelled(ReflectionHelpers.getField(screen, screen instanceof QuotationListActivity ? "timer" : "mRefreshTimer")));
		}
		// opened[1] is the DypriceActivity, whose adapter owns a separate countdown timer.
		assertTrue(cancelled(ReflectionHelpers.getField(ReflectionHelpers.getField(opened[1], "mDataAdapter"), "timer")));
	}

	@Test
	public void pairingListLoadsRefreshesScrollsSidewaysAndOpensMinuteChart() throws InterruptedException {
		click(main, R.id.channel2);
		QuotationListActivity screen = (QuotationListActivity) shown();
		ListView body = list(screen);
		waitFor(() -> column(body, R.id.item13).contains("600103"));
		// Keeps the visible row index of 600103 for later reads of that row.
		int row = column(body, R.id.item13).indexOf("600103");
		assertEquals("青田封门石", cell(body, row, R.id.item1));
		// a deal of 10 at the price shown: the row's volume moves on the next refresh
		String volume = cell(body, row, R.id.item4);
		// Setting the server price to the price the row shows makes a deal, and the wait expects
		// the row's volume text to change on a later refresh.
		ExchangeServer.setPrice("600103", Double.parseDouble(cell(body, row, R.id.item2)));
		waitFor(() -> !cell(body, row, R.id.item4).equals(volume));
		refreshWaitsForMainLooper(screen);
		// the shared list holds a row fewer than the list view last laid out (another pairing list's screen
		// emptied it, a load refilled it): the next refresh asks for the rows that are left
		QuotationListActivity.mQuotationList.remove(3);
		refreshWaitsForMainLooper(screen);

		// At scroll 0, prev is disabled and next is enabled.
		assertEquals(R.drawable.prev_disable, drawn(screen, R.id.imageViewPrev));
		assertEquals(R.drawable.next_able, drawn(screen, R.id.imageViewNext));
		View head = screen.findViewById(R.id.internalhead);
		drag(body, 100);
		assertTrue(head.getScrollX() > 0);
		// Row 1's second child is its scrolling part, and it must sit at the same scroll offset as
		// the header.
		assertEquals(head.getScrollX(), ((android.view.ViewGroup) body.getChildAt(1)).getChildAt(1).getScrollX());
		assertEquals(R.drawable.prev_able, drawn(screen, R.id.imageViewPrev));
		assertEquals(R.drawable.next_able, drawn(screen, R.id.imageViewNext));
		// A 2000-pixel drag reaches the far end, so next becomes disabled.
		drag(body, 2000);
		assertEquals(R.drawable.next_disable, drawn(screen, R.id.imageViewNext));

		tap(body, row);
		// Tapping a pairing row opens the minute chart tab inside the quotation group, titled with
		// the name and code on two lines.
		assertEquals(QuotationActivityGroup.TAB_TAG_PEIDUI_CHART, group().getTabHost().getCurrentTabTag());
		QuotationViewActivity chart = (QuotationViewActivity) shown();
		assertEquals("青田封门石\n600103", text(chart, R.id.name_code));
	}

	@Test
	public void guaDanListLoadsRefreshesChangedAndDeletedRowsAndOpensChart() throws InterruptedException {
		GuaDanActivity screen = (GuaDanActivity) openList(R.id.bar_guadan);
		ListView body = list(screen);
		waitFor(() -> column(body, R.id.item11).contains("700292"));
		// The visible index of 700291 is read before the update and reused after the refresh to
		// find the changed row.
		int changed = column(body, R.id.item11).indexOf("700291");
		ExchangeServer.update("guadan", "700291", "buysurnumber", 9);
		ExchangeServer.removeRow("guadan", "700292");
		waitFor(() -> !column(body, R.id.item11).contains("700292"));
		// A buysurnumber of 9 is shown as "9件" in item9.
		assertEquals("9件", cell(body, changed, R.id.item9));
		refreshWaitsForMainLooper(screen);

		tap(body, changed);
		assertEquals(QuotationActivityGroup.TAB_TAG_GUADAN_CHART, group().getTabHost().getCurrentTabTag());
		assertTrue(shown() instanceof GuaDanQuotationChartActivity);
		// The chart reads the shared static list at the shared index, which must point at the
		// tapped code.
		assertEquals("700291", GuaDanActivity.mGuaDanList.get(GuaDanActivity.currentGuaDanIndex).getCode());
	}

	@Test
	public void auctionListCountsDownDropsEndedAndDeletedRowsAndOpensDetailPage() throws InterruptedException {
		DypriceActivity screen = (DypriceActivity) openList(R.id.bar_dyprice);
		ListView body = list(screen);
		waitFor(() -> column(body, R.id.item10).contains("JJ4193"));
		int first = column(body, R.id.item10).indexOf("JJ4101");
		// The countdown text of JJ4101 is kept so the refresh can be seen to move it on.
		String remaining = cell(body, first, R.id.item3);
		// JJ4193 ends meanwhile: the refresh then comes before the list has laid out its rows again
		refreshWaitsForMainLooper(screen);
		waitFor(() -> !column(body, R.id.item10).contains("JJ4193"));
		assertFalse(remaining.equals(cell(body, first, R.id.item3)));

		ExchangeServer.update("dyprice", "JJ4191", "auc_due_price", "950.00");
		ExchangeServer.removeRow("dyprice", "JJ4192");
		waitFor(() -> !column(body, R.id.item10).contains("JJ4192"));
		int changed = column(body, R.id.item10).indexOf("JJ4191");
		// The updated due price shows with the yuan suffix, "950.00元".
		assertEquals("950.00元", cell(body, changed, R.id.item2));

		tap(body, changed);
		assertEquals(QuotationActivityGroup.TAB_TAG_WEBINFO, group().getTabHost().getCurrentTabTag());
		WebInfoActivity page = (WebInfoActivity) shown();
		// The detail page URL ends with aucid= followed by the digits of JJ4191.
		assertTrue(loadedUrl(page, R.id.content_webview).endsWith("aucid=4191"));
		click(page, R.id.title_back);
		// Back from the detail page returns to the auction list within the group.
		assertTrue(shown() instanceof DypriceActivity);
	}

	@Test
	public void subscriptionListShowsHelpFirstThenLoadsRefreshesAndOpensDetailPage() throws InterruptedException {
		RenGouActivity screen = (RenGouActivity) openList(R.id.bar_rengou);
		// The subscription list first shows a help popup. 300 ms later the list still has no rows,
		// and rows load only after the popup is clicked.
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		ListView body = list(screen);
		settle(300);
		assertEquals(0, body.getChildCount());
		hint.getContentView().performClick();
		waitFor(() -> column(body, R.id.item8).contains("800392"));

		int changed = column(body, R.id.item8).indexOf("800391");
		ExchangeServer.update("rengou", "800391", "hasnumber", "750");
		ExchangeServer.removeRow("rengou", "800392");
		waitFor(() -> !column(body, R.id.item8).contains("800392"));
		// startsWith is used because item3 may carry text after the number.
		assertTrue(cell(body, changed, R.id.item3).startsWith("750"));
		refreshWaitsForMainLooper(screen);

		tap(body, changed);
		WebInfoActivity page = (WebInfoActivity) shown();
		assertTrue(loadedUrl(page, R.id.content_webview).endsWith("id=3191"));
	}

	@Test
	public void offerListLoadsRefreshesChangedAndDeletedRowsAndOpensDetailPage() throws InterruptedException {
		YaoYueActivity screen = (YaoYueActivity) openList(R.id.bar_yaoyue);
		ListView body = list(screen);
		waitFor(() -> column(body, R.id.item8).contains("YY5192"));
		int changed = column(body, R.id.item8).indexOf("YY5191");
		ExchangeServer.update("yaoyue", "YY5191", "surnumber", "25");
		ExchangeServer.removeRow("yaoyue", "YY5192");
		waitFor(() -> !column(body, R.id.item8).contains("YY5192"));
		assertTrue(cell(body, changed, R.id.item3).startsWith("25"));
		refreshWaitsForMainLooper(screen);

		tap(body, changed);
		WebInfoActivity page = (WebInfoActivity) shown();
		assertTrue(loadedUrl(page, R.id.content_webview).endsWith("id=5191"));
	}

	/** Whether every row shown has come from the server (a row not yet loaded shows "载入中..."). */
	private static boolean loaded(ListView list) {
		return list.getChildCount() > 0 && !column(list, R.id.name).contains("载入中...");
	}

	/** Whether the last request's loading dialog has closed: its answer has come. */
	private static boolean answered() {
		// Precondition: a dialog has been shown since the test began, since the latest dialog is
		// read without a null check.
		return !ShadowDialog.getLatestDialog().isShowing();
	}

	/** Whether the column, read as numbers, runs down (or up). */
	private static boolean sorted(ListView list, int id, boolean down) {
		// Compares neighbours numerically: down fails on any rise and up fails on any fall, so
		// equal values pass either way. For example, 3, 2, 2 counts as running down, and an empty
		// or one-row column always passes.
		List<String> texts = column(list, id);
		for (int i = 1; i < texts.size(); i++) {
			int c = Double.compare(Double.parseDouble(texts.get(i - 1)), Double.parseDouble(texts.get(i)));
			if (down ? c < 0 : c > 0) {
				return false;
			}
		}
		return true;
	}

	/** A finger dragging the list up by dy, slowly enough not to fling. */
	private static void scrollUp(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the list's bottom at x = 100 and moves up 20 px per step, with each
		// event 1 s after the last, so the velocity stays too low to fling. For dy = 2000 there
		// are 101 moves, from 0 to 2000, and the finger lifts at y - 2000 one second after the
		// last move.
		float y = list.getHeight() - 10;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0);
		list.dispatchTouchEvent(down);
		for (int moved = 0; moved <= dy; moved += 20) {
			t += 1000;
			list.dispatchTouchEvent(MotionEvent.obtain(down.getDownTime(), t, MotionEvent.ACTION_MOVE, 100, y - moved, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down.getDownTime(), t + 1000, MotionEvent.ACTION_UP, 100, y - dy, 0));
		waitFor(() -> true);
	}

	@Test
	public void riseFallRankingSortsSwitchesTabsPagesOnScrollAndOpensCharts() {
		click(home(), R.id.content_risefallranking);
		RiseFallActivity screen = next(RiseFallActivity.class);
		ListView body = list(screen);
		waitFor(() -> answered() && loaded(body));
		// The first load is ordered by rise, descending; clicking the rise header flips it to
		// ascending and shows the rf_ascend arrow.
		assertTrue(sorted(body, R.id.rise, true));
		click(screen, R.id.ll_rise_risefall);
		waitFor(() -> answered() && loaded(body));
		assertTrue(sorted(body, R.id.rise, false));
		assertEquals(R.drawable.rf_ascend, drawn(screen, R.id.iv_rise_risefall));
		// The first click on the newprice header sorts it descending and the second click sorts it
		// ascending; that ascending order is expected again after paging.
		click(screen, R.id.ll_new_risefall);
		waitFor(() -> answered() && loaded(body));
		assertTrue(sorted(body, R.id.newprice, true));
		click(screen, R.id.ll_new_risefall);
		waitFor(() -> answered() && loaded(body));
		assertTrue(sorted(body, R.id.newprice, false));

		// Adapter position 1 matches child 1 while the list is scrolled to the top.
		String stock = ((RiseFallEntity) body.getItemAtPosition(1)).getCode();
		tap(body, 1);
		assertEquals(MainActivity.TAB_TAG_QUOTATION, MainActivity.mTabHost.getCurrentTabTag());
		QuotationViewActivity chart = (QuotationViewActivity) shown();
		assertTrue(text(chart, R.id.name_code).endsWith(stock));

		// more listed products than the first page of 20 holds
		for (int i = 0; i < 25; i++) {
			// Adds 25 rows with codes 709510 to 709534 and new prices 100 to 124, more than the
			// first page of 20 holds.
			ExchangeServer.addRow("guadan", "{\"productcode\": \"7095" + (10 + i) + "\", \"shortproductname\": \"翻页品" + i
					+ "\", \"unit\": \"件\", \"yesterday\": 100, \"open\": 100, \"newprice\": " + (100 + i) + ", \"maxprice\": 130, "
					+ "\"minprice\": 100, \"amount\": 1000, \"turnover\": 10, \"nownum\": 1, \"buysurnumber\": 1, \"salesurnumber\": 1}");
		}
		try {
			click(screen, R.id.tv_tab1);
			waitFor(() -> answered() && loaded(body));
			assertTrue(column(body, R.id.name).contains("翻页品0"));
			int end = body.getCount() - 1;
			// The last item has no name yet: it is a row not yet loaded, which the drag below
			// brings into view.
			assertEquals(null, ((RiseFallEntity) body.getItemAtPosition(end)).getName());
			scrollUp(body, 2000);
			// After the 2000-pixel drag, the last position is visible; the wait then needs every
			// shown row loaded.
			assertEquals(end, body.getLastVisiblePosition());
			waitFor(() -> loaded(body));
			assertTrue(sorted(body, R.id.newprice, false));

			int last = body.getChildCount() - 1;
			// The adapter position of the last visible child is the first visible position plus
			// its child index.
			String product = ((RiseFallEntity) body.getItemAtPosition(body.getFirstVisiblePosition() + last)).getCode();
			tap(body, last);
			// A product from this list opens the GuaDanActivity chart tab, and the shared
			// GuaDanActivity index must point at it.
			assertEquals(QuotationActivityGroup.TAB_TAG_GUADAN_CHART, group().getTabHost().getCurrentTabTag());
			assertEquals(product, GuaDanActivity.mGuaDanList.get(GuaDanActivity.currentGuaDanIndex).getCode());
		} finally {
			// Removes the 25 added rows even when an assertion failed, so ExchangeServer holds
			// only its usual data for later tests.
			for (int i = 0; i < 25; i++) {
				ExchangeServer.removeRow("guadan", "7095" + (10 + i));
			}
		}
	}
}

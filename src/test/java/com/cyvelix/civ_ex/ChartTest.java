/*
 * Drives the running app into its chart screens and checks what they show and how they react: the
 * pairing minute chart reached from the quotation list, the listed-order chart reached through the
 * list's popup, their day, week, hour and five-minute K-lines, and the chart groups opened
 * directly by intent. openPairing and openDayKLine walk the screens and wait until data has come,
 * because every tap on a product row reads QuotationListActivity.mQuotationList or
 * GuaDanActivity.mGuaDanList, the static lists the list screens fill. reply skips the socket and
 * hands a packet built in the response layout straight to a screen's handlerMessage. draw gives
 * back the texts a view paints, so touched values can be checked on the canvas.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.civ_ex.activity.GuaDanActivity;
import com.cyvelix.civ_ex.activity.GuaDanKChartActivity;
import com.cyvelix.civ_ex.activity.GuaDanQuotationChartActivity;
import com.cyvelix.civ_ex.activity.GuadanChartActivityGroup;
import com.cyvelix.civ_ex.activity.QuotationActivityGroup;
import com.cyvelix.civ_ex.activity.QuotationChartActivityGroup;
import com.cyvelix.civ_ex.activity.QuotationKChartActivity;
import com.cyvelix.civ_ex.activity.QuotationListActivity;
import com.cyvelix.civ_ex.activity.QuotationViewActivity;
import com.cyvelix.civ_ex.activity.ReceiveActivity;
import com.cyvelix.civ_ex.androidcharts.entity.LineEntity;
import com.cyvelix.civ_ex.androidcharts.entity.OHLCEntity;
import com.cyvelix.civ_ex.chart.MACandleStickChart;
import com.cyvelix.civ_ex.chart.QuotationChart.PriceVolumeData;
import com.cyvelix.civ_ex.chart.QuotationChart.QuotationParameter;
import com.cyvelix.civ_ex.entity.ProductEntity;
import com.cyvelix.civ_ex.protocol.ResponseProtocol;
import com.cyvelix.civ_ex.util.DateUtil;
import com.cyvelix.civ_ex.widget.QuotationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import stubs.ExchangeServer;

public class ChartTest extends AppTest {

	/**
	 * Both sides of a comparison go through the same two-decimal format, so "9.9" from a deal and
	 * "9.90" on the screen both become "9.90".
	 */
	private static String price(String value) {
		return String.format("%.2f", Double.parseDouble(value));
	}

	/** Draws the view as the screen would and gives the texts it drew. */
	private static List<String> draw(View v) {
		// The bitmap takes the view's laid-out size, and Bitmap.createBitmap rejects a width or
		// height of 0. That is why the callers wait for getWidth() > 0 before drawing.
		final List<String> texts = new ArrayList<String>();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			// Only the four-argument String overload is recorded, so texts painted through any
			// other drawText overload do not appear in the list.
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	/**
	 * A linear search by product code. It returns -1 while the code is absent, which the waits
	 * read as "the list has not loaded it yet".
	 */
	private static int row(List<? extends ProductEntity> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}

	/** Main screen → 行情 → the pairing list → a tap on the product's row. */
	private QuotationViewActivity openPairing(String code) {
		click(main, R.id.channel2);
		// The row must be in the static list before its index can be used, since the list screen
		// fills it from the exchange's reply.
		waitFor(() -> row(QuotationListActivity.mQuotationList, code) >= 0);
		int row = row(QuotationListActivity.mQuotationList, code);
		ListView list = (ListView) shown().findViewById(R.id.listbody);
		// A child index equals the list position only while the list is scrolled to its top, which
		// is the case on a freshly opened tab.
		list.performItemClick(list.getChildAt(row), row, row);
		QuotationViewActivity chart = (QuotationViewActivity) shown();
		ListView deals = (ListView) chart.findViewById(R.id.detail_list);
		// Touch coordinates in the tests are computed from the quotation view's width, so the wait
		// also covers layout, not just the deals.
		waitFor(() -> deals.getAdapter().getCount() > 0 && chart.findViewById(R.id.quotationView).getWidth() > 0);
		return chart;
	}

	/** The pairing chart's quote panel, then its toolbar's day K-line. */
	private MACandleStickChart openDayKLine(String code) {
		click(openPairing(code), R.id.kday_chart);
		assertEquals(QuotationActivityGroup.TAB_TAG_QUOTATION_K, group().getTabHost().getCurrentTabTag());
		MACandleStickChart k = (MACandleStickChart) shown().findViewById(R.id.macandlestickchart);
		// getOHLCData is checked for null first because the chart has no data until the K-line
		// reply arrives. 50 is the number of candles the chart shows at once.
		waitFor(() -> k.getOHLCData() != null && k.getOHLCData().size() == 50 && k.getWidth() > 0);
		return k;
	}

	/** Seconds between the candles shown, when they are all the same apart (else -1). */
	private static int period(MACandleStickChart k) {
		List<OHLCEntity> shown = k.getOHLCData();
		// The step is taken from the first two candles, and every later gap must match it. With
		// dates 0, 86400 and 172800 the result is 86400. A single different gap, or fewer than two
		// candles, gives -1.
		int step = shown.size() < 2 ? -1 : shown.get(1).getDate() - shown.get(0).getDate();
		for (int i = 2; i < shown.size(); i++) {
			if (shown.get(i).getDate() - shown.get(i - 1).getDate() != step) {
				return -1;
			}
		}
		return step;
	}

	/** A reply to the screen's pending request, as the exchange sends it: the header, then the body. */
	private static void reply(ReceiveActivity screen, int code, Object body) {
		// The body is the JSON text in UTF-8. Its byte count, not its character count, goes into
		// the header's length field.
		byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer packet = ByteBuffer.allocate(ResponseProtocol.SIZE_PACK_HEADER + b.length);
		// After skipping the magic bytes, the header holds the sequence as a short, then the body
		// length and the reply code as ints, in ByteBuffer's default big-endian order.
		packet.position(ResponseProtocol.SIZE_PACK_MAGIC);
		// The screen's current mSequence is copied in so the reply matches the request it is
		// waiting on. The Integer is unboxed and then narrowed, so values above 32767 wrap.
		packet.putShort((short) (int) ReflectionHelpers.getField(screen, "mSequence")).putInt(b.length).putInt(code);
		packet.position(ResponseProtocol.SIZE_PACK_HEADER);
		// handlerMessage runs here on the test thread, synchronously, so the screen's fields can
		// be read right after this call returns.
		screen.handlerMessage(packet.put(b).array());
	}

	/** Minute points after the chart's last minute m: one inside m, none in the next, one right at the start of m + 2. */
	private static void pointOnTheMinuteStartCounts(ReceiveActivity screen, int code) throws JSONException {
		// m comes from the chart's current last point. With m = 36000, the new points fall at
		// 36030 and 36120, and the reply's first value is 36150.
		List<PriceVolumeData> points = ReflectionHelpers.getField(screen, "mPriceVolumeDataList");
		QuotationParameter p = ReflectionHelpers.getField(screen, "mQuotationParameter");
		int m = points.get(points.size() - 1).time;
		reply(screen, code, new JSONArray().put(m + 150).put(new JSONArray().put(p.openTime1).put(p.closeTime1).put(p.openTime2).put(p.closeTime2))
				.put(new JSONArray().put(new JSONArray().put(m + 30).put(1.11).put(1).put(1.11)).put(new JSONArray().put(m + 120).put(2.22).put(2).put(4.44))));
		// The list is read again after the reply because the screen may have replaced the field's
		// list object while handling it.
		points = ReflectionHelpers.getField(screen, "mPriceVolumeDataList");
		PriceVolumeData last = points.get(points.size() - 1);
		assertEquals(m + 120, last.time);
		assertEquals(2.22f, last.price, 0.001f);
		assertEquals(2, last.volume);
	}

	@Test
	public void pairingMinuteChartShowsQuoteAndDealsAndSwitchesProducts() throws JSONException {
		QuotationViewActivity chart = openPairing("600102");
		assertEquals("寿山田黄石\n600102", text(chart, R.id.name_code));
		// the book comes only with the chart's quote (2011)
		double newprice = Double.parseDouble(text(chart, R.id.newprice));
		// The quote's book must straddle the last price: the best ask above it and the best bid
		// below it.
		assertTrue(Double.parseDouble(text(chart, R.id.sell1)) > newprice);
		assertTrue(Double.parseDouble(text(chart, R.id.buy1)) < newprice);
		assertTrue(Integer.parseInt(text(chart, R.id.sell1vol)) > 0);

		// Tapping the report hides it and reveals the deals list. A down-up tap on the detail
		// container's second child then brings the report back.
		click(chart, R.id.report);
		assertEquals(View.GONE, chart.findViewById(R.id.report).getVisibility());
		ListView deals = (ListView) chart.findViewById(R.id.detail_list);
		assertEquals(View.VISIBLE, deals.getVisibility());
		Map<?, ?> newest = (Map<?, ?>) deals.getAdapter().getItem(0);
		View row = row(deals, 0);
		// The newest deal is adapter item 0. Its contracttime, run through the same DateUtil
		// format, must match the row's time column.
		assertEquals(DateUtil.getStrTimeFormat(Long.parseLong((String) newest.get("contracttime")), "HH:mm:ss"), text(row, R.id.time));
		assertEquals(price(text(chart, R.id.newprice)), price(text(row, R.id.price)));
		assertEquals(newest.get("dealnum"), text(row, R.id.volume));
		View frame = ((ViewGroup) chart.findViewById(R.id.detail)).getChildAt(1);
		touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
		touch(frame, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.VISIBLE, chart.findViewById(R.id.report).getVisibility());
		click(chart, R.id.detail_title);
		assertEquals(View.VISIBLE, chart.findViewById(R.id.detail).getVisibility());
		click(chart, R.id.report_title);
		assertEquals(View.GONE, chart.findViewById(R.id.detail).getVisibility());

		// Next and prev follow the order of the quotation list. Going back twice from 600103
		// reaches 600101 at the start, where prev shows its disabled image.
		click(chart, R.id.ib_next);
		assertEquals("青田封门石\n600103", text(chart, R.id.name_code));
		// The deals refresh asynchronously after a switch, so the wait lasts until item 0 belongs
		// to the new product.
		waitFor(() -> deals.getAdapter().getCount() > 0 && "600103".equals(((Map<?, ?>) deals.getAdapter().getItem(0)).get("code")));
		click(chart, R.id.ib_prev);
		click(chart, R.id.ib_prev);
		assertEquals("和田玉籽料\n600101", text(chart, R.id.name_code));
		assertEquals(R.drawable.prev_disable, drawn(chart, R.id.ib_prev));
		waitFor(() -> deals.getAdapter().getCount() > 0 && "600101".equals(((Map<?, ?>) deals.getAdapter().getItem(0)).get("code")));

		// a newer deal whose id has one digit more
		Map<?, ?> last = (Map<?, ?>) deals.getAdapter().getItem(0);
		// Compared as text, "1000000" would rank below ids one digit shorter. The assertion
		// expects the newest deal first, so ids have to be compared by value.
		reply(chart, 2013, new JSONArray().put(new JSONObject().put("id", "1000000").put("dealprice", "9.99").put("dealnum", "7")
				.put("contracttime", last.get("contracttime")).put("code", "600101")));
		assertEquals("1000000", ((Map<?, ?>) deals.getAdapter().getItem(0)).get("id"));
	}

	@Test
	public void touchOnTheMinuteChartShowsThatMinutesValues() {
		QuotationViewActivity chart = openPairing("600101");
		ListAdapter deals = ((ListView) chart.findViewById(R.id.detail_list)).getAdapter();
		// Item 0 is the newest deal, so the last item is the oldest one the adapter holds.
		Map<?, ?> deal = (Map<?, ?>) deals.getItem(deals.getCount() - 1);
		QuotationView view = (QuotationView) chart.findViewById(R.id.quotationView);
		QuotationParameter p = view.getQuotationChart().getQuotationParameter();
		// the x of the deal's minute: trading time since the first open, the break left out
		int minute = Integer.parseInt((String) deal.get("contracttime")) / 60 * 60;
		// Example with sessions 34200–41400 and 46800–54000: a minute at 48000 gives 7200 + 1200 =
		// 8400 traded seconds, and work is 14400.
		int traded = minute < p.closeTime1 ? minute - p.openTime1 : p.closeTime1 - p.openTime1 + minute - p.openTime2;
		int work = p.closeTime1 - p.openTime1 + p.closeTime2 - p.openTime2;
		// The 30 added seconds put the touch in the middle of the minute rather than on its edge.
		// width - 1 is the x of the last pixel.
		touch(view, MotionEvent.ACTION_DOWN, (traded + 30f) / work * (view.getWidth() - 1), view.getHeight() / 3f);
		// The view is drawn once after the touch. The wait then runs the main looper until the
		// value panel becomes visible.
		draw(view);
		waitFor(() -> chart.findViewById(R.id.chart_point_value).getVisibility() == View.VISIBLE);
		assertEquals(DateUtil.getStrTimeFormat(minute, "HH:mm"), text(chart, R.id.chart_time));
		assertEquals(price((String) deal.get("dealprice")), text(chart, R.id.chart_price));
		assertEquals(deal.get("dealnum"), text(chart, R.id.chart_volume));

		// the same minute while the chart starts 40 px in from the view's left edge
		view.setPadding(40, 0, 0, 0);
		((TextView) chart.findViewById(R.id.chart_time)).setText("");
		// With 40 px of left padding, the chart runs from x = 40 to x = width - 1, a span of width
		// - 41 pixels.
		touch(view, MotionEvent.ACTION_DOWN, 40 + (traded + 30f) / work * (view.getWidth() - 41), view.getHeight() / 3f);
		draw(view);
		waitFor(() -> !text(chart, R.id.chart_time).isEmpty());
		assertEquals(DateUtil.getStrTimeFormat(minute, "HH:mm"), text(chart, R.id.chart_time));
	}

	@Test
	public void minuteChartKeepsPollingAndItsRightEdgeShowsTheNewestMinute() throws JSONException {
		QuotationViewActivity chart = openPairing("600104");
		double now = Double.parseDouble(text(chart, R.id.newprice)) + 0.15;
		// The exchange's price moves without any user action, so the screen has to pick it up by
		// polling on its own.
		ExchangeServer.setPrice("600104", now);
		waitFor(() -> text(chart, R.id.newprice).equals(price("" + now)));
		ListAdapter deals = ((ListView) chart.findViewById(R.id.detail_list)).getAdapter();
		waitFor(() -> price((String) ((Map<?, ?>) deals.getItem(0)).get("dealprice")).equals(price("" + now)));

		QuotationView view = (QuotationView) chart.findViewById(R.id.quotationView);
		// The rightmost pixel must map to the newest data, so the value shown there has to be the
		// new price.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 1, view.getHeight() / 3f);
		draw(view);
		waitFor(() -> chart.findViewById(R.id.chart_point_value).getVisibility() == View.VISIBLE);
		assertEquals(price("" + now), text(chart, R.id.chart_price));
		int minute = Integer.parseInt((String) ((Map<?, ?>) deals.getItem(0)).get("contracttime")) / 60 * 60;
		String time = text(chart, R.id.chart_time);
		// The right edge may fall on the newest deal's minute or on the minute after it, so either
		// label is accepted.
		assertTrue(time, time.equals(DateUtil.getStrTimeFormat(minute, "HH:mm")) || time.equals(DateUtil.getStrTimeFormat(minute + 60, "HH:mm")));

		// The pairing chart receives its minute points under code 2012, and the listed-order
		// chart, further down, under 203.
		pointOnTheMinuteStartCounts(chart, 2012);
	}

	@Test
	public void listedOrderMinuteChartShowsItsQuoteAndOpensItsKLine() throws JSONException {
		click(main, R.id.channel2);
		waitFor(() -> QuotationListActivity.mQuotationList.size() > 0);
		// The list title opens a popup window. Its bar_guadan entry switches the tab to the
		// listed-order list, which fills GuaDanActivity.mGuaDanList.
		click(shown(), R.id.title_list);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bar_guadan).performClick());
		waitFor(() -> row(GuaDanActivity.mGuaDanList, "700201") >= 0);
		int row = row(GuaDanActivity.mGuaDanList, "700201");
		ListView list = (ListView) shown().findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(row), row, row);
		GuaDanQuotationChartActivity chart = (GuaDanQuotationChartActivity) shown();
		assertEquals("昌化鸡血石\n700201", text(chart, R.id.name_code));
		// the quote (204) gives the day's volume back, which the chart reset to 0
		waitFor(() -> !text(chart, R.id.tv_turnover).equals("0"));
		QuotationView view = (QuotationView) chart.findViewById(R.id.quotationView);
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 1, view.getHeight() / 3f);
		draw(view);
		waitFor(() -> chart.findViewById(R.id.chart_point_value).getVisibility() == View.VISIBLE);
		assertEquals(text(chart, R.id.tv_newprice), text(chart, R.id.chart_price));
		pointOnTheMinuteStartCounts(chart, 203);

		click(chart, R.id.kday_chart);
		QuotationKChartActivity k = (QuotationKChartActivity) shown();
		assertEquals("挂单K线图", text(k, R.id.title_middle_text));
		assertEquals("昌化鸡血石\n700201", text(k, R.id.name_code));
		MACandleStickChart candles = (MACandleStickChart) k.findViewById(R.id.macandlestickchart);
		waitFor(() -> candles.getOHLCData().size() == 50);
		// The listed-order chart's K-line opens on day candles, one every 86400 seconds.
		assertEquals(86400, period(candles));
	}

	@Test
	public void kLinePeriodsComeFromTheToolbarAndItGoesBackToTheMinuteChart() {
		MACandleStickChart k = openDayKLine("600102");
		Activity screen = shown();
		assertEquals("配对K线图", text(screen, R.id.title_middle_text));
		assertEquals(86400, period(k));
		click(screen, R.id.kweek_chart);
		// Each toolbar period is waited for by its candle spacing: a week is 604800 seconds, sixty
		// minutes 3600, five minutes 300.
		waitFor(() -> k.getOHLCData().size() == 50 && period(k) == 7 * 86400);
		click(screen, R.id.k60_chart);
		waitFor(() -> k.getOHLCData().size() == 50 && period(k) == 3600);
		// The chosen period's button is marked by a green background.
		assertEquals(Color.GREEN, ((ColorDrawable) screen.findViewById(R.id.k60_chart).getBackground()).getColor());
		click(screen, R.id.k5_chart);
		waitFor(() -> k.getOHLCData().size() == 50 && period(k) == 300);

		click(screen, R.id.minute_chart);
		// The minute button switches the group back to the pairing tab and keeps the product the
		// K-line was showing.
		assertEquals(QuotationActivityGroup.TAB_TAG_PEIDUI_CHART, group().getTabHost().getCurrentTabTag());
		assertEquals("寿山田黄石\n600102", text(shown(), R.id.name_code));
	}

	@Test
	public void touchOnTheKLineShowsThatCandlesValues() {
		MACandleStickChart k = openDayKLine("600101");
		RectF area = k.getChartFirstRect();
		// Each of the 50 candles takes an equal slot. With a 500 px area the step is 10, and 20.5
		// steps lands at left + 205, the middle of candle index 20.
		float step = area.width() / 50;
		touch(k, MotionEvent.ACTION_DOWN, area.left + 20.5f * step, area.centerY());
		List<String> texts = draw(k);
		OHLCEntity candle = k.getOHLCData().get(20);
		for (double value : new double[] { candle.getOpen(), candle.getHigh(), candle.getLow(), candle.getClose() }) {
			// Open, high, low and close are painted in two-decimal form, and the volume as a plain
			// integer.
			assertTrue(texts.contains(String.format("%.2f", value)));
		}
		assertTrue(texts.contains(String.valueOf(candle.getVolume())));

		// Moving to the area's right edge selects the last candle, index 49.
		touch(k, MotionEvent.ACTION_MOVE, area.right, area.centerY());
		texts = draw(k);
		candle = k.getOHLCData().get(49);
		assertTrue(texts.contains(String.format("%.2f", candle.getClose())));
		assertTrue(texts.contains(String.valueOf(candle.getVolume())));

		// a line whose data is not set yet draws nothing, and its value shows as --
		LineEntity none = new LineEntity();
		none.setTitle("M60");
		List<LineEntity> lines = new ArrayList<LineEntity>(k.getLineData());
		lines.add(none);
		k.setLineData(lines);
		texts = draw(k);
		assertEquals("--", texts.get(texts.indexOf("M60:") + 1));
	}

	@Test
	public void kLineArrowsScrollAndOlderHistoryLoadsAtTheStart() {
		MACandleStickChart k = openDayKLine("600103");
		View left = shown().findViewById(R.id.toRollLeft), right = shown().findViewById(R.id.toRollRight);
		List<OHLCEntity> history = ReflectionHelpers.getField(shown(), "ohlcAll");
		int first = k.getOHLCData().get(0).getDate();
		// While the left arrow is held, the chart steps back one day at a time. Releasing it right
		// after the first change leaves exactly one step taken.
		touch(left, MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> k.getOHLCData().get(0).getDate() != first);
		touch(left, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(first - 86400, k.getOHLCData().get(0).getDate());
		// a press that the parent takes over (ACTION_CANCEL) ends as ACTION_UP does
		touch(left, MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> k.getOHLCData().get(0).getDate() < first - 86400);
		touch(left, MotionEvent.ACTION_CANCEL, 5, 5);
		int held = k.getOHLCData().get(0).getDate();
		// For 600 ms the main looper keeps running. The first date must not change, showing the
		// repeat stopped on cancel.
		settle(600);
		assertEquals(held, k.getOHLCData().get(0).getDate());

		// held at the start of what was loaded: two pages of older candles come in turn
		touch(left, MotionEvent.ACTION_DOWN, 5, 5);
		// 75 candles are loaded at first, and each older page adds 26. The wait covers two pages.
		waitFor(() -> history.size() == 75 + 26 + 26);
		touch(left, MotionEvent.ACTION_UP, 5, 5);
		// Every neighbouring pair must be exactly one day apart, so pages must join with no gap
		// and no duplicate.
		for (int i = 1; i < history.size(); i++) {
			assertEquals(86400, history.get(i).getDate() - history.get(i - 1).getDate());
		}
		assertEquals(86400, period(k));

		int shownFirst = k.getOHLCData().get(0).getDate();
		touch(right, MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> k.getOHLCData().get(0).getDate() > shownFirst);
		touch(right, MotionEvent.ACTION_UP, 5, 5);

		// the product's 200 candles all in, the last page short: the next product still loads its older ones
		touch(left, MotionEvent.ACTION_DOWN, 5, 5);
		// The pages arrive in turn: 153, then 179, then 200, where the last page brings only 21
		// candles.
		waitFor(() -> history.size() == 75 + 3 * 26);
		waitFor(() -> history.size() == 75 + 4 * 26);
		waitFor(() -> history.size() == 200);
		touch(left, MotionEvent.ACTION_UP, 5, 5);
		click(shown(), R.id.ib_next);
		assertEquals("青田灯光冻\n600104", text(shown(), R.id.name_code));
		// Switching product resets the history to its first 75 candles, and a held left arrow
		// loads 26 older ones again.
		waitFor(() -> history.size() == 75 && k.getOHLCData().size() == 50);
		touch(left, MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> history.size() == 75 + 26);
		touch(left, MotionEvent.ACTION_UP, 5, 5);
	}

	@Test
	public void chartGroupsOpenByTheirIntents() throws InterruptedException {
		// before the orders list has come: the order chart has no order, and its refresh tick finds nothing to ask
		ActivityController<GuadanChartActivityGroup> earlyGroup = Robolectric.buildActivity(GuadanChartActivityGroup.class,
				new Intent(main, GuadanChartActivityGroup.class)).setup();
		// An order chart opened before mGuaDanList has any entries. Its refresh task is run by
		// hand, and the test only needs it to finish without throwing.
		Activity early = earlyGroup.get().getLocalActivityManager().getCurrentActivity();
		((TimerTask) ReflectionHelpers.getField(early, "timerRefreshTask")).run();
		waitFor(() -> true);

		click(main, R.id.channel2);
		waitFor(() -> QuotationListActivity.mQuotationList.size() > 0);
		click(shown(), R.id.title_list);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bar_guadan).performClick());
		waitFor(() -> GuaDanActivity.mGuaDanList.size() > 0);

		ActivityController<QuotationChartActivityGroup> pairingGroup = Robolectric.buildActivity(QuotationChartActivityGroup.class,
				new Intent(main, QuotationChartActivityGroup.class)).setup();
		QuotationChartActivityGroup pairing = pairingGroup.get();
		// Opened by intent, each chart group selects tab 1, showing the first product of its list.
		assertEquals(1, pairing.getCurrentSelect());
		Activity minute = pairing.getLocalActivityManager().getCurrentActivity();
		assertTrue(minute instanceof QuotationViewActivity);
		ProductEntity product = QuotationListActivity.mQuotationList.get(0);
		assertEquals(product.getName() + "\n" + product.getCode(), text(minute, R.id.name_code));
		// the refresh tick, on a thread of its own as its Timer runs it, asks from the main thread
		int sent = ReflectionHelpers.getField(minute, "mSequence");
		Thread tick = new Thread((TimerTask) ReflectionHelpers.getField(minute, "timerRefreshTask"));
		tick.start();
		tick.join();
		// Right after the thread ends, mSequence is unchanged, so no request went out from the
		// tick's thread. It changes only once the main looper runs the posted request.
		assertEquals(sent, (int) ReflectionHelpers.getField(minute, "mSequence"));
		waitFor(() -> (int) ReflectionHelpers.getField(minute, "mSequence") != sent);
		// The toolbar is the third child of the tab host's first child. Its day button switches
		// the group to the K-line.
		View bar = ((ViewGroup) pairing.getTabHost().getChildAt(0)).getChildAt(2);
		assertTrue(bar.findViewById(R.id.kday_chart).performClick());
		Activity pairingK = pairing.getLocalActivityManager().getCurrentActivity();
		assertTrue(pairingK instanceof QuotationKChartActivity);

		ActivityController<GuadanChartActivityGroup> listedGroup = Robolectric.buildActivity(GuadanChartActivityGroup.class,
				new Intent(main, GuadanChartActivityGroup.class)).setup();
		GuadanChartActivityGroup listed = listedGroup.get();
		assertEquals(1, listed.getCurrentSelect());
		Activity listedMinute = listed.getLocalActivityManager().getCurrentActivity();
		assertTrue(listedMinute instanceof GuaDanQuotationChartActivity);
		product = GuaDanActivity.mGuaDanList.get(0);
		assertEquals(product.getName() + "\n" + product.getCode(), text(listedMinute, R.id.name_code));
		waitFor(() -> !text(listedMinute, R.id.tv_turnover).equals("0"));
		bar = ((ViewGroup) listed.getTabHost().getChildAt(0)).getChildAt(2);
		assertTrue(bar.findViewById(R.id.kday_chart).performClick());
		Activity kLine = listed.getLocalActivityManager().getCurrentActivity();
		assertTrue(kLine instanceof GuaDanKChartActivity);
		assertEquals("挂单K线图", text(kLine, R.id.title_middle_text));
		assertEquals(product.getName() + "\n" + product.getCode(), text(kLine, R.id.name_code));
		// The listed-order day K-line holds 82 candles for this product after opening.
		assertEquals(82, ((MACandleStickChart) kLine.findViewById(R.id.macandlestickchart)).getOHLCData().size());

		// the groups closed, their charts' refresh timers end
		for (ActivityController<?> group : new ActivityController<?>[] { earlyGroup, pairingGroup, listedGroup }) {
			group.pause().stop().destroy();
		}
		// cancelled schedules a task to find out: a cancelled Timer throws IllegalStateException,
		// while a running one accepts the task.
		assertTrue(cancelled(ReflectionHelpers.getField(early, "mRefreshTimer")));
		assertTrue(cancelled(ReflectionHelpers.getField(minute, "mRefreshTimer")));
		assertTrue(cancelled(ReflectionHelpers.getField(pairingK, "autoRefreshTimer")));
		assertTrue(cancelled(ReflectionHelpers.getField(listedMinute, "mRefreshTimer")));
	}
}

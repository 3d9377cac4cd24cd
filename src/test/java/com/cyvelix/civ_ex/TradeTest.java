/*
 * Walks the trade screens through their UI against ExchangeServer and WebServer: member login,
 * trade login with a customer code and captcha, spot-trade pages, funds, positions and the
 * bank-transfer screen. Each spot-trade test goes through the spottrade helper, which chains
 * captcha, submit and tradeLogin. Expiring the trade token with ExchangeServer.expireToken makes
 * its funds and positions requests (codes 8 and 9) answer [102]. Each such test then checks the
 * relogin path: the app drops the trade login, shows a dialog and, once that is confirmed, opens
 * the trade login screen.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvelix.civ_ex.activity.FundsActivity;
import com.cyvelix.civ_ex.activity.KeeppositionActivity;
import com.cyvelix.civ_ex.activity.LoadingActivity;
import com.cyvelix.civ_ex.activity.MainActivity;
import com.cyvelix.civ_ex.activity.OpenTradeMemberPromptActivity;
import com.cyvelix.civ_ex.activity.RechargeActivity;
import com.cyvelix.civ_ex.activity.SpottradeActivity;
import com.cyvelix.civ_ex.activity.TradeMemberLoginActivity;
import com.cyvelix.civ_ex.activity.WebContentActivity;
import com.cyvelix.civ_ex.activity.YSTransferActivity;
import com.cyvelix.civ_ex.contant.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.ExchangeServer;
import stubs.WebServer;

public class TradeTest extends AppTest {

	/** The captcha the login screen shows, once it has come. */
	private static String captcha(TradeMemberLoginActivity login) {
		// WebServer.captcha() is checked as well as the image's visibility, so the returned text
		// matches the image that was actually fetched.
		waitFor(() -> login.findViewById(R.id.iv_verify).getVisibility() == View.VISIBLE && !WebServer.captcha().isEmpty());
		return WebServer.captcha();
	}

	private static void submit(TradeMemberLoginActivity login, String password, String verify) {
		type(login, R.id.et_password, password);
		type(login, R.id.et_verify, verify);
		click(login, R.id.btn_login);
	}

	/**
	 * Login counts as done only when both the trade-login flag is set and the login screen is
	 * finishing; checking only one could race the other.
	 */
	private static void tradeLogin(TradeMemberLoginActivity login, String password) {
		submit(login, password, captcha(login));
		waitFor(() -> CIV_EXApplication.instance.isUserTradeLogin() && login.isFinishing());
	}

	/** Home → 在线交易 → trade login with a customer code (no member login) → the spot-trade screen. */
	private SpottradeActivity spottrade(String customercode, String password) {
		click(home(), R.id.content_spottrade);
		TradeMemberLoginActivity login = next(TradeMemberLoginActivity.class);
		type(login, R.id.et_customercode, customercode);
		tradeLogin(login, password);
		return next(SpottradeActivity.class);
	}

	@Test
	public void memberAsksCustomerCodeLogsInToTradeOpensPagesAndLogsOut() {
		click(home(), R.id.tv_login);
		logIn("trader01", "trade123");
		// ExchangeServer answers code 888 with [userid, customercode, imageURL], and the account
		// data gives this user 880001.
		waitFor(() -> "880001".equals(CIV_EXApplication.CUSTOMERCODE)); // Home asks the server for it (888)
		// Clearing the cached code sends the spot-trade entry through LoadingActivity to ask for
		// it again, instead of going straight to the login screen.
		CIV_EXApplication.CUSTOMERCODE = null; // not asked yet: 在线交易 asks for it
		click(home(), R.id.content_spottrade);
		LoadingActivity loading = next(LoadingActivity.class);
		waitFor(loading::isFinishing);
		TradeMemberLoginActivity login = next(TradeMemberLoginActivity.class);
		// A member who already has a customer code gets it filled in and cannot edit it.
		assertEquals("880001", text(login, R.id.et_customercode));
		assertFalse(login.findViewById(R.id.et_customercode).isEnabled());
		tradeLogin(login, "880001a");
		assertTrue(CIV_EXApplication.instance.getCookieInfo().getToken() != null);
		next(SpottradeActivity.class);

		// Already trade-logged-in: straight to the spot-trade screen.
		click(home(), R.id.content_spottrade);
		SpottradeActivity spottrade = next(SpottradeActivity.class);
		// items and urls are matched by index, so the two arrays must keep the same length and
		// order.
		int[] items = { R.id.ll_rengou, R.id.ll_peidui, R.id.ll_guadan };
		String[] urls = { Constants.URL_SPOTTRADE_RENGOU, Constants.URL_SPOTTRADE_PEIDUI, Constants.URL_SPOTTRADE_GUADAN };
		for (int i = 0; i < items.length; i++) {
			click(spottrade, items[i]);
			WebContentActivity page = next(WebContentActivity.class);
			assertEquals(urls[i], loadedUrl(page, R.id.content_webview));
		}

		click(spottrade, R.id.title_logout);
		assertFalse(CIV_EXApplication.instance.isUserTradeLogin());
		assertTrue(spottrade.isFinishing());
		assertEquals(MainActivity.TAB_TAG_HOME, MainActivity.mTabHost.getCurrentTabTag());
	}

	@Test
	public void memberWithoutCustomerCodeIsAskedToOpenAndAskedAgainAfterTheOpeningPage() {
		click(home(), R.id.tv_login);
		logIn("visitor02", "visit456");
		// An empty customercode in the 888 reply marks a member who has no trade account, which
		// leads to the opening prompt below.
		waitFor(() -> "".equals(CIV_EXApplication.CUSTOMERCODE));
		click(home(), R.id.content_spottrade);
		OpenTradeMemberPromptActivity prompt = next(OpenTradeMemberPromptActivity.class);
		click(prompt, R.id.open);
		WebContentActivity page = next(WebContentActivity.class);
		assertEquals(Constants.URL_TRADE_MEMBER_OPEN, loadedUrl(page, R.id.content_webview));

		// Leaving the account-opening page asks for the customer code again through
		// LoadingActivity, and because it is still empty the prompt comes back.
		click(page, R.id.title_back);
		LoadingActivity loading = next(LoadingActivity.class);
		waitFor(loading::isFinishing);
		prompt = next(OpenTradeMemberPromptActivity.class);
		click(prompt, R.id.cancel);
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void tradeLoginErrorsEachGiveTheirMessageAndAFreshCaptcha() {
		click(home(), R.id.content_spottrade);
		TradeMemberLoginActivity login = next(TradeMemberLoginActivity.class);
		captcha(login);
		ImageView image = (ImageView) login.findViewById(R.id.iv_verify);
		android.graphics.Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		click(login, R.id.iv_verify);
		captcha(login);
		// assertNotSame compares object identity, so this checks only that a new bitmap was set
		// after the click.
		assertNotSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());

		// Each row holds a customer code, a password and the toast expected; only the last row
		// pairs the right code with the right password.
		String[][] cases = { { "889999", "880001a", "该会员代码不存在！" }, { "880001", "wrong", "交易密码不正确！" }, { "880001", "880001a", "验证码不正确！" } };
		for (String[] c : cases) {
			type(login, R.id.et_customercode, c[0]);
			String code = captcha(login);
			// For the captcha case a code sure to differ is sent: if the captcha is 0000, then
			// 1111 is sent, otherwise 0000.
			submit(login, c[1], c[2].startsWith("验证码") ? (code.equals("0000") ? "1111" : "0000") : code);
			waitForToast(c[2]);
			captcha(login); // a fresh one: the server has used up the last
		}
		// None of the three attempts may log in, and the login screen must stay open for the next
		// try.
		assertFalse(CIV_EXApplication.instance.isUserTradeLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void goingToBackgroundLogsTradeOut() {
		spottrade("880001", "880001a");
		// the spot-trade screen again, with its lifecycle in hand
		click(home(), R.id.content_spottrade);
		// Building the activity from the next started intent gives the test a controller, so
		// pause, stop and resume can be driven by hand.
		ActivityController<SpottradeActivity> controller = Robolectric.buildActivity(SpottradeActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		// A process list with this package at cached importance makes the app look backgrounded
		// when the activity stops, which must end the trade login.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		controller.pause().stop();
		assertFalse(CIV_EXApplication.instance.isUserTradeLogin());

		// Back in the foreground with the trade login gone, resuming the spot-trade screen must
		// close it.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		controller.start().resume();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void fundsShowBothAccountsRechargeAndTransferPagesAndAnExpiredSessionAsksToLogInAgain() {
		SpottradeActivity spottrade = spottrade("880001", "880001a");
		click(spottrade, R.id.ll_funds);
		FundsActivity funds = next(FundsActivity.class);
		// The balances come from the code 8 reply, built from the account's funds array; the wait
		// covers the socket round trip.
		waitFor(() -> text(funds, R.id.funds_pt_zhye).endsWith("125000.00"));
		assertEquals(main.getString(R.string.zhm) + "trader01", text(funds, R.id.funds_zhm));
		assertTrue(text(funds, R.id.funds_ys_zjze).endsWith("56000.00"));
		assertTrue(text(funds, R.id.funds_qyyh).endsWith("中国工商银行(6222020200001234567)"));
		assertEquals(View.VISIBLE, funds.findViewById(R.id.tableFunds1).getVisibility());

		click(funds, R.id.title_refresh); // 充值
		RechargeActivity recharge = next(RechargeActivity.class);
		assertEquals(Constants.URL_SPOTTRADE_FUNDS_RECHARGE_RECHARGE, loadedUrl(recharge, R.id.webview));
		click(recharge, R.id.search);
		assertEquals(Constants.URL_SPOTTRADE_FUNDS_RECHARGE_SEARCH, loadedUrl(recharge, R.id.webview));
		click(recharge, R.id.recharge);
		assertEquals(Constants.URL_SPOTTRADE_FUNDS_RECHARGE_RECHARGE, loadedUrl(recharge, R.id.webview));

		click(funds, R.id.tab2);
		assertEquals(View.VISIBLE, funds.findViewById(R.id.tableFunds2).getVisibility());
		assertEquals(View.GONE, funds.findViewById(R.id.tableFunds1).getVisibility());
		click(funds, R.id.title_refresh); // 转账
		WebContentActivity transfer = next(WebContentActivity.class);
		assertEquals(Constants.URL_SPOTTRADE_FUNDS_YS, loadedUrl(transfer, R.id.content_webview));

		ExchangeServer.expireToken(CIV_EXApplication.instance.getTradeToken());
		click(spottrade, R.id.ll_funds);
		// A new funds screen sends code 8 with the expired token and gets [102], which must clear
		// the trade login and bring up the dialog.
		FundsActivity expired = next(FundsActivity.class);
		waitFor(() -> !CIV_EXApplication.instance.isUserTradeLogin());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录信息失效，请重新登录！", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// Confirming the dialog closes the screen that failed, and after a fresh trade login the
		// app returns to the funds screen.
		assertTrue(expired.isFinishing());
		TradeMemberLoginActivity login = next(TradeMemberLoginActivity.class);
		type(login, R.id.et_customercode, "880001");
		tradeLogin(login, "880001a");
		next(FundsActivity.class);
	}

	@Test
	public void positionsShowBalancesAndHoldingsOpenFundsOnTheMatchingTabAndRefresh() {
		SpottradeActivity spottrade = spottrade("880001", "880001a");
		click(spottrade, R.id.ll_keepposition);
		KeeppositionActivity positions = next(KeeppositionActivity.class);
		ListView list = (ListView) positions.findViewById(android.R.id.list);
		// The code 9 reply carries two balances and the account's positions, and the list is
		// awaited until it holds three rows.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("125000.00", text(positions, R.id.putongzijin_value));
		assertEquals("56000.00", text(positions, R.id.yinshangzijin_value));
		assertEquals("昌化鸡血石", text(row(list, 2), R.id.item1));

		// Each pair is a balance row to click and the funds table it must open visible: the
		// yinshang row opens the second table, the putong row the first.
		int[][] rows = { { R.id.yinshangzijin, R.id.tableFunds2 }, { R.id.putongzijin, R.id.tableFunds1 } };
		for (int[] r : rows) {
			click(positions, r[0]);
			FundsActivity funds = next(FundsActivity.class);
			assertEquals(View.VISIBLE, funds.findViewById(r[1]).getVisibility());
			// Each funds screen does its own request, so its balance is awaited before the next
			// pair is tried.
			waitFor(() -> text(funds, R.id.funds_pt_zhye).endsWith("125000.00"));
		}

		// refresh asks the server again: now it says the trade session is over
		ExchangeServer.expireToken(CIV_EXApplication.instance.getTradeToken());
		// Refresh sends code 9 again with the now expired token, so the [102] path runs from the
		// positions screen as well.
		click(positions, R.id.title_refresh);
		waitFor(() -> !CIV_EXApplication.instance.isUserTradeLogin());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(positions.isFinishing());
		next(TradeMemberLoginActivity.class);
	}

	@Test
	public void bankTransferOpensByItsIntentWithTabsWaysDateAndList() {
		Intent intent = new Intent().setClassName(main, YSTransferActivity.class.getName());
		// Resolving the explicit intent shows that the screen is declared and can be started by
		// name, not only from inside the app.
		assertTrue(main.getPackageManager().resolveActivity(intent, 0) != null);
		main.startActivity(intent);
		YSTransferActivity transfer = next(YSTransferActivity.class);
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.ystransfer_income).getVisibility());
		Spinner ways = (Spinner) transfer.findViewById(R.id.income_register_way);
		assertEquals(3, ways.getAdapter().getCount());

		click(transfer, R.id.income_register_remitdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 shows as 05 in the text checked below.
		picker.updateDate(2013, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("2013-05-20", text(transfer, R.id.income_register_remitdate));

		click(transfer, R.id.output);
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.ystransfer_output).getVisibility());
		assertEquals(View.GONE, transfer.findViewById(R.id.ystransfer_income).getVisibility());
		click(transfer, R.id.search);
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.ystransfer_search).getVisibility());
		ListView list = (ListView) transfer.findViewById(R.id.search_list);
		// The search tab lists a fixed set of ten transfers, and the row at index 1 holds the
		// amount checked.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("24", text(row(list, 1), R.id.money));
	}
}

/*
 * Robolectric tests of the home shop entry, the shake tab and its settings, the settings screen
 * (cache clearing, risk text, about page, update check) and the orders tab. Web screens are
 * checked by reading the page text held by the WebView's shadow. That page is expected to carry
 * the request path in an h3 and the HTML-escaped query in a p, and showsPage waits for it and
 * returns the screen's title. The shake tests add a shadow accelerometer before opening the tab,
 * then feed it a resting reading followed by a jolt. The update test changes WebServer's version
 * code and restores it in a finally block.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;

import com.cyvelix.civ_ex.activity.MainActivity;
import com.cyvelix.civ_ex.activity.OrderActivity;
import com.cyvelix.civ_ex.activity.SettingActivity;
import com.cyvelix.civ_ex.activity.SettingChildActivity;
import com.cyvelix.civ_ex.activity.ShakeActivity;
import com.cyvelix.civ_ex.activity.ShakeResultActivity;
import com.cyvelix.civ_ex.activity.ShakeResultMoreActivity;
import com.cyvelix.civ_ex.activity.ShakeSetActivity;
import com.cyvelix.civ_ex.activity.WebContentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.WebServer;

/** Shake and its settings, the settings screen with the update check, the orders tab and the shop page. */
public class MiscTest extends AppTest {

	/**
	 * The application is used for system services and for its shadow, which records started
	 * activities and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Used to pause and resume activities by hand where a screen change would otherwise not run
	 * those callbacks on the tab host.
	 */
	private final Instrumentation system = ShadowInstrumentation.getInstrumentation();

	/** The text of the page the screen's WebView shows, once the stand-in has answered. */
	private static String page(Activity screen) {
		// Reads the private String field "page" from the WebView's shadow by reflection, so that
		// shadow class must have a field of that name.
		WebView web = (WebView) screen.findViewById(R.id.content_webview);
		return ReflectionHelpers.getField(Shadow.extract(web), "page");
	}

	/**
	 * Waits until the page mentions the path, then checks the exact h3/p pair. Ampersands in the
	 * query are escaped as in HTML, so "a=1&b=2" is expected as "a=1&amp;b=2". The whole page is
	 * the assertion message so that a failure shows it. Returns the screen's middle title.
	 */
	private static String showsPage(Activity screen, String path, String query) {
		waitFor(() -> page(screen).contains(path));
		assertTrue(page(screen), page(screen).contains("<h3>" + path + "</h3><p>" + query.replace("&", "&amp;") + "</p>"));
		return text(screen, R.id.title_middle_text);
	}

	@Test
	public void buyProductsShowsTheShopPage() {
		click(home(), R.id.content_buyproduct);
		WebContentActivity shop = next(WebContentActivity.class);
		assertEquals("购买产品", showsPage(shop, "/wx/weixin_forward.php", "action=buygoods&linktype=tphone_client"));
		assertEquals("主页", text(shop, R.id.title_back));
	}

	// --- shake ---

	private Sensor accelerometer;

	/**
	 * Shadow of the system sensor manager, used both to register the accelerometer and to push
	 * events to its listeners.
	 */
	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	}

	private ShakeActivity shakeTab() {
		// A new accelerometer is created on each call and kept in the field for shake(), and it is
		// added before the tab is clicked so the shake screen can find it when it starts. shakeTab
		// must therefore run before shake.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(accelerometer);
		click(main, R.id.channel5);
		// Confirms the click switched the tab host to the shake tab before the embedded activity
		// is fetched from the local activity manager.
		assertEquals(MainActivity.TAB_TAG_SHAKE, MainActivity.mTabHost.getCurrentTabTag());
		return (ShakeActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_SHAKE);
	}

	/** The device at rest, then jerked sideways: the split animation runs and the result screen opens. */
	private <T extends Activity> T shake(Class<T> result) {
		// The reading (0, 0, 9.8) is gravity alone. After 80 ms the reading (16, 4, 9.8) jumps
		// sideways on x and y, and that jump is the shake.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).build());
		settle(80);
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 16, 4, 9.8f }).build());
		// Nothing has started right after the shake, because the result screen waits for the split
		// animation; idling the main looper for one second lets it finish.
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return next(result);
	}

	private boolean shakeSoundPlayed(ShakeActivity shake) {
		// Reads the activity's private SoundPool and asks its shadow whether shake_sound was
		// played.
		SoundPool pool = ReflectionHelpers.getField(shake, "mSoundPool");
		return shadowOf(pool).wasResourcePlayed(R.raw.shake_sound);
	}

	@Test
	public void shakeShowsTradingCirclesWithSoundAndCreatesACircle() {
		ShakeActivity shake = shakeTab();
		assertTrue(text(shake, R.id.showtext).contains("逛逛交易圈"));
		ShakeResultActivity circles = shake(ShakeResultActivity.class);
		// With the default settings, sound plays and the vibrator shadow reports 0 ms.
		assertTrue(shakeSoundPlayed(shake));
		assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("交易圈", showsPage(circles, "/home/m/space.php", "do=mtag&view=hot"));

		click(circles, R.id.title_refresh);
		// The refresh button on the circles screen opens a plain web screen for creating a circle.
		assertEquals("建圈子", showsPage(next(WebContentActivity.class), "/home/m/cp.php", "ac=mtag&op=wxcreatetag"));
	}

	@Test
	public void shakeSettingsPickRoadshowsWithVibrationForTheNextShake() {
		ShakeActivity shake = shakeTab();
		click(shake, R.id.title_refresh);
		// The host is paused before the settings screen takes over and resumed after it closes;
		// resuming is what lets the shake tab show the changed choice in showtext.
		system.callActivityOnPause(main);
		ShakeSetActivity set = next(ShakeSetActivity.class);
		// Picks roadshows, turns sound off and turns vibration on; the next shake checks all
		// three.
		click(set, R.id.ll_roadshow);
		click(set, R.id.iv_sound);
		click(set, R.id.iv_vibrate);
		click(set, R.id.title_back);
		assertTrue(set.isFinishing());
		system.callActivityOnPause(set);
		system.callActivityOnResume(main);
		assertTrue(text(shake, R.id.showtext).contains("查看最新路演"));

		ShakeResultActivity roadshows = shake(ShakeResultActivity.class);
		// With the toggles flipped, no sound plays and the vibrator runs for 200 ms.
		assertFalse(shakeSoundPlayed(shake));
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("最新路演", showsPage(roadshows, "/wx/roadshow.php", "part=newroadshow"));

		click(roadshows, R.id.title_refresh);
		// Opening the more list from the roadshow result finishes the result screen.
		assertTrue(roadshows.isFinishing());
		assertEquals("路演项目", showsPage(next(ShakeResultMoreActivity.class), "/wx/roadshow.php", "part=more"));
	}

	// --- settings ---

	private SettingActivity settings() {
		click(home(), R.id.iv_setting);
		return next(SettingActivity.class);
	}

	/**
	 * Waits for the latest AlertDialog to be showing with the given title and returns it.
	 * String.valueOf turns a null title into "null", so the comparison cannot throw.
	 */
	private static AlertDialog dialogShowing(String title) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsClearCacheShowRiskAndAbout() throws Exception {
		SettingActivity settings = settings();
		assertEquals("1.0", text(settings, R.id.about_version));

		// A file placed in the cache directory gives the clear-cache action something to delete.
		File cached = new File(app.getCacheDir(), "page.tmp");
		assertTrue(cached.createNewFile());
		click(settings, R.id.clearcache);
		// The positive button confirms the clear; success is seen both in the toast and in the
		// file being gone.
		dialogShowing("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("成功清除缓存");
		assertFalse(cached.exists());

		click(settings, R.id.risk);
		SettingChildActivity risk = next(SettingChildActivity.class);
		assertEquals("风险说明", text(risk, R.id.title_middle_text));
		// The shown risk text must equal the raw resource decoded as GBK, read through a path
		// relative to the working directory.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/set_risk.txt")), "GBK"), text(risk, R.id.content));

		click(settings, R.id.about);
		SettingChildActivity about = next(SettingChildActivity.class);
		assertEquals("关于我们", text(about, R.id.title_middle_text));
		click(about, R.id.rqcode);
		assertEquals("二维码", text(next(SettingChildActivity.class), R.id.title_middle_text));
		// no WeChat on this device: the SDK sends nothing and opens nothing
		click(about, R.id.charewx);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateCheckOffersANewerVersionElseSaysUpToDate() {
		SettingActivity settings = settings();
		try {
			// A server version code of 2 makes the check offer an update, while 1 makes it report
			// the app as up to date. The finally block puts 1 back even when an assertion fails.
			WebServer.setVersionCode(2);
			click(settings, R.id.upgrade);
			AlertDialog notice = dialogShowing("版本更新");
			assertEquals("发现新版本，是否现在更新？", shadowOf(notice).getMessage().toString());
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			started();
			// Accepting the update starts an ACTION_VIEW intent with the package-archive MIME
			// type, pointing at a downloaded file that must not be empty.
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			WebServer.setVersionCode(1);
		}
		click(settings, R.id.upgrade);
		assertEquals("已是最新版本", shadowOf(dialogShowing("提示")).getMessage().toString());
	}

	// --- orders ---

	@Test
	public void ordersTabReloadsAfterLoginWithRedPacketsAndBackHome() {
		click(main, R.id.channel3);
		// The orders screen is the activity embedded under TAB_TAG_THIRD in the main tab host.
		OrderActivity orders = (OrderActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_THIRD);
		assertEquals("我的订单", showsPage(orders, "/wx/weixin_forward.php", "action=myorder&linktype=tphone_client"));
		// Before login, the page carries no member name.
		assertFalse(page(orders).contains("<p>visitor02</p>"));
		click(main, R.id.channel1);
		click(home(), R.id.ll_order);
		logIn("visitor02", "visit456");
		// Logging in from the home order entry is expected to switch the host to the orders tab.
		waitFor(() -> MainActivity.TAB_TAG_THIRD.equals(MainActivity.mTabHost.getCurrentTabTag()));
		// 页签再次显示时，订单页带着会员的 cookie 重新加载
		waitFor(() -> page(orders).contains("<p>visitor02</p>"));
		// Drops the starts recorded so far, so the later getNextStartedActivity sees only the
		// start caused by the back button.
		shadowOf(app).clearNextStartedActivities();

		click(orders, R.id.title_refresh);
		WebContentActivity packets = next(WebContentActivity.class);
		assertEquals("我的红包", showsPage(packets, "/wx/weixin_forward.php", "action=hongbao&linktype=tphone_client"));
		click(packets, R.id.title_back);
		assertTrue(packets.isFinishing());

		click(orders, R.id.title_back);
		assertEquals(MainActivity.TAB_TAG_HOME, MainActivity.mTabHost.getCurrentTabTag());
		Intent front = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		// Back from orders brings MainActivity forward with REORDER_TO_FRONT; the bit test finds
		// that flag whatever other flags are set.
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}
}

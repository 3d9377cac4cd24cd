/*
 * Keeps app-wide state in static fields that onCreate fills in: the application instance, a
 * bounded task queue, the default user icon, a session id and a connection flag. Login state is
 * read from the WebView cookies for the web server host. A non-empty uid means the user is logged
 * in, and a client value of two or more characters means a trade login. logout resets the session
 * id, signals the home screen, sends the trade logout while the cookies still exist and then wipes
 * every cookie. Activities register through addActivity so that exit can finish them all before it
 * ends the process.
 */
package com.cyvelix.civ_ex;

import com.cyvelix.civ_ex.config.Config;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.cyvelix.civ_ex.activity.HomeActivity;
import com.cyvelix.civ_ex.client.Task;
import com.cyvelix.civ_ex.entity.CookieEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CIV_EXApplication extends Application {
	
	/**
	 * Created in onCreate with a capacity from Config, so it stays null until the application has
	 * been created.
	 */
	public static BlockingQueue<Task> sendQueue;
	public static CIV_EXApplication instance;
	public static String CUSTOMERCODE;
	
	/**
	 * Starts false; the edit screens read it before sending and refuse to send a request while it
	 * is false.
	 */
	public static AtomicBoolean connServiceState = new AtomicBoolean(false);
	public static Drawable userIcon;
	
	/**
	 * -1 is the logged-out value that logout restores; the current value goes with every alter
	 * request.
	 */
	public static int SESSIONID = -1;
	
	private List<Activity> activityList=new LinkedList<Activity>();
	
	/** 交易登出用的WebView，每次登出重用 **/
	private static WebView logoutWebView;
	
	public void onCreate() {
		super.onCreate();
		instance = this;
		sendQueue = new LinkedBlockingQueue<Task>(Config.send_queueCapacity);
		userIcon = getResources().getDrawable(R.drawable.default_user_icon);
		// CookieSyncManager.getInstance in tradeLogout throws IllegalStateException unless
		// createInstance has run first, so this call must happen at startup.
		CookieSyncManager.createInstance(this);
	}
	
	/** 本地登出，恢复登出后的初始状态 **/
	public static void logout() {
		SESSIONID = -1;
		// ui返回
		if (HomeActivity.homeHandler != null) {
			HomeActivity.homeHandler.sendEmptyMessage(HomeActivity.HOMEHANDLER_MSG_LOGOUT);
		}
		// 交易登出须带着会话的cookie，之后再注销cookie
		tradeLogout();
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.removeAllCookie();
	}
	
	/** 交易登出 **/
	public static void tradeLogout(){
		// Built on the first call and reused after that; WebView must be created and driven on the
		// main thread.
		if (logoutWebView == null) {
			logoutWebView = new WebView(instance);
		}
		// The current time in milliseconds makes each logout URL different from the last one.
		logoutWebView.loadUrl(Config.SERVER_TRADELOGOUT + "&time=" + System.currentTimeMillis());
		CookieManager cookieMgr = CookieManager.getInstance();
		// Sets client to the single character "1", so isUserTradeLogin reports false right after
		// this call because it needs at least two characters.
		cookieMgr.setCookie(Config.WEB_SERVER_HOST, "client=1");
		// Flushes the cookie change to persistent storage.
		CookieSyncManager.getInstance().sync();
	}
	
	/** 获取Cookie信息 **/
	public CookieEntity getCookieInfo() {
		CookieManager cookieMgr = CookieManager.getInstance();
		String cookie = cookieMgr.getCookie(Config.WEB_SERVER_HOST);
		return new CookieEntity(cookie);
	}
	
	/** 是否登录 **/
	public boolean isUserLogin() {
		CookieEntity entity = getCookieInfo();
		String uid = entity.getUid();
		// A missing uid cookie (null) or an empty one both count as logged out.
		if (uid != null && !uid.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 是否已经交易登录 **/
	public boolean isUserTradeLogin() {
		CookieEntity entity = getCookieInfo();
		String client = entity.getClient();
		// For example, client "1" gives false and "ab" gives true.
		if (client != null && client.length() >= 2) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 获取token **/
	public String getTradeToken(){
		CookieEntity entity = getCookieInfo();
		return entity.getToken();
	}
	
	/** 向activityList 中添加activity **/
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	
	/** 程序退出，销毁所有activity **/
	public void exit() {
		// Finishes every activity ever registered, then ends the process with status 0.
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
	
	/** 模拟返回键 **/
	public static void keyBack() {
		// Instrumentation.sendKeyDownUpSync may not be called from the main thread, so a separate
		// thread injects the back key press.
		new Thread() {
			public void run() {
				Instrumentation instrumentation = new Instrumentation();
				instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);// 模拟手机的返回键
			}
		}.start();
	}
	
}

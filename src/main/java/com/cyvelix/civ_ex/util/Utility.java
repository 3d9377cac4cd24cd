/*
 * Gathers helpers used by several screens that share no state with each other. Checks ask the
 * system ActivityManager and PackageManager, and cache clearing empties the database cache tables
 * and then removes the cache directory's contents depth first. Web content that needs a trade
 * login is opened either directly or by way of the trade-login screen, which reads its destination
 * from the static TradeMemberLoginActivity.TURNTO.
 */
package com.cyvelix.civ_ex.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.activity.TradeMemberLoginActivity;
import com.cyvelix.civ_ex.activity.WebContentActivity;
import com.cyvelix.civ_ex.activity_extra.TurnTo;
import com.cyvelix.civ_ex.db.DBManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各界面共用的小工具
 */
public class Utility {

	/**
	 * 本应用的进程是否在前台（例如切到另一应用或回到桌面后为false）
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as being in the background.
		if (appProcesses == null) {
			return false;
		}
		String packageName = context.getPackageName();
		// Only the process whose name equals the package name counts, so other processes of the
		// app, named with a suffix, are ignored.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 应用内网页的共同设置：打开JavaScript和DOM存储，网页的alert等对话框可以显示
	 */
	public static void webViewSet(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Without a WebChromeClient, the WebView does not show JavaScript dialogs.
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * 让view不停地绕中心旋转（加载中图标），调用view.clearAnimation()停止
	 */
	public static void rotateView(View view) {
		// Pivots at 0.5 of the view's own width and height, so the view turns about its centre.
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed even, so the turns join without slowing at each
		// 360 degrees.
		animation.setInterpolator(new LinearInterpolator());
		view.startAnimation(animation);
	}

	/**
	 * 应用的版本名称，取不到时为""
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// The flags value 0 asks for the basic package info only.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Log.e(Utility.class.getSimpleName(), "getAppVersionName", e);
		}
		return versionName;
	}

	/**
	 * 清除缓存：数据库中的缓存表（持仓、分时图、搜索）和缓存目录下的文件
	 */
	public static void deleteCache(Context context) {
		DBManager.clearDBCache(context);
		// Only the contents are deleted; the cache directory itself stays. listFiles gives null if
		// the directory cannot be read.
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	private static void deleteFile(File file) {
		// listFiles returns null for a plain file, so this method handles both files and
		// directories.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFile(child);
			}
		}
		// Children are deleted first because File.delete fails on a directory that is not empty.
		file.delete();
	}

	/**
	 * 读取raw资源中的文本（GBK编码）。读不到时返回""
	 */
	public static String readRawText(Context context, int rawId) {
		String ret = "";
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int count = 0;
		byte buffer[] = new byte[1024];
		try {
			InputStream is = context.getResources().openRawResource(rawId);
			// read returns -1 only at end of stream, so a read of 0 bytes keeps the loop going.
			while ((count = is.read(buffer)) > -1) {
				bytestream.write(buffer, 0, count);
			}
			is.close();
			// 整个文件一次解码，gbk的双字节字符不会在缓冲区边界被拆开
			ret = new String(bytestream.toByteArray(), "gbk");
		} catch (Exception e) {
			Log.e(Utility.class.getSimpleName(), "readRawText", e);
		}
		return ret;
	}

	/**
	 * 在WebContentActivity中打开需要交易登录的网页：已交易登录时直接打开，否则先打开交易登录，
	 * 登录成功后以同样的标题和url打开。
	 */
	public static void startWebContentActivity(Context context, String title, String url) {
		// The trade-login state is read from the application singleton.
		if (CIV_EXApplication.instance.isUserTradeLogin()) {
			Intent it = new Intent(context, WebContentActivity.class);
			it.putExtra("title", title);
			it.putExtra("url", url);
			context.startActivity(it);
		} else {
			TurnTo turnTo = new TurnTo(WebContentActivity.class);
			Map<String, Object> extraMap = new HashMap<String, Object>();
			extraMap.put("title", title);
			extraMap.put("url", url);
			turnTo.setExtraMap(extraMap);
			// The static field carries the target activity and its extras to the login screen,
			// which opens them after login succeeds. It must be set before the login screen
			// starts.
			TradeMemberLoginActivity.TURNTO = turnTo;
			context.startActivity(new Intent(context, TradeMemberLoginActivity.class));
		}
	}
}

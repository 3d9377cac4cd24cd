/*
 * Parses the server's JSON-array replies and reads and writes three SharedPreferences stores: the
 * user file, a trading-session file named by the caller, and the quotation file's search key. Each
 * parser catches any exception, logs it and falls back to a list, 0 or null, so callers must read
 * those values as failure. Every write ends with commit, which finishes before returning.
 * getWorkTimeSharedPre reads back the four keys that saveWorkTimeSharedPre writes under the same
 * spId.
 */
package com.cyvelix.civ_ex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvelix.civ_ex.chart.QuotationChart.QuotationParameter;
import com.cyvelix.civ_ex.contant.SharedPreKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务器json应答的解析，以及SharedPreferences中用户信息、交易时段、搜索关键字的存取
 */
public class Json_SP_Helper {

	/**
	 * 保存是否已登录（用户信息文件中的IS_LOGINED，"1"或"0"）
	 */
	public static void saveLoginState(Context context, boolean isLogined) {
		SharedPreferences sp = context.getSharedPreferences(SharedPreKeys.SP_ID_USER, Context.MODE_PRIVATE);
		// The flag is stored as the string "1" or "0", not as a boolean.
		sp.edit().putString(SharedPreKeys.IS_LOGINED, isLogined ? "1" : "0").commit();
	}

	/**
	 * 把map中的各项写入用户信息文件，已有的其他项保留
	 */
	public static void saveUserInforToSharedPre(Context context, Map<String, String> userInfor) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SharedPreKeys.SP_ID_USER, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : userInfor.entrySet()) {
			// A key that already exists in the file takes the value from the map.
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 用户信息文件中的全部项，返回的map可以修改
	 */
	public static Map<String, String> getUserInforToSharedPre(Context context) {
		Map<String, String> userInfor = new HashMap<String, String>();
		Map<String, ?> all = context.getSharedPreferences(SharedPreKeys.SP_ID_USER, Context.MODE_PRIVATE).getAll();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			// String.valueOf turns a non-string entry into text, so an int 3 stored in this file
			// comes back as "3".
			userInfor.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return userInfor;
	}

	/**
	 * 解析对象数组，如[{"code":"01","turnover":12},...]，每个对象成为一个map，值都转为字符串。
	 * 不是对象数组时返回空列表。
	 */
	public static List<Map<String, String>> parseJson(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			// A string that is not a JSON array throws here, and the empty list is returned.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object throws here. Maps added before it stay in the
				// returned list.
				JSONObject object = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getString also returns numbers as text, so {"turnover":12} gives "12".
					map.put(key, object.getString(key));
				}
				list.add(map);
			}
		} catch (Exception e) {
			Log.e(Json_SP_Helper.class.getSimpleName(), "parseJson", e);
		}
		return list;
	}

	/**
	 * 应答[{"status":n}]中的n；解析不了时为0（失败）
	 */
	public static int getStatusFromJson(String json) {
		int status = 0;
		try {
			// Only the first element is read. For example, [{"status":1}] gives 1, while an empty
			// array or a missing key leaves the failure value 0.
			status = new JSONArray(json).getJSONObject(0).getInt("status");
		} catch (Exception e) {
			Log.e(Json_SP_Helper.class.getSimpleName(), "getStatusFromJson", e);
		}
		return status;
	}

	/**
	 * 应答[{"result":"1"}]中的result；解析不了时为null
	 */
	public static String getResultFromJson(String json) {
		String result = null;
		try {
			// A numeric result is returned as text too, so [{"result":1}] also gives "1".
			result = new JSONArray(json).getJSONObject(0).getString("result");
		} catch (Exception e) {
			Log.e(Json_SP_Helper.class.getSimpleName(), "getResultFromJson", e);
		}
		return result;
	}

	/**
	 * 把交易时段（上午、下午的开始和结束，秒）存入名为spId的文件
	 */
	public static void saveWorkTimeSharedPre(Context context, String spId, QuotationParameter parameter) {
		// All four session bounds are written in one commit, so a reader sees either all of them
		// or none.
		context.getSharedPreferences(spId, Context.MODE_PRIVATE).edit()
				.putInt(SharedPreKeys.SP_KEY_WORKTIME_OPENTIME_1, parameter.openTime1)
				.putInt(SharedPreKeys.SP_KEY_WORKTIME_CLOSETIME_1, parameter.closeTime1)
				.putInt(SharedPreKeys.SP_KEY_WORKTIME_OPENTIME_2, parameter.openTime2)
				.putInt(SharedPreKeys.SP_KEY_WORKTIME_CLOSETIME_2, parameter.closeTime2)
				.commit();
	}

	/**
	 * 从名为spId的文件读出交易时段填入parameter；没有保存过的项保持parameter原来的值
	 */
	public static void getWorkTimeSharedPre(Context context, String spId, QuotationParameter parameter) {
		SharedPreferences sp = context.getSharedPreferences(spId, Context.MODE_PRIVATE);
		// Each field's current value is the default, so defaults must already be in parameter
		// before this call.
		parameter.openTime1 = sp.getInt(SharedPreKeys.SP_KEY_WORKTIME_OPENTIME_1, parameter.openTime1);
		parameter.closeTime1 = sp.getInt(SharedPreKeys.SP_KEY_WORKTIME_CLOSETIME_1, parameter.closeTime1);
		parameter.openTime2 = sp.getInt(SharedPreKeys.SP_KEY_WORKTIME_OPENTIME_2, parameter.openTime2);
		parameter.closeTime2 = sp.getInt(SharedPreKeys.SP_KEY_WORKTIME_CLOSETIME_2, parameter.closeTime2);
	}

	/**
	 * 清除保存的搜索关键字
	 */
	public static void clearSearchKey(Context context) {
		// Only the search-key entry is removed. Other entries in the quotation file stay.
		context.getSharedPreferences(SharedPreKeys.SP_ID_QUOTATION, Context.MODE_PRIVATE).edit()
				.remove(SharedPreKeys.SP_KEY_QUOTATION_SEARCH_KEY).commit();
	}
}

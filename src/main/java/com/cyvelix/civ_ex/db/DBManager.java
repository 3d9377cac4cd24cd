/*
 * Reads and writes the tables defined by DBHelper through static methods that build a new DBHelper
 * per call and close the database before returning, so no connection is kept between calls. Email
 * rows are scoped by account and e_id. They use e_readed "1" for unread and are hidden through
 * e_delete before being purged. Quotation and search saves replace a whole slice of rows inside a
 * transaction, and reads return them in stored order. Read ids form an append-only list that
 * clearOutInforReadId trims to the newest entries.
 */
package com.cyvelix.civ_ex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvelix.civ_ex.chart.QuotationChart;
import com.cyvelix.civ_ex.entity.EmailEntity;
import com.cyvelix.civ_ex.entity.SearchEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager {

	/**
	 * 向数据库中插入Email概要内容
	 * 
	 * @param emailList
	 */
	public static void addEmailsBrief(Context context,
			List<EmailEntity> emailList, String account) {

		// A null or empty account makes the call a no-op, because every email row is scoped to an
		// account.
		if (account == null || account.equals("")) {
			return;
		}
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// All inserts share one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful, so none of the list is stored.
		database.beginTransaction();
		try {
			int emailListSize = emailList.size();
			for (int i = 0; i < emailListSize; i++) {
				EmailEntity email = emailList.get(i);
				// New rows get e_readed "1", which getEmailsBriefNotReadCount counts as unread.
				// e_content stays null until saveEmailContent fills it.
				database.execSQL(
						"INSERT INTO email(e_id,e_title,e_sender,e_sendtime,e_account,e_readed) VALUES(?, ?, ?, ?, ?, ?)",
						new Object[] { email.getE_id(), email.getE_title(),
								email.getE_sender(), email.getE_sendTime(),
								account, "1" });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * 保存邮件内容，字段：邮件id、邮件内容
	 * 
	 * @param context
	 * @param id
	 * @param content
	 */
	public static void saveEmailContent(Context context, String id,
			String account, String content) {

		if (account == null || account.equals("")) {
			return;
		}
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("e_content", content);
			// Only the row matching both id and account is changed. If no row matches, nothing is
			// inserted and the call has no effect.
			database.update(DBHelper.TABLE_EMAIL, contentValues,
					"e_id = ? and e_account = ?", new String[] { id, account });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * 邮件已读
	 * 
	 * @param context
	 * @param readState
	 *            0:已读 1：未读
	 */
	public static void updateEmailReadState(Context context, String id,
			String account, String readState) {

		if (account == null || account.equals("")) {
			return;
		}
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			// The value is written as given. "1" is what the unread count looks for, and
			// getEmailsBrief sorts "1" before "0".
			contentValues.put("e_readed", readState);
			database.update(DBHelper.TABLE_EMAIL, contentValues,
					"e_id = ? and e_account = ?", new String[] { id, account });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * 查询Email概要信息列表
	 * 
	 * @param context
	 * @param account
	 * @return
	 */
	public static ArrayList<EmailEntity> getEmailsBrief(Context context,
			String account) {
		// Returns null rather than an empty list for a blank account, so callers must check for
		// null.
		if (account == null || account.equals("")) {
			return null;
		}
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		ArrayList<EmailEntity> emailList = new ArrayList<EmailEntity>();
		// Soft-deleted rows are left out. Order is unread first, then e_sendtime descending; both
		// columns are TEXT and compare as strings, so send times only sort chronologically if they
		// are in a fixed-width string format.
		Cursor cursor = database
				.query(DBHelper.TABLE_EMAIL, new String[] { "e_id", "e_title",
						"e_sender", "e_sendtime", "e_content", "e_readed" },
						"e_account = ? and e_delete =0",
						new String[] { account }, null, null,
						"e_readed desc,e_sendtime desc");
		while (cursor.moveToNext()) {
			EmailEntity email = new EmailEntity();
			email.setE_id(cursor.getString(cursor.getColumnIndexOrThrow("e_id")));
			email.setE_title(cursor.getString(cursor
					.getColumnIndexOrThrow("e_title")));
			email.setE_sender(cursor.getString(cursor
					.getColumnIndexOrThrow("e_sender")));
			email.setE_sendTime(cursor.getString(cursor
					.getColumnIndexOrThrow("e_sendtime")));
			email.setE_content(cursor.getString(cursor
					.getColumnIndexOrThrow("e_content")));
			email.setE_readed(cursor.getString(cursor
					.getColumnIndexOrThrow("e_readed")));
			email.setE_account(account);
			emailList.add(email);
		}
		cursor.close();
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
		return emailList;
	}

	/**
	 * Same query as getEmailsBrief, but keyed by e_id. If two rows share an e_id, the one later in
	 * query order replaces the earlier one in the map.
	 */
	public static Map<String, EmailEntity> getEmailsBriefIdMap(Context context,
			String account) {
		if (account == null || account.equals("")) {
			return null;
		}
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		Map<String, EmailEntity> emailMap = new HashMap<String, EmailEntity>();
		Cursor cursor = database
				.query(DBHelper.TABLE_EMAIL, new String[] { "e_id", "e_title",
						"e_sender", "e_sendtime", "e_content", "e_readed" },
						"e_account = ? and e_delete =0",
						new String[] { account }, null, null,
						"e_readed desc,e_sendtime desc");
		while (cursor.moveToNext()) {
			EmailEntity email = new EmailEntity();
			email.setE_id(cursor.getString(cursor.getColumnIndexOrThrow("e_id")));
			email.setE_title(cursor.getString(cursor
					.getColumnIndexOrThrow("e_title")));
			email.setE_sender(cursor.getString(cursor
					.getColumnIndexOrThrow("e_sender")));
			email.setE_sendTime(cursor.getString(cursor
					.getColumnIndexOrThrow("e_sendtime")));
			email.setE_content(cursor.getString(cursor
					.getColumnIndexOrThrow("e_content")));
			email.setE_readed(cursor.getString(cursor
					.getColumnIndexOrThrow("e_readed")));
			email.setE_account(account);
			emailMap.put(email.getE_id(), email);
		}
		cursor.close();
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
		return emailMap;
	}

	/**
	 * Returns the greatest e_id of the account, including soft-deleted rows since e_delete is not
	 * filtered. It returns null when no row exists or the query throws. e_id is TEXT, so order is
	 * by string: "9" ranks above "10".
	 */
	public static String getEmailsBriefLastId(Context context, String account) {
		if (account == null || account.equals("")) {
			return null;
		}
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		String id = null;
		try {
			Cursor cursor = database.query(DBHelper.TABLE_EMAIL,
					new String[] { "e_id" }, "e_account = ?",
					new String[] { account }, null, null, "e_id desc", "1");
			// At most one row comes back, and the break plus LIMIT 1 make this loop act as a
			// single if.
			while (cursor.moveToNext()) {
				id = cursor.getString(0);
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return id;
	}

	/**
	 * Counts non-deleted emails with e_readed "1". It returns 0 for a blank account, for no
	 * matches, or when the query throws.
	 */
	public static int getEmailsBriefNotReadCount(Context context, String account) {
		if (account == null || account.equals("")) {
			return 0;
		}
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		int count = 0;
		try {
			// count(e_id) always yields exactly one row, so the loop reads that single value.
			Cursor cursor = database.query(DBHelper.TABLE_EMAIL,
					new String[] { "count(e_id)" },
					"e_account = ? and e_readed = ? and e_delete =0",
					new String[] { account, "1" }, null, null, null, "1");
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return count;
	}

	/**
	 * 删除Email
	 * 
	 * @param context
	 * @param account
	 */
	public static void deleteEmailsById(Context context, String account,
			String e_id) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			// Soft-deletes first by setting e_delete, matching e_id within this account.
			values.put("e_delete", 1);
			database.update(DBHelper.TABLE_EMAIL, values, "e_id=? and e_account=?",
					new String[] { e_id, account });
			// 删除所有除了最新的一条
			String lastId = getEmailsBriefLastId(context, account);
			// Every soft-deleted row of the account is purged except the one whose e_id equals the
			// greatest e_id, so getEmailsBriefLastId keeps returning the same value afterwards.
			// Example: with e_id 5, 7 and 9 all soft-deleted, rows 5 and 7 are removed and 9 stays
			// with e_delete 1, hidden from lists. If 9 was not soft-deleted, rows 5 and 7 are both
			// removed.
			database.delete(DBHelper.TABLE_EMAIL,
					"e_account =? and e_delete =1 and e_id<>?", new String[] {
							account, lastId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	/**
	 * 新增一条已读标志
	 * 
	 * @param context
	 * @param id
	 */
	public static void addInforReadId(Context context, String id) {
		// Appends one row per call with no duplicate check, so the same id can appear several
		// times. Limiting the row count is left to clearOutInforReadId.
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("infor_id", id);
			database.insert(DBHelper.TABLE_INFORREADID, null, values);
		} finally {
			database.close();
		}
	}

	/**
	 * 获取所有已读标志
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getInforReadId(Context context) {
		List<String> ids = new ArrayList<String>();
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			// Ids come back in insertion order because rows are sorted by the autoincrement _id.
			Cursor cursor = database.query(DBHelper.TABLE_INFORREADID,
					new String[] { "infor_id" }, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
			return ids;
		} finally {
			database.close();
		}
	}

	/**
	 * 清空前limit条记录之前的所有已读标志
	 */
	public static void clearOutInforReadId(Context context, int limit) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			// The inner select takes the newest limit _ids, and the outer one picks the smallest
			// of them as the cut-off. Rows below the cut-off are deleted. Example: _ids 1 to 500
			// with limit 300 give 500 down to 201, so the cut-off is 201, rows 1 to 200 go, and
			// 300 remain. With fewer than limit rows, the cut-off is the oldest _id and nothing is
			// deleted. An empty table yields a NULL cut-off, which matches no row.
			String where = "_id" + " <(select _id from(" + " SELECT _id FROM "
					+ DBHelper.TABLE_INFORREADID + " order by _id desc limit ?) a order by _id "
					+ " limit 1)";
			// Any exception from the delete is discarded, so a failed trim leaves the rows in
			// place without notice.
			database.delete(DBHelper.TABLE_INFORREADID, where, new String[] {
					String.valueOf(limit) });
		} catch (Exception e) {
		} finally {
			database.close();
		}
	}

	/**
	 * Keeps the newest 300 read ids.
	 */
	public static void clearOutInforReadId(Context context) {
		clearOutInforReadId(context, 300);
	}

	/**
	 * In one transaction, replaces the stored series for this code and type, and also prunes rows
	 * of the same type for other codes that are older than the new data.
	 */
	public static void saveQuotationChart(Context context, String code,
			List<QuotationChart.PriceVolumeData> priceVolumeDataList, String type) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.beginTransaction();
			int time = 0;
			if (priceVolumeDataList.size() > 0) {
				// The cut-off is the first point's time minus 86400. Example: a first time of
				// 1000000 gives 913600, so any row of this type with an older time is dropped
				// whatever its code. An empty list leaves the cut-off at 0, so only this code's
				// rows of this type are removed.
				time = priceVolumeDataList.get(0).time - 24 * 3600;
			}
			database.delete(DBHelper.TABLE_QUOTATION_CHART,
					"(code=? or time<?) and type=?",
					new String[] { code, String.valueOf(time), type });
			for (int i = 0; i < priceVolumeDataList.size(); i++) {
				QuotationChart.PriceVolumeData priceVolumeData = priceVolumeDataList.get(i);
				ContentValues values = new ContentValues();
				values.put("code", code);
				values.put("time", priceVolumeData.time);
				values.put("price", priceVolumeData.price);
				values.put("amount", priceVolumeData.amount);
				values.put("volume", priceVolumeData.volume);
				values.put("type", type);
				// type arrives as a String but the column is declared int. SQLite's integer
				// affinity stores numeric text as an integer and applies the same conversion when
				// comparing, so type=? matches in both the delete and the query.
				database.insert(DBHelper.TABLE_QUOTATION_CHART, null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	public static List<QuotationChart.PriceVolumeData> getQuotationChart(Context context,
			String code, String type) {
		List<QuotationChart.PriceVolumeData> priceVolumeDataList = new ArrayList<QuotationChart.PriceVolumeData>();
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			// Returns the points for this code and type sorted by ascending time. An unknown code
			// or type gives an empty list.
			Cursor cursor = database.query(DBHelper.TABLE_QUOTATION_CHART,
					new String[] { "time", "price", "amount", "volume" },
					"code=? and type=?", new String[] { code, type }, null,
					null, "time");
			while (cursor.moveToNext()) {
				QuotationChart.PriceVolumeData priceVolumeData = new QuotationChart.PriceVolumeData();
				// A row whose reads throw IllegalArgumentException is logged and skipped instead
				// of aborting the whole list.
				try {
					int time = cursor.getInt(0);
					float price = cursor.getFloat(1);
					float amount = cursor.getFloat(2);
					int volume = cursor.getInt(3);
					priceVolumeData.time = time;
					priceVolumeData.price = price;
					priceVolumeData.amount = amount;
					priceVolumeData.volume = volume;
					priceVolumeDataList.add(priceVolumeData);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			return priceVolumeDataList;
		} finally {
			database.close();
		}
	}

	/**
	 * Empties only the search table and leaves every other table untouched.
	 */
	public static void clearSearch(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.delete(DBHelper.TABLE_SEARCH, null, null);
		} finally {
			database.close();
		}
	}

	public static void saveSearch(Context context,
			List<SearchEntity> searchEntityList) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.beginTransaction();
			// The table is cleared inside the same transaction as the inserts, so it only ever
			// holds the last saved list. If an insert throws, the old rows are kept.
			database.delete(DBHelper.TABLE_SEARCH, null, null);
			for (int i = 0; i < searchEntityList.size(); i++) {
				SearchEntity entity = searchEntityList.get(i);
				ContentValues values = new ContentValues();
				values.put("id", entity.getId());
				values.put("category", entity.getCategory());
				values.put("item1", entity.getItem1());
				values.put("item2", entity.getItem2());
				values.put("item3", entity.getItem3());
				values.put("bitmapUrl", entity.getBitmapUrl());
				values.put("name", entity.getName());
				values.put("price", entity.getPrice());
				values.put("oldPrice", entity.getOldPrice());
				values.put("sell", entity.getSell());
				values.put("discuss", entity.getDiscuss());
				// Booleans are stored as 1 or 0, and getSearch turns them back into booleans with
				// == 1.
				values.put("promotion", entity.isPromotion() ? 1 : 0);
				values.put("\"returning\"", entity.isReturning() ? 1 : 0);
				values.put("inventory", entity.isInventory() ? 1 : 0);
				values.put("unit", entity.getUnit());
				database.insert(DBHelper.TABLE_SEARCH, null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	public static List<SearchEntity> getSearch(Context context) {
		List<SearchEntity> searchEntityList = new ArrayList<SearchEntity>();
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = database.query(
					DBHelper.TABLE_SEARCH,
					new String[] { "id", "category", "item1", "item2", "item3",
							"bitmapUrl", "name", "price", "oldPrice", "sell",
							"discuss", "promotion", "\"returning\"", "inventory",
							"unit" }, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				SearchEntity searchEntity = new SearchEntity();
				try {
					searchEntity.setId(cursor.getString(0));
					// category sits in a text column but is read with getInt, so it must hold an
					// integer string for the category 6 check to work.
					searchEntity.setCategory(cursor.getInt(1));
					// Category 6 rows fill the product fields from columns 5 to 14, while other
					// categories use only item1 to item3. Fields that are not read keep their
					// SearchEntity defaults. The indexes follow the projection array above, so
					// reordering that array breaks these reads.
					if (searchEntity.getCategory() == 6) {
						searchEntity.setBitmapUrl(cursor.getString(5));
						searchEntity.setName(cursor.getString(6));
						searchEntity.setPrice(cursor.getDouble(7));
						searchEntity.setOldPrice(cursor.getDouble(8));
						searchEntity.setSell(cursor.getInt(9));
						searchEntity.setDiscuss(cursor.getInt(10));
						searchEntity.setPromotion(cursor.getInt(11) == 1);
						searchEntity.setReturning(cursor.getInt(12) == 1);
						searchEntity.setInventory(cursor.getInt(13) == 1);
						searchEntity.setUnit(cursor.getString(14));
					} else {
						searchEntity.setItem1(cursor.getString(2));
						searchEntity.setItem2(cursor.getString(3));
						searchEntity.setItem3(cursor.getString(4));
					}
					searchEntityList.add(searchEntity);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			return searchEntityList;
		} finally {
			database.close();
		}
	}

	/**
	 * Clears keepposition, quotation_chart and search, but keeps email, map and infor_read_id, so
	 * mail state and read ids survive the clear.
	 */
	public static void clearDBCache(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.delete(DBHelper.TABLE_KEEPPOSITION, null, null);
			database.delete(DBHelper.TABLE_QUOTATION_CHART, null, null);
			database.delete(DBHelper.TABLE_SEARCH, null, null);
		} finally {
			database.close();
		}
	}
}

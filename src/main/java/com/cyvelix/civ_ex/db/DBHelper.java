/*
 * Defines the schema of the app's local SQLite database and manages its lifecycle. onCreate runs
 * the six CREATE TABLE strings held in the constants, and onUpgrade drops every table and rebuilds
 * them. The public TABLE_ names are what the rest of the db package uses in its queries, so each
 * must match the table name inside its CREATE statement.
 */
package com.cyvelix.civ_ex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	// 数据库名称
	private static final String DB_NAME = "CIVEX.db";
	// 数据库版本号
	public static final int DB_VERSION = 6;
	// EMAIL，信息详情表
	private static final String CREATE_TABLE_EMAIL = "create table email(_id integer primary key autoincrement,"
			+ "e_id TEXT," + "e_title TEXT," + "e_account TEXT,"
			+ "e_sender TEXT," + "e_sendtime TEXT," + "e_content TEXT,"
			+ "e_readed TEXT," + "e_delete int default 0)";
	// MAP，表
	private static final String CREATE_TABLE_MAP = "create table map(_id integer primary key autoincrement,"
			+ "key TEXT," + "value TEXT," + "category TEXT)";

	/**
	 * There is no _id column here, so rows can only be told apart by code, time and type.
	 */
	private static final String CREATE_TABLE_QUOTATION_CHART = "create table quotation_chart(" + "code text,"
			+ "time int," + "price float," + "amount float," + "volume int," + "type int)";
	// KEEPPOSITION，表
	private static final String CREATE_TABLE_KEEPPOSITION = "create table keepposition(_id integer primary key autoincrement,"
			+ "kp_code TEXT,"
			+ "kp_name TEXT,"
			+ "kp_winallnumber TEXT,"
			+ "kp_unitprice TEXT,"
			+ "kp_donjienumber TEXT,"
			+ "kp_usablenumber TEXT," + "kp_dayaddnum TEXT," + "kp_unit TEXT,"
			+ "kp_userid TEXT," + "kp_updatetime)";
	// 资讯id，表
	private static final String CREATE_INFORREADID = "create table infor_read_id(_id integer primary key autoincrement,"
			+ "infor_id TEXT)";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static final String TABLE_EMAIL = "email";
	public static final String TABLE_MAP = "map";
	public static final String TABLE_KEEPPOSITION = "keepposition";
	public static final String TABLE_INFORREADID = "infor_read_id";
	public static final String TABLE_QUOTATION_CHART = "quotation_chart";
	public static final String TABLE_SEARCH = "search";

	/**
	 * "returning" is quoted so SQLite parses it as a column name instead of a keyword, and every
	 * insert or query on it must quote it the same way.
	 */
	private String CREATE_TABLE_SEARCH = "create table search(_id integer primary key autoincrement," +
			"id text," +
			"category text," +
			"item1 text," +
			"item2 text," +
			"item3 text," +
			"bitmapUrl text," +
			"name text," +
			"price Double," +
			"oldPrice Double," +
			"sell int," +
			"discuss int," +
			"promotion int," +
			"\"returning\" int," +
			"inventory int," +
			"unit text)";

	public void onCreate(SQLiteDatabase db) {
		Log.i(getClass().getName(), DB_NAME + " onCreate...");
		db.execSQL(CREATE_TABLE_EMAIL);
		db.execSQL(CREATE_TABLE_MAP);
		db.execSQL(CREATE_TABLE_KEEPPOSITION);
		db.execSQL(CREATE_INFORREADID);
		db.execSQL(CREATE_TABLE_QUOTATION_CHART);
		db.execSQL(CREATE_TABLE_SEARCH);
	}

	/**
	 * No data is migrated. Whatever oldVersion is, all six tables are dropped and recreated empty,
	 * so any version bump acts as a full reset of the cache.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(getClass().getName(), DB_NAME + " Upgrade...");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMAIL + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAP + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEEPPOSITION + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFORREADID + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUOTATION_CHART + ";");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH + ";");
		onCreate(db);
	}
}

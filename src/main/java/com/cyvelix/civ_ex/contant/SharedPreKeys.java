/*
 * Five SP_ID values sit beside keys grouped by prefix: quotation and shake options, trading hours,
 * login data, mail and fund balances. Many values copy JsonKeys field names (userid, userpwd,
 * sessionID, userType, the EMAIL_ keys), so a value taken from a server reply can be saved under
 * the same name. Fund keys form two parallel sets split by a trailing 0 or 1.
 */
package com.cyvelix.civ_ex.contant;

public class SharedPreKeys {

	public static final String SP_ID_USER = "user";
	public static final String SP_ID_QUOTATION = "quotation";
	public static final String SP_ID_SHAKE = "shake";
	public static final String SP_ID_WORKTIME_PEIDUI = "piedui_chart";
	public static final String SP_ID_WORKTIME_GUADAN = "guadan_chart";
	
	public static final String SP_KEY_QUOTATION_SHOW_POP_HINT = "show_pop_hint";
	public static final String SP_KEY_QUOTATION_SEARCH_KEY = "search_key";
	
	public static final String SP_KEY_SHAKE_SHAKETO = "shaketo";
	public static final String SP_KEY_SHAKE_SOUND = "sound";
	public static final String SP_KEY_SHAKE_VIBRATOR = "vibrator";

	/**
	 * Suffix 1 pairs with the morning values and 2 with the afternoon ones: OPENTIME_1 is
	 * am_starttime and CLOSETIME_2 is pm_endtime.
	 */
	public static final String SP_KEY_WORKTIME_OPENTIME_1 = "am_starttime";
	public static final String SP_KEY_WORKTIME_OPENTIME_2 = "pm_starttime";
	public static final String SP_KEY_WORKTIME_CLOSETIME_1 = "am_endtime";
	public static final String SP_KEY_WORKTIME_CLOSETIME_2 = "pm_endtime";
	
	
	/*
	 * -----用户登陆跟记住密码等信息begin-------------------------------------------------
	 */
	public static final String AUTO_LOGIN = "autologin"; 

	public static final String REMEMBER_ACCOUNTPASSWORD ="rememberaccountpassword";//记住帐号跟密码
	/**
	 * NUM_EMAILS is camelCase, unlike the lowercase keys around it.
	 */
	public static final String NUM_EMAILS = "numOfEmails";
	
	public static final String MAILBOX = "email";
	public static final String MOBILE = "mobile";
	
	public static final String USER_TYPE = "userType";
	
	public static final String USER_SORT = "usersort";
	public static final String JING_JI_REN = "jjname";
	public static final String CUSTOMER_CODE = "customercode";
	
	/**
	 * These values match JsonKeys exactly: SESSIONID is "sessionID" and ACCOUNT is "userid", the
	 * same as FUNDS_REQUEST_USERID below.
	 */
	public static final String SESSIONID = "sessionID";
	public static final String SORT = "sort";
	public static final String ACCOUNT = "userid";
	public static final String PASSWORD = "userpwd";
	
	public static final String IMAGE_URL = "imageURL";
	public static final String IS_LOGINED= "isLogined";
	
	public static final String LAST_LOGIN = "lastlogin";
	public static final String REGIST_TIME = "registime";
	
	/** 第三方登陆内容的键*/
	public static final String THIRDPARTY = "thirdparty";
	
	/*
	 * -----用户登陆跟记住密码等信息end-------------------------------------------------
	 */
	//----------------
	/** 邮件信息 */
	public static final String EMAIL_ID = "emailid";
	public static final String EMAIL_TITLE = "title";
	public static final String EMAIL_CONTENT = "content ";
	public static final String EMAIL_SENDER = "sentorname";
	public static final String EMAIL_SEND_TIME = "leavetime";
	
	/** 账面资金 -- 普通账户*/ 
	public static final String FUNDS_PT_ZHYE = "Currentlybalance0";//普通账户总计当前余额
	/**
	 * Fund keys are capitalized and end in 0 for the FUNDS_PT set or 1 for the FUNDS_YS set;
	 * FUNDS_PT_DRCZ and FUNDS_PT_DRTX carry no suffix.
	 */
	public static final String FUNDS_PT_DJBZJ = "Unusablebalance0"; //普通账户冻结保证金
	public static final String FUNDS_PT_GYYE = "Usablebalance0" ; //普通账户可用余额
	
	public static final String FUNDS_PT_DRSXF = "poundage0";//普通账户当日手续费
	public static final String FUNDS_PT_DRCZ = "rechargeMoney";//普通账户入金
	public static final String FUNDS_PT_DRTX = "drawCash"; //普通账户出金
	
	public static final String FUNDS_PT_FXSGDJ = "Sgtradekeep0"; //普通账户申购冻结
	public static final String FUNDS_PT_GDYJDJ = "Gdtradekeep0"; //普通账户挂单交易冻结金额
	public static final String FUNDS_PT_JJJYBZJ = "Bidkeep0";//普通账户竞价交易保证金
	public static final String FUNDS_PT_YYJYBZJ = "Offerkeep0";//普通账户要约交易保证金
	public static final String FUNDS_PT_QTZJDJ = "Otherkeep0";//普通账户其他资金冻结
	public static final String FUNDS_PT_PDJYDJ = "Chtradekeep0";//普通账户配对交易冻结
	
	public static final String FUNDS_REQUEST_USERID = "userid";
	//////////////////
	
	
	
	public static final String FUNDS_YS = "Currentlybalance0";//银商账户总计
	/**
	 * FUNDS_YS above holds "Currentlybalance0", the same string as FUNDS_PT_ZHYE; the suffix-1
	 * balance is FUNDS_YS_ZJZE. The in and out keys here carry no suffix.
	 */
	public static final String FUNDS_YS_DRRJ = "in_money";//银商入金
	public static final String FUNDS_YS_DRCJ = "out_money"; //当日出金
	public static final String FUNDS_YS_QYYH = "bankname_count";//已签约银行
	
	public static final String FUNDS_YS_ZJZE = "Currentlybalance1";//银商资金总额
	public static final String FUNDS_YS_KYZJ = "Usablebalance1";//银商可用资金
	public static final String FUNDS_YS_DJBZJ = "Unusablebalance1";//银商冻结保证金
	public static final String FUNDS_YS_DRSXF = "poundage1"; //银商当日手续费
	
	/**
	 * Each of these mirrors its FUNDS_PT twin with 1 in place of 0, e.g. Bidkeep0 and Bidkeep1.
	 */
	public static final String FUNDS_YS_JJJYBZJ = "Bidkeep1";//银商竞价交易保证金
	public static final String FUNDS_YS_YYJYBZJ = "Offerkeep1";//银商要约交易保证金
	public static final String FUNDS_YS_QTZJDJ = "Otherkeep1";//银商其他资金冻结
	public static final String FUNDS_YS_FXSGDJ = "Sgtradekeep1"; //银商申购冻结
	public static final String FUNDS_YS_GDYJDJ = "Gdtradekeep1"; //银商挂单交易冻结金额
	public static final String FUNDS_YS_PDJYDJ = "Chtradekeep1";//银商配对交易冻结
	//---------------------------
	
}

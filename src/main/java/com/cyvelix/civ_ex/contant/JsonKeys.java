/*
 * Names the JSON fields exchanged with the server, grouped by prefix: account and mail, news
 * columns, search, four quotation groups, chart requests and replies, and deal records. Field
 * names are matched exactly and case-sensitively, so what counts is each constant's value, not its
 * name. Many constants share one value across groups, for instance "shortproductname", "newprice"
 * and "unit". Changing one constant's value changes only the code that uses that constant, not its
 * twins. Several values also equal keys in SharedPreKeys.
 */
package com.cyvelix.civ_ex.contant;

/** 向服务器发送请求的信息中的Json字符串的键值 */
public class JsonKeys {
	public static final String STATUS = "status";

	public enum Status {
		;
	}

	/**
	 * Both values equal the SharedPreKeys keys of the same name; note the different case styles,
	 * userType versus usersort.
	 */
	public static final String USER_TYPE = "userType";
	public static final String USER_SORT = "usersort";
	public static final String SORT = "sort";

	public static final String RESULT = "result";
	/**
	 * Spelled with a capital ID; a reply field named sessionid would not match.
	 */
	public static final String SESSIONID = "sessionID";
	
	/**邮件的内容**/
	public static final String EMAIL_ID = "emailid";
	/**
	 * These five values are the same strings as the EMAIL_ keys in SharedPreKeys, and EMAIL_TITLE
	 * shares "title" with INFOR_MODULE_CONTENT_TITLE.
	 */
	public static final String EMAIL_TITLE = "title";
	public static final String EMAIL_CONTENT = "content ";
	public static final String EMAIL_SENDER = "sentorname";
	public static final String EMAIL_SEND_TIME = "leavetime";
	
	/** 账户信息 **/
	public static final String ACCOUNT = "userid";
	public static final String PASSWORD = "userpwd";
	public static final String JING_JI_REN = "jjname";
	/**
	 * The 0 and 1 suffixes separate the two balances. Both values are lowercase, whereas
	 * SharedPreKeys uses "Currentlybalance0" and "Currentlybalance1", which are different strings
	 * under exact matching.
	 */
	public static final String PUTONG_ZHANGHU = "currentlybalance0";
	public static final String YINSHANG_ZHANGHU = "currentlybalance1";
	public static final String CUSTOMER_CODE = "customercode"; 
	public static final String MAILBOX = "email";
	/**
	 * NEW_EMAIL and NEW_MOBILE are camelCase while MAILBOX and MOBILE are lowercase, so each pair
	 * names two distinct fields.
	 */
	public static final String NEW_EMAIL = "newEmail";
	public static final String MOBILE = "mobile";
	public static final String NEW_MOBILE = "newMobile";
	public static final String OLD_PASSWORD = "oldpwd";
	public static final String NEW_PASSWORD = "newpwd";
	
	public static final String IS_LOGINED = "isLogined";
	
	/** 资讯栏目 */
	public static final String INFOR_MODULE_ID = "catid";
	/**
	 * INFOR_MODULE_COUNT and SEARCH_COUNT are both "count".
	 */
	public static final String INFOR_MODULE_COUNT = "count";
	public static final String INFOR_MODULE_NAME = "catname";
	
	public static final String INFOR_MODULE_CONTENT_DETAILS_CONTENT = "content";
	public static final String INFOR_MODULE_CONTENT_DETAILS_SOURCE = "source";
	
	public static final String INFOR_MODULE_CONTENT_ID = "zxid";
	public static final String INFOR_MODULE_CONTENT_IMGURL = "imgpath";
	public static final String INFOR_MODULE_CONTENT_TITLE = "title";
	public static final String INFOR_MODULE_CONTENT_TIME = "begintime";
	
	/**  搜索结果 */
	public static final String SEARCH_CATEGORY = "ttype";
	public static final String SEARCH_COUNT = "count";
	public static final String SEARCH_ITEM1 = "item1";
	public static final String SEARCH_ITEM2 = "item2";
	public static final String SEARCH_ITEM3 = "item3";
	public static final String SEARCH_ID = "id";
	public static final String SEARCH_KEYWORD = "keyword";
	
	/**  行情 */
	public static final String HQ_DYPRICE_HQ_BIDFORMS = "bidforms";
	public static final String HQ_DYPRICE_HQ_CATEGORYNAME = "categoryname";
	public static final String HQ_DYPRICE_HQ_CODE = "auction_code";
	public static final String HQ_DYPRICE_HQ_CORPNAME = "corpname";
	public static final String HQ_DYPRICE_HQ_ID = "aucid";
	public static final String HQ_DYPRICE_HQ_NAME = "name";
	public static final String HQ_DYPRICE_HQ_NEWPRICE = "auc_due_price";
	public static final String HQ_DYPRICE_HQ_NEWUSER = "new_bid_user";
	public static final String HQ_DYPRICE_HQ_ORGANIZER = "organizer";
	public static final String HQ_DYPRICE_HQ_REMAININGTIME = "remaining_time";
	public static final String HQ_DYPRICE_HQ_STARTTIME = "auc_start_time";
	public static final String HQ_DYPRICE_HQ_UNIT = "auc_plus_bids";
	public static final String HQ_DELETED = "deleted";
	
	/**
	 * HQ_RENGOU_HQ_ID is "officeid", while Constants.URL_QUOTATION_DETAIL_RENGOU ends in "id=";
	 * the field name and the URL parameter differ.
	 */
	public static final String HQ_RENGOU_HQ_ALLNUM = "allnumber";
	public static final String HQ_RENGOU_HQ_CODE = "productcode";
	public static final String HQ_RENGOU_HQ_FIRSTDATE = "firstdate";
	public static final String HQ_RENGOU_HQ_HASNUM = "hasnumber";
	public static final String HQ_RENGOU_HQ_ID = "officeid";
	public static final String HQ_RENGOU_HQ_NAME = "shortproductname";
	public static final String HQ_RENGOU_HQ_PRICE = "price";
	public static final String HQ_RENGOU_HQ_TYPENAME = "typename";
	public static final String HQ_RENGOU_HQ_UNIT = "unit";
	public static final String HQ_RENGOU_HQ_UNITYDATE = "unitydate";
	
	public static final String HQ_GUADAN_HQ_AMOUNT = "amount";
	public static final String HQ_GUADAN_HQ_AVERAGEPRICE = "averageprice";
	public static final String HQ_GUADAN_HQ_BUYSURNUM = "buysurnumber";
	public static final String HQ_GUADAN_HQ_CHART_CODE = "code";
	/**
	 * CHART_LASTTIME and CHART_NEEDRESPONSE hold the same values as
	 * QUOTATION_FENSHI_LAST_DEAL_TIME and QUOTATION_FENSHI_NEEDRESPONSE. CHART_CODE is "code",
	 * while HQ_GUADAN_HQ_CODE is "productcode".
	 */
	public static final String HQ_GUADAN_HQ_CHART_LASTTIME = "lastDeal";
	public static final String HQ_GUADAN_HQ_CHART_MARKET = "market";
	public static final String HQ_GUADAN_HQ_CHART_NEEDRESPONSE = "needresponse";
	public static final String HQ_GUADAN_HQ_CODE = "productcode";
	public static final String HQ_GUADAN_HQ_MAXPRICE = "maxprice";
	public static final String HQ_GUADAN_HQ_MINPRICE = "minprice";
	public static final String HQ_GUADAN_HQ_NAME = "shortproductname";
	public static final String	HQ_GUADAN_HQ_NEWPRICE = "newprice";
	public static final String HQ_GUADAN_HQ_NOWNUM = "nownum";
	public static final String HQ_GUADAN_HQ_SALESURNUM = "salesurnumber";
	public static final String HQ_GUADAN_HQ_TURNOVER = "turnover";
	public static final String HQ_GUADAN_HQ_UNIT = "unit";
	public static final String HQ_GUADAN_HQ_UPDOWN = "updown";
	public static final String HQ_GUADAN_HQ_YESTERDAYPRICE = "yesterday";

	/**
	 * HQ_YAOYUE_HQ_ID is "id", matching the id= parameter at the end of
	 * Constants.URL_QUOTATION_DETAIL_YAOYUE; HQ_YAOYUE_HQ_CODE is a separate field, yyorderid.
	 */
	public static final String HQ_YAOYUE_HQ_CODE = "yyorderid";
	public static final String HQ_YAOYUE_HQ_CREATETIME = "createtime";
	public static final String HQ_YAOYUE_HQ_ENDTIME = "endtime";
	public static final String HQ_YAOYUE_HQ_ID = "id";
	public static final String HQ_YAOYUE_HQ_NAME = "products";
	public static final String HQ_YAOYUE_HQ_NUMBER = "number";
	public static final String HQ_YAOYUE_HQ_PRICE = "price";
	public static final String HQ_YAOYUE_HQ_PUBLICTYPE = "publictype";
	public static final String HQ_YAOYUE_HQ_SURNUMBER = "surnumber";
	public static final String HQ_YAOYUE_HQ_TRADETYPE = "tradetype";
	public static final String HQ_YAOYUE_HQ_UNIT = "unit";
	
	public static final String IMAGE_URL = "imageURL";
	/**
	 * QUOTATION_PRODUCT_OFFER_OPEN and QUOTATION_PRODUCT_OFFER_OPENING_PRICE both name "open", so
	 * either reads the same field.
	 */
	public static final String QUOTATION_PRODUCT_OFFER_CODE = "code";
	public static final String QUOTATION_PRODUCT_OFFER_NAME = "shortproductname";
	public static final String QUOTATION_PRODUCT_OFFER_OPEN = "open";
	public static final String QUOTATION_PRODUCT_OFFER_UNIT = "unit";
	public static final String QUOTATION_PRODUCT_OFFER_CURRENT_PRICE ="newprice";
	public static final String QUOTATION_PRODUCT_OFFER_TURNOVER_NOW = "nownum";
	public static final String QUOTATION_PRODUCT_OFFER_RATIO = "compare";
	public static final String QUOTATION_PRODUCT_OFFER_POOR = "differ";
	public static final String QUOTATION_PRODUCT_OFFER_YESTERDAY = "yesterday";
	public static final String QUOTATION_PRODUCT_OFFER_OPENING_PRICE = "open";
	public static final String QUOTATION_PRODUCT_OFFER_HIGH = "maxprice";
	public static final String QUOTATION_PRODUCT_OFFER_LOW = "minprice";
	public static final String QUOTATION_PRODUCT_OFFER_TURNOVER = "turnover";
	public static final String QUOTATION_PRODUCT_OFFER_AMOUNT = "amount";
	
	/**
	 * Three price levels on each side. Each price has a volume field formed by adding "num", and
	 * sell levels use the prefix "sale", so SELL2VOL is "sale2num".
	 */
	public static final String QUOTATION_PRODUCT_OFFER_BUY1 = "buy1";
	public static final String QUOTATION_PRODUCT_OFFER_BUY1VOL = "buy1num";
	public static final String QUOTATION_PRODUCT_OFFER_BUY2 = "buy2";
	public static final String QUOTATION_PRODUCT_OFFER_BUY2VOL = "buy2num";
	public static final String QUOTATION_PRODUCT_OFFER_BUY3 = "buy3";
	public static final String QUOTATION_PRODUCT_OFFER_BUY3VOL = "buy3num";
	
	public static final String QUOTATION_PRODUCT_OFFER_SELL1 = "sale1";
	public static final String QUOTATION_PRODUCT_OFFER_SELL1VOL = "sale1num";
	public static final String QUOTATION_PRODUCT_OFFER_SELL2 = "sale2";
	public static final String QUOTATION_PRODUCT_OFFER_SELL2VOL = "sale2num";
	public static final String QUOTATION_PRODUCT_OFFER_SELL3 = "sale3";
	public static final String QUOTATION_PRODUCT_OFFER_SELL3VOL = "sale3num";
	
	//-------------和分时相关的---------------------------
	//request
	public static final String QUOTATION_FENSHI_GOODS_CODE = "code";
	public static final String QUOTATION_FENSHI_LAST_DEAL_TIME = "lastDeal";
	public static final String QUOTATION_FENSHI_REQ_START_TIME = "startTime";
	public static final String QUOTATION_FENSHI_NEEDRESPONSE = "needresponse";
	//response
	public static final String QUOTATION_OFFER_OPENING_PRICE = "open";
	public static final String QUOTATION_OFFER_MAX_PRICE = "maxprice";
	public static final String QUOTATION_OFFER_MIN_PRICE = "minprice";
	public static final String QUOTATION_OFFER_TOTAL_VOLUME = "turnover";
	public static final String QUOTATION_OFFER_AVERAGE_PRICE = "averageprice";
	public static final String QUOTATION_OFFER_YESTERDAY_CLOSE_PRICE = "yesterday";
	public static final String QUOTATION_OFFER_LAST_DEAL_PRICE = "newprice";
	public static final String QUOTATION_OFFER_LAST_DEAL_VOLUME = "nownum";
	public static final String QUOTATION_OFFER_RISE_AND_FALL = "updown";
	
	//-------------交易记录返回的结果键名 ------------------------------------
	public static final String QUOTATION_DEAL_DETAIL_ID = "id";
	public static final String QUOTATION_DEAL_DETAIL_CODE = "code";
	public static final String QUOTATION_DEAL_DETAIL_VOLUME = "dealnum";
	public static final String QUOTATION_DEAL_DETAIL_PRICE = "dealprice";
	public static final String QUOTATION_DEAL_DETAIL_TIME = "contracttime";
}

/*
 * Gathers the app's fixed strings in one place: page addresses built from Config.WEB_SERVER_HOST,
 * keys for data passed between screens, keys of a user-info map and broadcast action names. That
 * host comes from System.getProperty rather than a literal, so these URLs are not compile-time
 * constants. Each URL is built once, when Constants is first initialized, and that first
 * initializes Config. The civex.host property therefore has to be set before either class loads,
 * and later changes are not seen. Senders and receivers must use the same constant, because
 * matching is by exact string.
 */
package com.cyvelix.civ_ex.contant;

import com.cyvelix.civ_ex.config.Config;

public class Constants {

	/**
	 * These three pages, the funds pages and the third-party logins below use https, while the other
	 * pages on the same host use plain http.
	 */
	public final static String URL_SPOTTRADE_GUADAN = "https://" + Config.WEB_SERVER_HOST + "/wx/weixin.php?part=client_guadan";
	public final static String URL_SPOTTRADE_PEIDUI = "https://" + Config.WEB_SERVER_HOST + "/wx/weixin.php?part=jysb";
	public final static String URL_SPOTTRADE_RENGOU = "https://" + Config.WEB_SERVER_HOST + "/wx/weixin.php?part=subscription";
	
	/**
	 * The funds query strings are complete as written, and the recharge address carries no query,
	 * so nothing is appended to any of these three.
	 */
	public final static String URL_SPOTTRADE_FUNDS_YS = "https://" + Config.WEB_SERVER_HOST + "/exchange/mobile/yinshang.do?haction=income";
	public final static String URL_SPOTTRADE_FUNDS_RECHARGE_SEARCH = "https://" + Config.WEB_SERVER_HOST + "/exchange/ret_funds.html?action=query&flag=0&stat=true";
	public final static String URL_SPOTTRADE_FUNDS_RECHARGE_RECHARGE = "https://" + Config.WEB_SERVER_HOST + "/client/recharge";
	
	public final static String URL_TRADE_MEMBER_OPEN = "http://" + Config.WEB_SERVER_HOST + "/member/ret_register_m.html?step=2&usersort=7";
	
	public final static String URL_BUYPRODUCT = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin_forward.php?action=buygoods&linktype=tphone_client";
	public final static String URL_ORDER = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin_forward.php?action=myorder&linktype=tphone_client";
	public final static String URL_ENVELOPE = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin_forward.php?action=hongbao&linktype=tphone_client";
	/**
	 * Holds one %s and no other percent sign, so String.format(URL_BUYPRODUCT_DETAIL, code) fills
	 * it. With code "A1" the query becomes part=showproductinfo&code=A1&ret_key=none. The code
	 * goes in raw, so a value with URL-reserved characters needs encoding first.
	 */
	public final static String URL_BUYPRODUCT_DETAIL = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin.php?part=showproductinfo&code=%s&ret_key=none";
	
	/**
	 * These three end with an open parameter, so the caller appends the item's id:
	 * URL_QUOTATION_DETAIL_YAOYUE + "42" ends in ...&id=42. The parameter names match
	 * JsonKeys.HQ_YAOYUE_HQ_ID ("id") and JsonKeys.HQ_DYPRICE_HQ_ID ("aucid").
	 */
	public final static String URL_QUOTATION_DETAIL_YAOYUE = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin_forward.php?action=tradingyy&linktype=tphone_client&id=";
	public final static String URL_QUOTATION_DETAIL_RENGOU = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin_forward.php?action=tradingrg&linktype=tphone_client&id=";
	public final static String URL_QUOTATION_DETAIL_DYPRICE = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin_forward.php?action=tradingdy&linktype=tphone_client&aucid=";
	
	public final static String URL_SHAKE_TRADERING = "http://" + Config.WEB_SERVER_HOST + "/home/m/space.php?do=mtag&view=hot";
	public final static String URL_SHAKE_TRADERING_CREATETAG = "http://" + Config.WEB_SERVER_HOST + "/home/m/cp.php?ac=mtag&op=wxcreatetag";
	public final static String URL_SHAKE_ROADSHOW = "http://" + Config.WEB_SERVER_HOST + "/wx/roadshow.php?part=newroadshow";
	public final static String URL_SHAKE_ROADSHOW_MORE = "http://" + Config.WEB_SERVER_HOST + "/wx/roadshow.php?part=more";
	public final static String URL_SHAKE_NEWACTIVITY = "http://" + Config.WEB_SERVER_HOST + "/home/m/space-event-view-all.html";

	public final static String URL_SETTING_WX_SHARE = "http://" + Config.WEB_SERVER_HOST + "/wx/weixin.php?part=download_client_show";
	/**
	 * Each third-party login carries the same percent-encoded ret_url, which decodes to
	 * /client/mobile/template/thirdPartIn.html. Only the path segment after /connect/ differs, so
	 * another provider follows this pattern with its own segment.
	 */
	public final static String URL_THIRDPARTY_BAIDU = "https://" + Config.WEB_SERVER_HOST + "/connect/baidu/index.php?displaytype=mobile&ret_url=%2Fclient%2Fmobile%2Ftemplate%2FthirdPartIn.html";
	public final static String URL_THIRDPARTY_QQ = "https://" + Config.WEB_SERVER_HOST + "/connect/qq/index.php?displaytype=mobile&ret_url=%2Fclient%2Fmobile%2Ftemplate%2FthirdPartIn.html";
	public final static String URL_THIRDPARTY_SINA = "https://" + Config.WEB_SERVER_HOST + "/connect/weibo/index.php?displaytype=mobile&ret_url=%2Fclient%2Fmobile%2Ftemplate%2FthirdPartIn.html";
	public final static String URL_THIRDPARTY_TAOBAO = "https://" + Config.WEB_SERVER_HOST + "/connect/taobao/index.php?displaytype=mobile&ret_url=%2Fclient%2Fmobile%2Ftemplate%2FthirdPartIn.html";
	
	/*修改邮箱内容的键*/
	public static final String AlterMailBoxActivity_NOPASSWORD = "nopassword";
	/*修改手机号内容的键*/
	public static final String AlterMobileActivity_NOPASSWORD = "nopassword";
	/*加载页面的的类型的键*/
	public static final String LoadingActivity_TYPE= "type";
	/**登录页面是否保留原来的数据的键*/
	public static final String LoginActivity_SHOWOLDDATA= "showolddata";
	/**第三方登陆界面的非常用参数的键*/
	public static final String ThirdpartyActivity_URL = "url";
	public static final String ThirdpartyActivity_TITLE = "title";
	/**通用webview界面的键*/
	public static final String WebContentActivity_URL = "url";
	/**
	 * ThirdpartyActivity_URL and WebContentActivity_URL are both "url", and the two TITLE keys are
	 * both "title". A single map holding values for both screens would therefore keep only the
	 * last one put.
	 */
	public static final String WebContentActivity_TITLE = "title";
	public static final String WebContentActivity_BACKTYPE = "back_type";
	public static final String WebContentActivity_BACKTEXT = "back_text";
	public static final String WebContentActivity_BACKKEYCLOSE = "back_key_close";
	
	/** 注册成功页面带过去数据的键*/
	public static final String RegisterSucceedActivity_ACCOUNT = "account";
	public static final String RegisterSucceedActivity_PASSWORD = "password";
	
	/**功能界面的键*/
	public static final String SettingChildActivity_TURNFLAG = "turn_flag";
	/**
	 * Both TURNFLAG keys are "turn_flag", and the two NOPASSWORD keys share "nopassword", so the
	 * key alone does not say which screen a value is for.
	 */
	public static final String FundsActivity_TURNFLAG = "turn_flag";
	
	/** 来自摇一摇界面的键*/
	public static final String ShakeResultActivity_SHAKETO = "shakeTo";
	/**跳转到搜索结果界面的键*/
	public static final String SearchResultDetailActivity_CATEGORY = "category";
	
		/** 传递用户信息的MAP数据的键*/
		public static final String MAPKEY_USERINFOR_USERID = "map_userid";
		/**
		 * All four keys carry a "map_" prefix, which keeps them apart from plain field names such
		 * as "userid" and "userpwd" in JsonKeys and SharedPreKeys if both kinds end up in one map.
		 */
		public static final String MAPKEY_USERINFOR_PASSWORD = "map_password";
		public static final String MAPKEY_USERINFOR_TRADEPASSWORD = "map_tradepassword";
		public static final String MAPKEY_USERINFOR_CUSTOMERCODE = "map_customercode";
		
		//--------来自Service的广播接收 begin----------------------------------
		
		/** Service 连接服务器成功的广播接收*/
		public static final String MESSAGE_FROM_SERVICE_CONNECTSUCCESS = "com_civ_ex_service_msg_connetsuccess";
		/** Service 退出 连接服务器的广播接收*/
		public static final String MESSAGE_FROM_SERVICE_CONNECTEXIT = "com_civ_ex_service_msg_connetexit";
		/** Service 接收到回馈信息的广播接收*/
		public static final String MESSAGE_FROM_SERVICE_INPUTDATA = "com_civ_ex_service_msg_inputdata";
		
		//--------来自Service的广播接收 end----------------------------
		//--------来自其他模块的广播接收 begin----------------------------------
	
		/** 修改用户头像图片 */
		public static final String MESSAGE_FROM_USERIMG_REFRESH = "com_civ_ex_userimg_refresh";
		/** 行情列表 */
		public static final String MESSAGE_FROM_QUOTATION_LIST = "com_civ_ex_quotation_msg";
		/** 刷新本地订单列表 */
		public static final String MESSAGE_FOR_ORDER_RELOAD = "com_civ_ex_order_reload";
		/** 摇一摇通知摇到了结果*/
		public static final String MESSAGE_FOR_SHAKE_SHOWSHAKE = "com_civ_ex_shake_showshake";
		
		//--------来自其他模块的广播接收 end--------------------------------------

}

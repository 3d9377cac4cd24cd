/*
 * Turns each server operation into a request packet and puts it on a shared send queue;
 * downLoadUserIcon is the one method that instead does its own HTTP GET and returns a Bitmap. Each
 * queuing method packs its arguments into a JSONArray, either as one JSONObject with named keys or
 * as positional values. It then picks a business code, either the caller's sendType or a fixed
 * BusinessCode constant, and a Task.Type, and passes these to addTask. addTask UTF-8 encodes the
 * body, frames it with PacketHandler.fillPacket, and adds the Task to CIV_EXApplication.sendQueue,
 * gated by the shared connServiceState flag. Exceptions are caught inside each method and only
 * printed or logged, so a caller cannot tell whether its request was queued.
 */
package com.cyvelix.civ_ex.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.activity.QuotationKChartActivity;
import com.cyvelix.civ_ex.client.Task;
import com.cyvelix.civ_ex.protocol.BusinessCode;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own, and all of its methods are static; the only shared state it touches
 * is CIV_EXApplication.sendQueue and connServiceState, both read in addTask.
 */
public class CivexApi {

	
	/**
	 * 登陆
	 * */
	public static void login(String account, String password, int sequence, int sendType)  {

		// The body is a one-element array wrapping a named-key object, and the caller's sendType
		// is used as the business code.
		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("userid", account);
			jobject.put("userpwd", password);
			jarray.put(jobject);
			
			// Session id -1 is sent here and in tradeLogin, whereas the session-less requests
			// further down send 0.
			addTask(jarray, sequence, sendType, Task.Type.LOGIN, -1);
		} catch (UnsupportedEncodingException e) {
			// On any exception the task is never built, so nothing is queued and the caller is not
			// told.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void tradeLogin(String customercode, String password, String verify, int sequence)  {

		// Only UnsupportedEncodingException is caught, because JSONArray.put(Object) declares no
		// JSONException.
		try {
			JSONArray jarray = new JSONArray();
			
			// The body is positional, so these three puts fix the packet layout as [customercode,
			// password, verify]; reordering them changes what is sent.
			jarray.put(customercode);
			jarray.put(password);
			jarray.put(verify);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_TRADELOGIN, Task.Type.REQ_TRADELOGIN, -1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 修改手机号码 */
	public static void alterMobile(String account, String password,
			String newMobile, int sequence, int sendType, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();
			JSONObject jobject = new JSONObject();

			jobject.put("userid", account);
			jobject.put("userpwd", password);
			// The new value goes under "newMobile"; alterMailbox uses "newEmail" in the same
			// place.
			jobject.put("newMobile", newMobile);
			jarray.put(jobject);
			
			addTask(jarray, sequence, sendType, Task.Type.REQ_ALTER_MOBILE, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 修改邮箱
	 * */
	public static void alterMailbox(String account, String password,
			String newMailbox, int sequence, int sendType, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();
			JSONObject jobject = new JSONObject();

			jobject.put("userid", account);
			jobject.put("userpwd", password);
			jobject.put("newEmail", newMailbox);
			jarray.put(jobject);
			
			addTask(jarray, sequence, sendType, Task.Type.REQ_ALTER_MAILBOX, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 刷新用户信息 */
	public static void refreshUserInfo(String account, int sequence, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();
			JSONObject jobject = new JSONObject();

			jobject.put("userid", account);
			jarray.put(jobject);
			
			// Unlike the account-change methods, the business code here is fixed to
			// BUSI_CODE_USERINFO_RE, and no sendType is taken.
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_USERINFO_RE, Task.Type.REQ_REFRESH_USERINFO, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 修改密码 */
	public static void alterPassword(String account, String oldPassword,
			String newPassword, int sequence, int sendType, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();
			JSONObject jobject = new JSONObject();

			jobject.put("userid", account);
			// The password keys here are "oldpwd" and "newpwd", not the "userpwd" key used by
			// login and the change requests.
			jobject.put("oldpwd", oldPassword);
			jobject.put("newpwd", newPassword);
			jarray.put(jobject);
			
			addTask(jarray, sequence, sendType, Task.Type.REQ_ALTER_PASSWORD, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载用户的图标
	 * */
	public static Bitmap downLoadUserIcon( URI uri) {
		// The result stays null unless the GET returns exactly 200 and BitmapFactory can decode
		// the body.
		Bitmap bitmap=null;
		try {
			// Runs synchronously on the calling thread; nothing goes through the send queue.
			HttpClient httpClient = HttpClientHelper.getHttpClient();
			HttpGet request = new HttpGet(uri);
			HttpResponse response = httpClient.execute(request);

			int httpCode = response.getStatusLine().getStatusCode();
			// Any other status, including other 2xx codes, skips decoding and returns null.
			if( httpCode == 200 ){

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// decodeStream returns null for data it cannot decode, and that null is returned
				// as is.
				bitmap=BitmapFactory.decodeStream(is);
				is.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure from the client, the entity or the stream ends with a null result rather
			// than a thrown exception.
			bitmap=null;
		}

		return bitmap;
	}

	/** 请求邮件列表 */
	public static void getEmails(String account, String emailLastId,
			int sequence, int sendType, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();
			JSONObject jobject = new JSONObject();

			jobject.put("userid", account);
			// When emailLastId is null the "emailid" key is left out entirely rather than sent as
			// null.
			if( emailLastId !=null ) jobject.put("emailid", emailLastId);
			jarray.put(jobject);
			
			addTask(jarray, sequence, sendType, Task.Type.REQ_EMAILS, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 获取邮件内容 */
	public static void getEmailsContent(String emailid, int sequence,
			int sendType, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();
			JSONObject jobject = new JSONObject();

			jobject.put("emailid", emailid);
			jarray.put(jobject);
			
			addTask(jarray, sequence, sendType, Task.Type.REQ_EMAIL_CONTENT, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 请求资金信息 */
	public static void getFunds(int sequence, int sessionID,String token, String userid, String customercode) {
		try {
			JSONArray jarray = new JSONArray();

			// Positional body [token, userid, customercode]; getKeepPosition sends the same first
			// two values without customercode.
			jarray.put(token);
			jarray.put(userid);
			jarray.put(customercode);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_GAIN_FUND, Task.Type.REQ_FUNDS, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/** 请求持仓信息 */
	public static void getKeepPosition(int sequence, int sessionID,String token, String userid)  {
		try {
			JSONArray jarray = new JSONArray();

			jarray.put(token);
			jarray.put(userid);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_POSITION, Task.Type.REQ_POSITION, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/** 请求开盘时间 */
	public static void getOpeningTime(int sequence, int sendType, int sessionID)  {

		try {
			// A null body makes addTask send a zero-length body with a null byte array, and it
			// also skips addTask's log line.
			addTask(null, sequence, sendType, Task.Type.REQ_OPENING_TIME, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取分时走势
	 * 
	 * @param lastDealTime
	 *            上次该商品的结束时间
	 * @param reqStartTime
	 *            请求你要开始的时间
	 * @param goodsCode
	 *            该商品的代号名称
	 * */
	public static void getTimeSharingTrend(String lastDealTime,
			String reqStartTime, String goodsCode, int sequence, int sendType,
			int sessionID) {

		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("lastDeal", lastDealTime);
			jobject.put("startTime", reqStartTime);
			jobject.put("code", goodsCode);
			jarray.put(jobject);
			
			addTask(jarray, sequence, sendType, Task.Type.REQ_TIMESHARING_TREND, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 获取首次行情报价 */
	public static void getQuotationOffer(int sequence, int sendType, int sessionID) {

		try {
			addTask(null, sequence, sendType, Task.Type.REQ_QUOTATION_OFFER, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** 请求刷新行情报价 */
	public static void refreshQuotationOffer(JSONArray anArray, int sequence,
			int sendType, int sessionID)  {

		try {
			// The caller's array is sent unchanged; the catch for Exception also covers any
			// runtime error raised while building or queuing the packet.
			addTask(anArray, sequence, sendType, Task.Type.REQ_REFRESH_QUO_OFFER, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求图表数据
	 * */
	public static void getQuotationOfferChartData(int sequence,
			int sessionID,boolean isneedresponse, String code, int lastDeal, int lastId) {

		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("code", code);
			jobject.put("lastDeal", lastDeal);
			jobject.put("id", lastId);
			// Booleans are sent as 1 for true and 0 for false.
			jobject.put("needresponse", isneedresponse ? 1 :0 );
			jarray.put(jobject);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_QUOTATION_CHART, Task.Type.REQ_QUOTATION_CHART, sessionID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求资讯模块
	 * */
	public static void getInforModule(int sequence, int sessionID)  {

		try {
			// An empty array is not the same as a null body: it encodes to "[]", so bodySize is 2
			// instead of 0.
			JSONArray jarray = new JSONArray();

			// The three information requests all use Task.Type.REQ_INFOR; only the business code
			// tells them apart.
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_INFOR_MODULE, Task.Type.REQ_INFOR, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求资讯模块下的内容
	 * */
	public static void getInforModuleContent(int moduleId, int sequence, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();
			JSONObject jobject = new JSONObject();
			jobject.put("catid", moduleId);
			jarray.put(jobject);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_INFOR_MODULE_CONTENT, Task.Type.REQ_INFOR, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求资讯模块内容的详细内容
	 * */
	public static void getInforModuleContentDetails(int infoId, int sequence, int sessionID)  {

		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("zxid", infoId);
			jarray.put(jobject);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_INFOR_MODULE_CONTENT_DETAILS, Task.Type.REQ_INFOR, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取挂单行情
	 * */
	public static void getGuaDanHQ(int sequence, int sessionID){

		try {
			JSONArray jarray = new JSONArray();
			
			// The market-data requests below all share Task.Type.REQ_HQ and differ only in
			// business code; each "refresh" variant sends the caller's array as given.
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_GUADAN, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新挂单行情
	 * */
	public static void getRefreshGuaDanHQ(JSONArray jarray, int sequence, int sessionID){
		try {
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_GUADAN_RE, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取点价行情
	 * */
	public static void getDypriceHQ(int sequence, int sessionID){

		try {
			JSONArray jarray = new JSONArray();
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_DYPRICE, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新点价行情
	 * */
	public static void getRefreshDypriceHQ(JSONArray jarray, int sequence, int sessionID){
		try {
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_DYPRICE_RE, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取邀约行情
	 * */
	public static void getYaoYueHQ(int sequence, int sessionID){

		try {
			JSONArray jarray = new JSONArray();
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_YAOYUE, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新邀约行情
	 * */
	public static void getRefreshYaoYueHQ(JSONArray jarray, int sequence, int sessionID){
		try {
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_YAOYUE_RE, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取认购行情
	 * */
	public static void getRenGouHQ(int sequence, int sessionID){

		try {
			JSONArray jarray = new JSONArray();
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_RENGOU, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新认购行情
	 * */
	public static void getRefreshRenGouHQ(JSONArray jarray, int sequence, int sessionID){
		try {
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_RENGOU_RE, Task.Type.REQ_HQ, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取图表的参数标志
	 * */
	public static void getGuaDanChartWorktime(int sequence, int sessionID) {

		try {
			JSONArray jarray = new JSONArray();

			// getGuaDanChartReport also uses REQ_HQ_WORKTIME, with a different business code.
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_GUADAN_CHART_WORKTIME, Task.Type.REQ_HQ_WORKTIME, sessionID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取图表数据
	 * */
	public static void getGuaDanChartData(int sequence,int sessionID, String code, int lastDeal) {

		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("code", code);
			jobject.put("lastDeal", lastDeal);
			jarray.put(jobject);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_GUADAN_CHART_DATA, Task.Type.REQ_HQ, sessionID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取图表总结报告
	 * */
	public static void getGuaDanChartReport(int sequence,int sessionID, String code, String turnover){

		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("code", code);
			jobject.put("turnover", turnover);
			jarray.put(jobject);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_GUADAN_CHART_REPORT, Task.Type.REQ_HQ_WORKTIME, sessionID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取图表数据
	 * */
	public static void getGuaDanChartAll(int sequence, int sessionID, boolean isneedresponse, String code,
			 int market, int turnover, float newprice, int lastDeal) {

		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("code", code);
			// newprice is widened to double for JSONObject.put, which throws JSONException for NaN
			// or infinity; the catch for Exception swallows that and nothing is queued.
			jobject.put("needresponse", isneedresponse ? 1 :0);
			jobject.put("market", market);
			jobject.put("turnover", turnover);
			jobject.put("newprice", newprice);
			jobject.put("lastDeal", lastDeal);
			jarray.put(jobject);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_HQ_GUADAN_CHART_ALL, Task.Type.REQ_ALL, sessionID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求搜索
	 * */
	public static void getSearch(int sequence,int sessionID, String name){
		try {
			JSONArray jarray = new JSONArray();

			JSONObject jobject = new JSONObject();
			jobject.put("keyword", name);
			jarray.put(jobject);
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_SEARCH, Task.Type.REQ_SEARCH, sessionID);
			
		} catch (Exception e) {
			Log.e( CivexApi.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * 请求涨跌分析表
	 * */
	public static void requestRiseFall(int sequence, 
			int category, int sortWay, boolean ascend, int startIndex, int count){
		try {
			JSONArray jarray = new JSONArray();

			jarray.put(category);
			jarray.put(sortWay);
			// The sort direction uses 1 for ascending and 2 for descending, not the 1/0 used for
			// the other flags in this class.
			jarray.put(ascend ? 1 : 2 );
			jarray.put(startIndex);
			jarray.put(count);
			
			// Session id is fixed at 0 regardless of login state.
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_RISEFALL, Task.Type.REQ_RISEFALL, 0);
			
		} catch (Exception e) {
			Log.e( CivexApi.class.getName(), e.getMessage(), e);
		}
		
		
	}
	/**
	 * 审验各通讯端信息
	 * 
	 * */
	public static void requestHeartbeat( ){
		try {
			// The fixed heartbeat sequence and a null body are used; while connServiceState is
			// false this is queued only if that sequence equals PacketSequence.SPECIAL_LOGIN.
			addTask(null, PacketSequence.SPECIAL_HEARTBEAT, BusinessCode.BUSI_CODE_HEARTBEAT, Task.Type.REQ_HEARTBEAT, 0);
			
		} catch (UnsupportedEncodingException e) {
			Log.e( CivexApi.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * 传递服务身份
	 * 
	 * */
	public static void informServiceIdentity( String token ){
		//默认顺序是第四个
		informServiceIdentity(PacketSequence.SPECIAL_IDENTITY, token);
	}
	public static void informServiceIdentity( int sequence, String token ){
		
		try {
			JSONArray jarray = new JSONArray();
			// The body is the single-element array [token].
			jarray.put( token );
			
			addTask(jarray, sequence, BusinessCode.BUSI_CODE_IDENTITY, Task.Type.REQ_IDENTITY, 0);
		} catch (UnsupportedEncodingException e) {
			Log.e( CivexApi.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * 传递已经获取的消息标识到服务端
	 * */
	public static void informServiceEmailObtain( String[] ids ){
		try {
			JSONArray jarray = new JSONArray();
			
			// Ids are sent in array order; an empty array sends "[]", and a null array throws
			// NullPointerException out of this method, since only UnsupportedEncodingException is
			// caught.
			for(int i = 0;i < ids.length;i++)jarray.put( ids[i] );
			
			//默认下行发送到第二个
			int sequence = PacketSequence.SPECIAL_GET_EMAILS, busiCode = BusinessCode.BUSI_CODE_EMAILS;
			addTask(jarray, sequence, busiCode, Task.Type.REQ_EMAILS, 0);
		} catch (UnsupportedEncodingException e) {
			Log.e( CivexApi.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * 获取交易安全码
	 * */
	public static void requestTradeLogonVerify( int sequence ){
		
		try {
			
			addTask(null, sequence, BusinessCode.BUSI_CODE_TRADELOGON_VERIFY, Task.Type.REQ_VERIFY, 0);
		} catch (UnsupportedEncodingException e) {
			Log.e( CivexApi.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * 获取k值
	 * 
	 * @param ProductType 商品类型码
	 * @param Ktype K线类型
	 * @param ProductCode 产品代码
	 * @param begTime 请求起始时间
	 * @param count 请求个数
	 * @param ifCallBack 是否需要服务器返回
	 * */
	public static void requestKData(int ProductType, int sequence, 
			int Ktype, String ProductCode, int begTime, int count, boolean ifCallBack ){
		
		int busiCode;
		//商品类型码
		if( ProductType == QuotationKChartActivity.PRODUCT_TYPE_GUADAN ) busiCode = BusinessCode.BUSI_CODE_GUADAN_KCHART;
		else busiCode = BusinessCode.BUSI_CODE_PEIDUI_KCHART;
		
		try {
			// Positional body [Ktype, ProductCode, begTime, count, 1 or 0]; the server reads it by
			// position, so the put order must stay as it is.
			JSONArray jarray = new JSONArray();
			
			//Ktype
			jarray.put(Ktype);
			//ProductCode
			jarray.put(ProductCode);
			//begTime
			jarray.put( begTime );
			//count
			jarray.put( count );
			//ifCallBack
			jarray.put( ifCallBack ? 1 :0 );
			
			addTask(jarray, sequence, busiCode, Task.Type.REQ_K, 0);
		} catch (UnsupportedEncodingException e) {
			Log.e( CivexApi.class.getName(), e.getMessage(), e);
		}
	}
	
	/**
	 * 作为客户端发送请求
	 * */
	private static void addTask( JSONArray bodyjson, int sequence, 
			int busiCode, Task.Type taskType, int sessionid) 
			throws UnsupportedEncodingException{
		
		// A null body leaves these as null and 0, which fillPacket receives unchanged.
		byte[] bodyByte = null;
		int bodySize = 0;
		
		if( bodyjson != null ){
			
			// 报文体可能含有密码，日志只记录业务码
			Log.i( "发出数据包", "发出数据包:"+busiCode );
			// bodySize counts UTF-8 bytes, not characters: ["ab"] is 6 bytes, while ["中"] is 5
			// characters but 7 bytes, because the CJK character takes 3.
			bodyByte = bodyjson.toString().getBytes("utf-8");
			bodySize = bodyByte.length;
		}
		
		Task task = new Task();
		// The sequence, byte length, business code and session id all go into the frame, so the
		// size must match bodyByte exactly.
		task.data = PacketHandler.fillPacket(sequence, bodySize, 
				busiCode, sessionid, bodyByte);
		task.type = taskType;
		
		BlockingQueue<Task> sendQueue = CIV_EXApplication.sendQueue;
		
		// 重复任务不入队；未连接时只允许 sequence 为 1 的任务入队
		if( sendQueue.contains(task) ) Log.e("addTask", taskType+":重复任务");
		else if( PacketSequence.SPECIAL_LOGIN == sequence || CIV_EXApplication.connServiceState.get() )
			sendQueue.add(task);
	}
}

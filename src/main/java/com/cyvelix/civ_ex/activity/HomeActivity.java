package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.config.Config;
import com.cyvelix.civ_ex.contant.Constants;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.ITurnTo;
import com.cyvelix.civ_ex.activity_extra.TradeMemberProcedure;
import com.cyvelix.civ_ex.adapter.GalleryAdapter;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.client.WebServerClient;
import com.cyvelix.civ_ex.db.DBManager;
import com.cyvelix.civ_ex.entity.CookieEntity;
import com.cyvelix.civ_ex.entity.EmailEntity;
import com.cyvelix.civ_ex.protocol.BusinessCode;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.service.CivexService;
import com.cyvelix.civ_ex.util.Json_SP_Helper;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class HomeActivity extends ReceiveActivity implements View.OnClickListener {
	public static final int HOMEHANDLER_MSG_CHV = 1;
	public static final int HOMEHANDLER_MSG_LOGOUT = 2;
	public static final int HOMEHANDLER_MSG_LOGON_CUSTOMERCODE = 3;
	public static final int HOMEHANDLER_MSG_LOGON = 4;
	public static final int HOMEHANDLER_MSG_TRADE_MEMBER_OPEN_END = 5;
	public static final int HOMEHANDLER_MSG_START_SPOTTRADE = 6;
	public static Handler homeHandler;
	private Context mContext = this;
	private TextView mLogin, mCompany, mUserName;
	private Gallery mGallery;
	private ImageView iv_mail;
	private LinearLayout mUserInfor;
	private View mSpottrade;
	private ImageView mUserIcon;
	private Resources resources;
	private SharedPreferences sp;

	// 设置Gallery资源
	private int[] res = { R.drawable.op_logo_1 };
	private GalleryAdapter galleryAdapter;
	private ArrayList<Drawable> galleryImageList;
	private Timer timer;
	private int index;

	private int mSequence = 0; // 消息流水
	/**
	 * The account last announced to the service. resetHead and the identity reply compare it with
	 * the cookie's userid to detect a user switch.
	 */
	private String mAccount = ""; // 用户账号

	/**
	 * This runs on the Timer thread. It only computes the next index, and the selection change is
	 * posted to the handler so the view is touched on the main thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 0;
			index = mGallery.getSelectedItemPosition();
			index++;
			// The index wraps to 0 after the last image. With the single image in res, it is
			// always 0.
			if (index >= mGallery.getCount()) {
				index = 0;
			}
			handler.sendMessage(message);
		}
	};
	private TradeMemberProcedure tradeMemberProcedure;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mGallery.setSelection(index);

				break;
			case HOMEHANDLER_MSG_CHV:
				changeHeaderView(sp.getString("imageURL", null), CIV_EXApplication.instance.getCookieInfo().getUserid());
				break;

			case HOMEHANDLER_MSG_LOGOUT:
				// Logout reuses the resume path so resetHead switches the header back to the login
				// button.
				onResume();
				break;

			case HOMEHANDLER_MSG_LOGON:
				Map<String, String> userMap = (Map<String, String>) msg.obj;
				String userid = userMap.get("map_userid");
				String password = userMap.get("map_password");
				autoLogin(userid, password);
				break;

			case HOMEHANDLER_MSG_TRADE_MEMBER_OPEN_END:
				tradeMemberProcedure.onLineOpenHandler.sendEmptyMessage(0);
				break;
			case HOMEHANDLER_MSG_START_SPOTTRADE:

				ITurnTo turnTo = new ITurnTo() {

					@Override
					public void execute(Context context) {
						startActivity(new Intent(mContext, SpottradeActivity.class));
					}
				};

				tradeMemberProcedure.execute(turnTo);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowToastConnectFail = false;
		this.setContentView(R.layout.act_home);

		resources = getResources();
		timer = new Timer();
		galleryAdapter = new GalleryAdapter(this);
		galleryImageList = new ArrayList<Drawable>();
		homeHandler = handler;
		tradeMemberProcedure = new TradeMemberProcedure(this);
		mGallery = (Gallery) findViewById(R.id.home_gallery);
		mLogin = (TextView) findViewById(R.id.tv_login);
		mCompany = (TextView) findViewById(R.id.tv_title);
		mUserInfor = (LinearLayout) findViewById(R.id.ll_user_infor);
		mUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
		mUserName = (TextView) findViewById(R.id.tv_user_name);
		mSpottrade = findViewById(R.id.content_spottrade);
		iv_mail = (ImageView) findViewById(R.id.iv_mail);

		mUserIcon.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mSpottrade.setOnClickListener(this);
		iv_mail.setOnClickListener(this);
		findViewById(R.id.ll_user_infor).setOnClickListener(this);
		findViewById(R.id.content_search).setOnClickListener(this);
		findViewById(R.id.content_quotation).setOnClickListener(this);
		findViewById(R.id.content_risefallranking).setOnClickListener(this);
		findViewById(R.id.iv_setting).setOnClickListener(this);
		findViewById(R.id.content_buyproduct).setOnClickListener(this);
		findViewById(R.id.content_information).setOnClickListener(this);
		findViewById(R.id.content_me).setOnClickListener(this);

		doGallery();

		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		String userid = sp.getString("userid", null);
		// Auto-login runs only when the stored flag is exactly "1". autoLogin also skips a missing
		// or empty userid or password.
		if (sp.getString("autologin", "0").equals("1")) {
			String password = sp.getString("userpwd", null);
			autoLogin(userid, password);
		}
	}

	/**
	 * 自动登录
	 * */
	private void autoLogin(String userid, String password) {
		if (userid != null && !userid.equals("") && password != null && !password.equals("")) {
			// Each attempt takes a fresh sequence so that replies to earlier attempts are filtered
			// out.
			mSequence = PacketSequence.next();
			WebServerClient.logon(webServerClientHandler, mSequence, new WebView(this), Config.WEB_SERVER_HOST, userid, password);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetHead();
	}

	private void resetHead() {
		CookieEntity cookieEntity = CIV_EXApplication.instance.getCookieInfo();
		String userid = cookieEntity.getUserid();
		String nickName = cookieEntity.getNickname();

		if (!CIV_EXApplication.instance.isUserLogin()) {
			mLogin.setVisibility(View.VISIBLE);
			mCompany.setVisibility(View.VISIBLE);
			mUserInfor.setVisibility(View.GONE);
		} else {
			// On a user switch, the new identity is sent to the service. CUSTOMERCODE is cleared
			// so the old user's code is not kept; the identity reply sets it again.
			if (!mAccount.equals(userid)) {
				CivexApi.informServiceIdentity(userid);

				CIV_EXApplication.CUSTOMERCODE = null;

			}

			if (nickName != null && !nickName.equals("")) {
				mUserName.setText(nickName);
			} else {
				mUserName.setText(userid);
			}

			int emailCount = DBManager.getEmailsBriefNotReadCount(mContext, userid);
			if (emailCount > 0) {
				iv_mail.setImageResource(R.drawable.mail_new);
			} else {
				iv_mail.setImageResource(R.drawable.mail_nor);
			}

			mLogin.setVisibility(View.GONE);
			mUserInfor.setVisibility(View.VISIBLE);
			mCompany.setVisibility(View.GONE);

		}
	}

	/**
	 * 新连接上服务器不知道登录的是谁：已登录时重新告知
	 */
	@Override
	protected void onConnectSuccess() {
		if (CIV_EXApplication.instance.isUserLogin()) {
			CivexApi.informServiceIdentity(CIV_EXApplication.instance.getCookieInfo().getUserid());
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 初始化Gallery资源方法
	 */
	private void doGallery() {
		for (int i = 0; i < res.length; i++) {
			galleryImageList.add(resources.getDrawable(res[i]));
		}
		galleryAdapter.setList(galleryImageList);
		mGallery.setAdapter(galleryAdapter);
		mGallery.setSelection(0);
		// 定时器，每隔5秒自动滚动一次画面
		timer.schedule(task, 3000, 5000);
	}

	@Override
	protected void onDestroy() {
		// This stops the gallery timer; otherwise its task keeps posting to the handler after the
		// activity is gone.
		timer.cancel();
		// The saved login state is cleared and the background service is stopped when the home
		// screen is destroyed.
		Json_SP_Helper.saveLoginState(mContext, false);

		Log.d(getClass().getName(), "关闭内部服务");
		Intent service = new Intent(mContext, CivexService.class);
		stopService(service);

		super.onDestroy();
	}

	private Handler webServerClientHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the reply to the latest logon request is handled. Each autoLogin overwrites
			// mSequence, so replies tagged with an older sequence are ignored.
			if (msg.what == mSequence) {
				if (msg.arg1 == 1) { // 请求成功
					String userImagePath = (String) msg.obj;
					Map<String, String> userInfor = new HashMap<String, String>();
					userInfor.put("imageURL", userImagePath);
					Json_SP_Helper.saveUserInforToSharedPre(mContext, userInfor);
					Json_SP_Helper.saveLoginState(mContext, true);

					String userid = CIV_EXApplication.instance.getCookieInfo().getUserid();
					changeHeaderView(userImagePath, userid);
					// Recording the account here stops the next resetHead from announcing the same
					// identity to the service again.
					mAccount = userid;
				}
			}
		}
	};
	/**
	 * 加载用户头像
	 * */

	private void changeHeaderView(String userIconUrl, String account) {

		// The default icon is shown first, so an empty URL or a failed download never leaves the
		// previous user's avatar in place.
		mUserIcon.setImageResource(R.drawable.default_user_icon);
		if (userIconUrl != null && !userIconUrl.equals("")) {
			new DownLoadUserIcon().execute(userIconUrl);
		}
		resetHead();
	}

	/**
	 * 开启异步加载用户头像的方法
	 * */
	class DownLoadUserIcon extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... imageUri) {
			URI uri = null;
			try {
				uri = new URI(imageUri[0]);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return CivexApi.downLoadUserIcon(uri);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// A failed download clears the shared userIcon, so other screens fall back to their
			// default icon.
			if (bitmap != null) {
				mUserIcon.setImageBitmap(bitmap);

				CIV_EXApplication.userIcon = new BitmapDrawable(bitmap);
			} else {
				CIV_EXApplication.userIcon = null;
			}

			/*
			 * 加载结束后，向所有注册广播接收者的Activity广播一个刷新数据的消息
			 * */
			Intent broadCast = new Intent();
			broadCast.setAction(Constants.MESSAGE_FROM_USERIMG_REFRESH);
			sendBroadcast(broadCast);
		}
	}

	@Override
	public void handlerMessage(Object msg) {

		try {
			ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
			int businessCode = PacketHandler.getBusinessCode(packet);
			String userid = CIV_EXApplication.instance.getCookieInfo().getUserid();
			// Email briefs are accepted only while a user is logged in. The body is a JSON array
			// of [userid, [brief, brief, ...]].
			if (BusinessCode.BUSI_CODE_EMAILS == businessCode && userid != null && !userid.equals("")) { // 获取邮件简介
				byte[] body = PacketHandler.unpackBody(packet);
				if (body != null) { // 数据体不空
					String bodyStr = new String(body, "utf-8");

					JSONArray jsonArray = new JSONArray(bodyStr);

					String useridFromS = jsonArray.getString(0);

					// Briefs meant for a different user, or a body with no list, are not stored.
					if (useridFromS != null && useridFromS.equals(userid) && jsonArray.length() >= 2) {
						jsonArray = jsonArray.getJSONArray(1);

						// 本地数据库已经存在该邮件的id集合<emailId,EmailEntity> 这样方便查找
						Map<String, EmailEntity> emailIdMap = DBManager.getEmailsBriefIdMap(this, userid);

						List<EmailEntity> emailList = new ArrayList<EmailEntity>();
						EmailEntity emailEntity;

						// Every id in the reply is collected, including ones already stored
						// locally. The whole batch is then acknowledged to the service at the end,
						// even when nothing was new.
						String[] ids = new String[jsonArray.length()];

						for (int i = 0; i < jsonArray.length(); i++) {
							emailEntity = new EmailEntity();
							emailEntity.loadFromServerData(jsonArray.getJSONArray(i));// 转为对象

							// Only briefs whose id is not already in the local database count as
							// new, so a repeated push adds no duplicates.
							if (emailIdMap.get(emailEntity.getE_id()) == null) {// 不存在
								emailList.add(emailEntity);// 加入到集合
							}
							ids[i] = emailEntity.getE_id();
						}

						// The notification and the header refresh happen only when something new
						// was stored.
						if (emailList.size() > 0) {
							// 向数据库中添加获取到的邮件
							DBManager.addEmailsBrief(this, emailList, userid);
							int notReadCount = DBManager.getEmailsBriefNotReadCount(mContext, userid);

							if (notReadCount > 0)
								createEmailsNotification(notReadCount);
							// This reruns resetHead so the mail icon switches to the unread image.
							onResume();
						}
						CivexApi.informServiceEmailObtain(ids);
					} else {
						// The service is pushing mail for another account, so the current identity
						// is announced again.
						if (useridFromS != null && !useridFromS.equals(userid)) {
							CivexApi.informServiceIdentity(userid);
						}

					}
				}
			}

			// The identity body is [userid, customercode, imageURL]. A shorter array throws, and
			// the outer catch drops the packet.
			if (BusinessCode.BUSI_CODE_IDENTITY == businessCode) {
				byte[] body = PacketHandler.unpackBody(packet);
				if (body != null) { // 数据体不空
					String bodyStr = new String(body, "utf-8");

					JSONArray jsonArray = new JSONArray(bodyStr);
					String useridFromS = jsonArray.getString(0); // 用户名
					String customercode = jsonArray.getString(1); // 访客号
					String userImage = jsonArray.getString(2);

					Map<String, String> userInfor = new HashMap<String, String>();
					userInfor.put("imageURL", userImage);
					Json_SP_Helper.saveUserInforToSharedPre(this, userInfor);

					// The avatar reloads only when the announced account differs from the cookie's
					// userid. The server's userid then becomes the announced account.
					if (!mAccount.equals(userid)) {
						changeHeaderView(userImage, useridFromS);
					}

					mAccount = useridFromS;

					CIV_EXApplication.CUSTOMERCODE = customercode;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建系统消息通知
	 * */
	public void createEmailsNotification(int notReadCount) {
		// 获取系统通知管理器
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 设置跳转界面
		Intent intent = new Intent();
		intent.setClass(mContext, EmailsActivity.class);
		// REORDER_TO_FRONT together with SINGLE_TOP brings an existing EmailsActivity to the front
		// instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 为系统通知设置跳转Intent
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// 构造系统通知（8.0 起须有通知渠道）
		Notification.Builder builder = new Notification.Builder(mContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does not change its importance, so repeating
			// this call on every notification is harmless.
			notificationManager.createNotificationChannel(new NotificationChannel("email", "新的邮件", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("email");
		}
		Notification notification = builder.setContentTitle("新的邮件").setContentText("您有" + notReadCount + "封未读邮件").setContentIntent(pendingIntent).build();
		// 通知：图标+提示+声音
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = "您有新的邮件";
		notification.defaults = Notification.DEFAULT_SOUND;
		// 加入系统通知管理
		notificationManager.notify(R.string.email_notification, notification);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.ll_user_infor:
			startActivity(new Intent(this, PersonalActivity.class));
			break;

		case R.id.iv_setting:// 设置
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.iv_mail:
		case R.id.ll_emails: // 邮件
			if (CIV_EXApplication.instance.isUserLogin()) {
				startActivity(new Intent(this, EmailsActivity.class));
			} else {
				// The destination is stored for LoginActivity before login is started.
				LoginActivity.TURN_TO_INTENT = new Intent(this, EmailsActivity.class);
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.iv_search:
		case R.id.content_search: // 搜索
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.ll_peidui:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_PEIDUI_LIST);
			break;
		case R.id.ll_guadan:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_GUADAN_LIST);
			break;
		case R.id.ll_rengou:
		case R.id.content_quotation: // 行情
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_RENGOU_LIST);
			break;
		case R.id.ll_dyprice:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_DYPRICE_LIST);
			break;
		case R.id.ll_yaoyue:
			QuotationActivityGroup.setCurrentTabByTag(QuotationActivityGroup.TAB_TAG_YAOYUE_LIST);
			break;
		case R.id.ll_dynamiccenter: // 最新动态
			Intent intentDynamicCenter = new Intent(HomeActivity.this, InformationActivity.class);
			intentDynamicCenter.putExtra("informationCategory", 19);
			intentDynamicCenter.putExtra("informationTitle", getResources().getString(R.string.home_item_zuixindongtai));
			startActivity(intentDynamicCenter);
			break;
		case R.id.ll_hangyezixun: // 行业资讯
			Intent intentIndustryInfo = new Intent(HomeActivity.this, InformationActivity.class);
			intentIndustryInfo.putExtra("informationCategory", 6);
			intentIndustryInfo.putExtra("informationTitle", getResources().getString(R.string.home_item_hangyezixun));
			startActivity(intentIndustryInfo);

			break;
		case R.id.ll_announcement: // 公告
			Intent intentAnnouncement = new Intent(HomeActivity.this, InformationActivity.class);
			intentAnnouncement.putExtra("informationCategory", 12);
			intentAnnouncement.putExtra("informationTitle", getResources().getString(R.string.home_item_zhongxingonggao));
			startActivity(intentAnnouncement);
			break;

		case R.id.content_spottrade: // 在线交易
			ITurnTo turnTo = new ITurnTo() {

				@Override
				public void execute(Context context) {
					startActivity(new Intent(mContext, SpottradeActivity.class));
				}
			};

			tradeMemberProcedure.execute(turnTo);
			break;

		case R.id.content_risefallranking: // 涨跌榜
			Intent intentRiseFall = new Intent(this, RiseFallActivity.class);
			startActivity(intentRiseFall);
			break;
		case R.id.content_me: // 我的
			if (CIV_EXApplication.instance.isUserLogin()) {
				startActivity(new Intent(this, PersonalActivity.class));
			} else {
				LoginActivity.TURN_TO_INTENT = new Intent(this, PersonalActivity.class);
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		case R.id.content_information:
			Intent intentInformationMore = new Intent(this, InformationMoreActivity.class);
			startActivity(intentInformationMore);
			break;

		case R.id.ll_order: // 我的预约

			if (CIV_EXApplication.instance.isUserLogin()) {
				MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_THIRD);
			} else {
				// After login, the main tab is switched to this tag instead of starting an intent.
				LoginActivity.TURN_TO_MAINTAB = MainActivity.TAB_TAG_THIRD;
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		case R.id.content_buyproduct: // 购买产品
			Intent intentBuyProduct = new Intent(this, WebContentActivity.class);
			intentBuyProduct.putExtra("title", getResources().getString(R.string.home_item_buyproduct));
			intentBuyProduct.putExtra("back_text", "主页");
			intentBuyProduct.putExtra("url", Constants.URL_BUYPRODUCT);
			startActivity(intentBuyProduct);
			break;

		default:
			break;
		}
	}

	public TradeMemberProcedure getTradeMemberProcedure() {
		return tradeMemberProcedure;
	}

	public void setTradeMemberProcedure(TradeMemberProcedure tradeMemberProcedure) {
		this.tradeMemberProcedure = tradeMemberProcedure;
	}
}

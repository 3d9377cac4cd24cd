/*
 * Shows the logged-in user's profile and refreshes it from the server over the app's packet
 * connection. onCreate loads the cached profile map and registers a receiver that updates the
 * avatar. Each onStart either closes the screen when no user is logged in, or calls requestData,
 * which sends a refresh request tagged with a new sequence number and starts a progress dialog and
 * a timeout timer. handlerMessage accepts only the reply carrying that sequence. It replaces the
 * map with the parsed body, renders it through showUserInfor and notifies HomeActivity. Cancelling
 * the dialog or a timeout sets the sequence to -1, so a late reply is ignored.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.contant.Constants;
import com.cyvelix.civ_ex.entity.CookieEntity;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.TimeoutTimer;

import java.nio.ByteBuffer;
import java.util.Map;

public class PersonalActivity extends ReceiveActivity implements View.OnClickListener {

	private TextView tv_back;
	private TextView tv_logout;
	private ImageView iv_userImage;
	private TextView tv_account;
	private TextView tv_registerdate;
	private TextView tv_lasttime;
	private TextView tv_mobile;
	private TextView tv_mailBox;
	private TextView tv_huiyuanleixing;
	private TextView tv_userCode;
	private TextView tv_jingjiren;
	private RelativeLayout rl_mobile;// 手机
	private RelativeLayout rl_mailbox;// 邮箱
	private RelativeLayout rl_modify_pwd;// 修改密码
	private Button btn_change_account;
	/**
	 * Profile fields as strings, keyed by names such as registime, lastlogin, mobile, email, sort,
	 * usersort, customercode, jjname and thirdparty. Each accepted reply replaces the whole map.
	 */
	private Map<String, String> userInfor;
	private Context mContext = this;

	/**
	 * Sequence number of the request still awaiting a reply. It is compared against each incoming
	 * packet and set to -1 when the wait is abandoned.
	 */
	private int mSequence;
	private TimeoutTimer timeoutTimer; // 计时器
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_personal);
		tv_back = (TextView) findViewById(R.id.title_back);
		TextView tv_middle = (TextView) findViewById(R.id.title_middle_text);
		tv_middle.setText("个人中心");
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		tv_logout = (TextView) findViewById(R.id.title_logout);
		tv_logout.setVisibility(View.VISIBLE);
		iv_userImage = (ImageView) findViewById(R.id.personal_user_image);
		tv_account = (TextView) findViewById(R.id.personal_username);
		tv_huiyuanleixing = (TextView) findViewById(R.id.personal_tv_usertype);
		tv_userCode = (TextView) findViewById(R.id.personal_tv_usercode);
		tv_jingjiren = (TextView) findViewById(R.id.personal_tv_jingjiren);
		rl_mobile = (RelativeLayout) findViewById(R.id.personal_rl_mobile);
		rl_mailbox = (RelativeLayout) findViewById(R.id.personal_rl_mailbox);
		rl_modify_pwd = (RelativeLayout) findViewById(R.id.personal_rl_modify_pwd);
		tv_mobile = (TextView) findViewById(R.id.personal_tv_mobile);
		tv_mailBox = (TextView) findViewById(R.id.personal_tv_mailbox);
		btn_change_account = (Button) findViewById(R.id.personal_change_account);
		tv_registerdate = (TextView) findViewById(R.id.personal_registerdate);
		tv_lasttime = (TextView) findViewById(R.id.personal_lasttime);
		tv_back.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		rl_mobile.setOnClickListener(this);
		rl_mailbox.setOnClickListener(this);
		rl_modify_pwd.setOnClickListener(this);
		tv_mobile.setOnClickListener(this);
		tv_mailBox.setOnClickListener(this);
		btn_change_account.setOnClickListener(this);
		// 查询缓存数据
		userInfor = Json_SP_Helper.getUserInforToSharedPre(mContext);
		// The default icon stays until a refresh broadcast supplies the shared user icon.
		iv_userImage.setImageResource(R.drawable.default_user_icon);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.MESSAGE_FROM_USERIMG_REFRESH);
		registerAppReceiver(userIconReceiver, intentFilter);
	}

	private void registerAppReceiver(BroadcastReceiver r, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(r, filter);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible again, so returning from an edit
		// screen triggers a fresh request.
		if(!CIV_EXApplication.instance.isUserLogin()){
			finish();
		}else{
			requestData();	
		}
	};
	
	/**
	 * Fills the views from userInfor. The userid always comes from the login cookie, and it is
	 * shown as the account name when the nickname is null or empty. Integer.valueOf(String) throws
	 * NumberFormatException when sort or usersort is missing or not numeric; in the handlerMessage
	 * path that exception is caught and reported as a load failure.
	 */
	private void showUserInfor() {
		CookieEntity cookieEntity = CIV_EXApplication.instance.getCookieInfo();
		String userid = cookieEntity.getUserid();
		String nickName = cookieEntity.getNickname();
		userInfor.put("userid", userid);
		tv_registerdate.setText(userInfor.get("registime"));
		tv_lasttime.setText(userInfor.get("lastlogin"));
		tv_mobile.setText(userInfor.get("mobile"));
		tv_mailBox.setText(userInfor.get("email"));
		if (nickName == null || nickName.equals("")) {
			tv_account.setText(userInfor.get("userid"));
		} else {
			tv_account.setText(nickName);
		}

		Integer sort = Integer.valueOf(userInfor.get("sort"));
		Integer userSort = Integer.valueOf(userInfor.get("usersort"));

		// Sort 0 marks an ordinary site member: the code and broker rows are hidden and the type
		// row is styled as a single row. Any other sort shows the customer code, and the label
		// comes from usersort. For example, sort "1" with usersort "7" gives the trading-member
		// label, restyles the code row as a middle row and shows the broker row with jjname. A
		// usersort outside 1 to 7 leaves the label unchanged.
		if (sort != null && sort.equals(Integer.valueOf(0))) {
			tv_huiyuanleixing.setText("网站普通会员");
			findViewById(R.id.personal_rl_jingjiren).setVisibility(View.GONE);
			findViewById(R.id.personal_rl_usercode).setVisibility(View.GONE);
			findViewById(R.id.personal_rl_usertype).setBackgroundResource(R.drawable.personal_single_normal);
		} else {
			tv_userCode.setText(userInfor.get("customercode"));
			findViewById(R.id.personal_rl_jingjiren).setVisibility(View.GONE);
			findViewById(R.id.personal_rl_usercode).setBackgroundResource(R.drawable.personal_last_normal);
			findViewById(R.id.personal_rl_usertype).setBackgroundResource(R.drawable.personal_first_normal);
			// Switching on the Integer unboxes it, which is safe here because Integer.valueOf has
			// already produced a value or thrown.
			switch (userSort) {
			case 1:
				tv_huiyuanleixing.setText("发行会员");
				break;
			case 2:
				tv_huiyuanleixing.setText("保荐会员");
				break;
			case 3:
				tv_huiyuanleixing.setText("承销会员");
				break;
			case 4:
				tv_huiyuanleixing.setText("经纪会员");
				break;
			case 5:
				tv_huiyuanleixing.setText("仓储会员");
				break;
			case 6:
				tv_huiyuanleixing.setText("物流会员");
				break;
			case 7:
				tv_huiyuanleixing.setText("交易会员");
				findViewById(R.id.personal_rl_usercode).setBackgroundResource(R.drawable.personal_middle_normal);
				findViewById(R.id.personal_rl_jingjiren).setVisibility(View.VISIBLE);
				tv_jingjiren.setText(userInfor.get("jjname"));
				break;
			}

		}
		// A thirdparty value that is present and not "0" hides the password row, so the mailbox
		// row becomes the last of the group. A null value or "0" shows the password row and styles
		// the mailbox row as a middle row.
		String thirdpart = userInfor.get("thirdparty");
		if (thirdpart != null && !thirdpart.equals("0")) {
			findViewById(R.id.personal_rl_modify_pwd).setVisibility(View.GONE);
			findViewById(R.id.personal_rl_mailbox).setBackgroundResource(
					R.drawable.personal_last_normal);
		} else {
			findViewById(R.id.personal_rl_modify_pwd).setVisibility(
					View.VISIBLE);
			findViewById(R.id.personal_rl_mailbox).setBackgroundResource(
					R.drawable.personal_middle_normal);
		}

	}

	/**
	 * Receives a raw packet as a byte array. Packets whose sequence differs from mSequence are
	 * ignored without touching the dialog or the timer.
	 */
	@Override
	public void handlerMessage(Object msg) {
		byte[] packet = (byte[]) msg;
		ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
		int sequence = PacketHandler.getSequence(byteBuffer);
		if (mSequence == sequence) {
			try {
				byte[] bodyBytes = PacketHandler.unpackBody(byteBuffer);
				if (bodyBytes != null) {
					String body = new String(bodyBytes, "utf-8");
					Log.i(this.getClass().getName(), body);
					// parseJson returns a list, and its first element is taken as the new profile
					// map.
					Map<String, String> newInfor = (Map<String, String>) Json_SP_Helper.parseJson(body).get(0);
					// The userid is copied from the previous map into the new one before the swap,
					// so it survives the replacement.
					String account = this.userInfor.get("userid");
					newInfor.put("userid", account);
					userInfor = newInfor;
					showUserInfor();
					// The home screen is notified only when its static handler exists.
					if (HomeActivity.homeHandler != null) {
						Message msg1 = new Message();
						msg1.what = HomeActivity.HOMEHANDLER_MSG_CHV;
						HomeActivity.homeHandler.sendMessage(msg1);
					}
				} else {
					Toast.makeText(this, "加载失败！", 2000).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "加载失败！", 2000).show();
			}
			// After any matching reply, whether parsed or failed, the dialog is closed and the
			// timer stopped.
			progressDialog.dismiss();
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_back:
			finish();
			break;
		case R.id.personal_tv_mobile:
		case R.id.personal_rl_mobile:
			// For a third-party account (thirdparty present and not "0"), the edit screens receive
			// nopassword=true.
			String mobileState = userInfor.get("thirdparty");
			Intent mobileIntent = new Intent(this,AlterMobileActivity.class);
			if(mobileState!=null&&!mobileState.equals("0")){
				mobileIntent.putExtra("nopassword", true);
			}
			startActivity(mobileIntent);
			break;
		case R.id.personal_tv_mailbox:
		case R.id.personal_rl_mailbox:
			String emailState = userInfor.get("thirdparty");
			Intent mailBoxIntent = new Intent(this,AlterMailBoxActivity.class);
			if(emailState!=null&&!emailState.equals("0")){
				mailBoxIntent.putExtra("nopassword", true);
			}
			startActivity(mailBoxIntent);
			break;
		case R.id.personal_rl_modify_pwd:
			startActivity(new Intent(this, AlterPasswordActivity.class));
			break;
		case R.id.personal_change_account:// 切换账号
			Intent intent = new Intent(this, LoginActivity.class);
			// showolddata=false is passed to the login screen when switching account.
			intent.putExtra("showolddata", false);
			startActivity(intent);
			break;
		case R.id.title_logout:// 退出
			CIV_EXApplication.logout();
			finish();
			break;
		}
	}

	
	
	private void requestData() {
		// When the connection flag is false, nothing is sent and neither a dialog nor a message is
		// shown.
		if (CIV_EXApplication.connServiceState.get()) {
			// 发送
			mSequence = PacketSequence.next();
			String userid = CIV_EXApplication.instance.getCookieInfo().getUserid();
			CivexApi.refreshUserInfo(userid,mSequence, CIV_EXApplication.SESSIONID);
			// 启动进度框，和超时计时器
			progressDialog = ProgressDialog.show(this, "", "正在加载...", true,true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog abandons the request: the sequence becomes -1 so a
					// later reply is ignored, and the timer is stopped so no timeout message
					// appears.
					mSequence = -1;
					if (timeoutTimer != null) {
						timeoutTimer.cancel();
					}
				}
			});
			timeoutTimer = new TimeoutTimer() {
				@Override
				public void timerOutFunction() {
					// On timeout the request is abandoned the same way, and the user is told and
					// the dialog is closed.
					mSequence = -1;
					Toast.makeText(PersonalActivity.this, "请求超时！", 2000).show();
					progressDialog.dismiss();
				}
			};
			timeoutTimer.start();
		}
	}
	
	private BroadcastReceiver userIconReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.MESSAGE_FROM_USERIMG_REFRESH.equals(action)) {
				// The icon comes from the application's static field, and a null value falls back
				// to the default image.
				if (CIV_EXApplication.userIcon != null){
					iv_userImage.setImageDrawable(CIV_EXApplication.userIcon);
				}else{
					iv_userImage.setImageResource(R.drawable.default_user_icon);
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(userIconReceiver);
	}
	
}

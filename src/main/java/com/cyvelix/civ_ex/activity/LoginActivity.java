/*
 * Member login screen. It prefills the account and password from the "user" preferences and logs
 * on through WebServerClient.logon. The result comes back on webServerClientHandler, tagged with
 * the request sequence. On success it saves the remember and auto-login choices and the image
 * path, marks the login state, notifies HomeActivity, and calls turnTo. turnTo opens the
 * destination held in the static TURN_TO fields and then goes back. Third-party buttons open
 * ThirdpartyActivity for a result, and result code 1 also leads to turnTo.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.config.Config;
import com.cyvelix.civ_ex.contant.Constants;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.client.WebServerClient;
import com.cyvelix.civ_ex.dialog.LoadingDialog;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Json_SP_Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员登录
 */
public class LoginActivity extends ReceiveActivity implements View.OnClickListener {
	/**
	 * Filled from the trimmed input on each login() call, and read back by webServerClientHandler
	 * when saving on success.
	 */
	public static String ACCOUNT;// 账户
	public static String PASSWORD;// 密码

	/**
	 * Set by callers before opening this screen; both turnTo and onDestroy reset them to null.
	 */
	public static Intent TURN_TO_INTENT;// 要跳转到的activity
	public static String TURN_TO_MAINTAB;// 要跳转到的tabActivity的id
	private TextView tv_title_back;// 返回键
	private EditText et_account;// 账户EditText
	private EditText et_password;// 密码EditText
	private ImageView iv_account_clear;// 账号输入框的清除按钮
	private ImageView iv_password_clear;// 密码输入框的清除按钮
	private Button btn_login;// 登录按钮
	private Button btn_register;// 注册按钮
	private SharedPreferences sp;
	private Context mContext = this;
	/**
	 * Compared with msg.what on each handler message. It becomes -1 when the loading dialog is
	 * cancelled or times out, so a later result is dropped.
	 */
	private int mSequence = 0;
	private LoadingDialog loadingDialog = new LoadingDialog(this) {
		@Override
		protected void cancelAndTimeoutDeal() {
			mSequence = -1;
			super.cancelAndTimeoutDeal();
		}
	};
	private CheckBox cb_autologin;// 自动登录复选框
	private CheckBox cb_rememberpassword;// 记住密码复选框

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_login);
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title_middle_text)).setText("会员登录");
		tv_title_back = (TextView) findViewById(R.id.title_back);
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_login = (Button) findViewById(R.id.btn_login);
		cb_autologin = (CheckBox) findViewById(R.id.cb_autologin);
		cb_rememberpassword = (CheckBox) findViewById(R.id.cb_rememberpassword);

		tv_title_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// Only the userid and userpwd keys are read from this file here.
		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);

		iv_account_clear = (ImageView) findViewById(R.id.account_clear);
		iv_password_clear = (ImageView) findViewById(R.id.password_clear);
		iv_account_clear.setOnClickListener(this);
		iv_password_clear.setOnClickListener(this);
		// 判断是否需要显示已保存的用户信息
		boolean showolddata = getIntent().getBooleanExtra("showolddata", true);
		if (showolddata) {
			et_account.setText(sp.getString("userid", ""));
			et_password.setText(sp.getString("userpwd", ""));
		}
		// Watchers are attached only after the prefill above. Otherwise setting the account would
		// trigger the password-clearing watcher and wipe the restored password.
		et_account
				.addTextChangedListener(new EditClearTextWatcher(iv_account_clear));
		et_password
				.addTextChangedListener(new EditClearTextWatcher(iv_password_clear));
		et_account
				.setOnFocusChangeListener(new EditClearOnFocusChangeListener(
						iv_account_clear));
		et_password
				.setOnFocusChangeListener(new EditClearOnFocusChangeListener(
						iv_password_clear));
		// The two boxes are linked: checking auto-login checks remember-password, and unchecking
		// remember-password unchecks auto-login. Auto-login is therefore never left on without
		// remember-password.
		cb_autologin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_rememberpassword.setChecked(true);// 设置自动登录却没有设置记住密码的时候，必须设置记住密码为true
						}
					}
				});
		cb_rememberpassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							cb_autologin.setChecked(false);// 设置为取消记住密码时，必须设置自动登录为false
						}
					}
				});
		// All four third-party buttons share onClick, each opening ThirdpartyActivity with its own
		// title and URL.
		findViewById(R.id.thirdparty_qqlogin).setOnClickListener(this);
		findViewById(R.id.thirdparty_baidulogin).setOnClickListener(this);
		findViewById(R.id.thirdparty_sinalogin).setOnClickListener(this);
		findViewById(R.id.thirdparty_taobaologin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回键
			CIV_EXApplication.keyBack();
			break;
		case R.id.account_clear:// 账号输入框的清除按钮
			et_account.setText("");
			break;
		case R.id.password_clear:// 密码输入框的清除按钮
			et_password.setText("");
			break;
		case R.id.btn_register:// 注册按钮
			register();
			break;
		case R.id.btn_login:// 登录按钮
			login();
			break;
		case R.id.thirdparty_qqlogin:
			Intent intent = new Intent(this, ThirdpartyActivity.class);
			intent.putExtra("title", "QQ账号登录");
			intent.putExtra(
					"url",
					Constants.URL_THIRDPARTY_QQ);
			// Request code 0 is used for every provider; onActivityResult looks only at the result
			// code.
			startActivityForResult(intent, 0);
			break;
		case R.id.thirdparty_sinalogin:
			Intent sinaIntent = new Intent(this, ThirdpartyActivity.class);
			sinaIntent.putExtra("title", "新浪微博账号登录");
			sinaIntent.putExtra(
					"url",
					Constants.URL_THIRDPARTY_SINA);
			startActivityForResult(sinaIntent, 0);
			break;
		case R.id.thirdparty_taobaologin:
			Intent taobaoIntent = new Intent(this, ThirdpartyActivity.class);
			taobaoIntent.putExtra("title", "淘宝账号登录");
			taobaoIntent.putExtra(
					"url",
					Constants.URL_THIRDPARTY_TAOBAO);
			startActivityForResult(taobaoIntent, 0);
			break;
		case R.id.thirdparty_baidulogin:
			Intent baiduIntent = new Intent(this, ThirdpartyActivity.class);
			baiduIntent.putExtra("title", "百度账号登录");
			baiduIntent.putExtra(
					"url",
					Constants.URL_THIRDPARTY_BAIDU);
			startActivityForResult(baiduIntent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 counts as a completed third-party login. Any other result keeps the
		// user on this screen.
		if (resultCode == 1) {
			turnTo();
		}
	}

	/**
	 * 跳转到自动跳转界面
	 */
	private void turnTo() {
		// Both destinations may be set: the intent is started first, then the main tab is
		// switched. Both are then cleared and the screen is left.
		if (TURN_TO_INTENT != null) {
			startActivity(TURN_TO_INTENT);
		}
		if (TURN_TO_MAINTAB != null) {
			MainActivity.mTabHost.setCurrentTabByTag(TURN_TO_MAINTAB);
		}
		TURN_TO_INTENT = null;
		TURN_TO_MAINTAB = null;
		CIV_EXApplication.keyBack();
	}

	private void login() {
		// Any existing login is ended on every press, even when the input checks below then fail.
		CIV_EXApplication.logout();
		// Trimming means whitespace-only input is treated as empty and rejected.
		ACCOUNT = et_account.getText().toString().trim();
		PASSWORD = et_password.getText().toString().trim();
		if (ACCOUNT == null || ACCOUNT.equals("")) {
			Toast.makeText(mContext,
					mContext.getResources().getText(R.string.error_account), Toast.LENGTH_LONG)
					.show();
		} else if (PASSWORD == null || PASSWORD.equals("")) {
			Toast.makeText(mContext,
					mContext.getResources().getText(R.string.error_password), Toast.LENGTH_LONG)
					.show();
		} else {
			if (!CIV_EXApplication.connServiceState.get()) {
				Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
						.show();
			} else {
				// The dialog is shown before sending. Its cancel or timeout resets mSequence
				// through cancelAndTimeoutDeal.
				loadingDialog.showLoading("正在登录...");
				mSequence = PacketSequence.next();
				WebServerClient.logon(webServerClientHandler, mSequence,
						new WebView(this), Config.WEB_SERVER_HOST, ACCOUNT, PASSWORD);
			}
		}
	}

	private Handler webServerClientHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the outcome: -1 means wrong account, -2 means wrong password, 1 means
			// success with msg.obj holding the user image path, and anything else is a generic
			// failure.
			if (msg.what == mSequence) {
				switch (msg.arg1) {
				case -1:// 账号错误
					Toast.makeText(
							mContext,
							mContext.getResources().getText(
									R.string.login_failed_account),
							Toast.LENGTH_LONG).show();
					break;
				case -2:// 密码错误
					Toast.makeText(
							mContext,
							mContext.getResources().getText(
									R.string.login_failed_password),
							Toast.LENGTH_LONG).show();
					break;
				case 1:
					String userImagePath = (String) msg.obj;
					boolean autologin = cb_autologin.isChecked();
					boolean rememberpassword = cb_rememberpassword.isChecked();
					Map<String, String> userInfor = new HashMap<String, String>();
					// Without remember-password, empty strings are saved in place of the typed
					// account and password.
					if (rememberpassword) {
						userInfor.put("userid", ACCOUNT);
						userInfor.put("userpwd", PASSWORD);
					} else {
						userInfor.put("userid", "");
						userInfor.put("userpwd", "");
					}
					// Booleans are stored as "1" or "0".
					userInfor.put("autologin", autologin ? "1" : "0");
					userInfor.put("rememberaccountpassword",
							rememberpassword ? "1" : "0");
					userInfor.put("imageURL", userImagePath);
					Json_SP_Helper.saveUserInforToSharedPre(mContext,
							userInfor);
					Json_SP_Helper.saveLoginState(mContext, true);
					// HomeActivity is notified only if its handler exists.
					if (HomeActivity.homeHandler != null)
						HomeActivity.homeHandler
								.sendEmptyMessage(HomeActivity.HOMEHANDLER_MSG_CHV);
					turnTo();
					break;
				default:
					Toast.makeText(
							mContext,
							mContext.getResources().getText(
									R.string.login_failed), Toast.LENGTH_LONG)
							.show();
					break;
				}
				// Runs after every case for the matching sequence, success or failure.
				loadingDialog.dismissDialog();
			}
		}
	};

	/* ********************EditText文字改变监听和焦点变化的监听********************** */
	class EditClearTextWatcher implements TextWatcher {
		private View clearView;

		public EditClearTextWatcher(View clearView) {
			this.clearView = clearView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon is shown only while the field has text.
			if (s.length() == 0) {
				clearView.setVisibility(View.GONE);
			} else {
				clearView.setVisibility(View.VISIBLE);
			}
			// Only the account watcher does this: any edit to the account empties the password.
			// For example, changing "abc" to "abd" clears the password box.
			if (clearView.getId() == R.id.account_clear) {
				et_password.setText("");
			}
		}
	}

	/**
	 * 获取焦点的View
	 */
	class EditClearOnFocusChangeListener implements View.OnFocusChangeListener {
		private View clearView;

		public EditClearOnFocusChangeListener(View clearView) {
			this.clearView = clearView;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText ev = (EditText) v;
			// The clear icon appears only when the field is focused and non-empty. The parent's
			// frame drawable switches with focus.
			if (hasFocus && ev.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
			if (hasFocus) {
				((View) v.getParent()).setBackgroundResource(R.drawable.edit_frame_p);
			} else {
				((View) v.getParent()).setBackgroundResource(R.drawable.edit_frame_n);
			}
		}
	}

	private void register() {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	/**
	 * Login results arrive through webServerClientHandler rather than this packet callback, so it
	 * does nothing.
	 */
	@Override
	public void handlerMessage(Object msg) {

	}

	@Override
	protected void onDestroy() {
		// The destination fields are static, so they are cleared here to keep them from carrying
		// over to a later login screen.
		TURN_TO_INTENT = null;
		TURN_TO_MAINTAB = null;
		super.onDestroy();
	}

}

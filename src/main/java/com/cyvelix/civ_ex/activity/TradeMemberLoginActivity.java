/*
 * Trade login screen: it loads a captcha image, checks three inputs, then calls
 * WebServerClient.logonWithTrade with a new packet sequence. The result comes back to
 * webServerClientHandler with the sequence in msg.what and a code in msg.arg1. On success the
 * pending static TURNTO runs with this context and the screen closes. On failure a toast shows and
 * a new captcha is loaded. mSequence ties each reply to the latest attempt, and handlerMessage
 * routes raw packets by sequence to loginResponse or verifyImageResponse.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.config.Config;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_extra.ITurnTo;
import com.cyvelix.civ_ex.client.WebServerClient;
import com.cyvelix.civ_ex.contant.ResultCode;
import com.cyvelix.civ_ex.dialog.LoadingDialog;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.thread.DownLoadImage;
import com.cyvelix.civ_ex.util.EditClearUtil;
import com.cyvelix.civ_ex.util.TimeoutTimer;
import com.cyvelix.civ_ex.util.Util;
import com.cyvelix.civ_ex.util.Utility;

import java.nio.ByteBuffer;

import org.json.JSONArray;

public class TradeMemberLoginActivity extends ReceiveActivity implements View.OnClickListener{
	/**
	 * Static hand-off set by callers before starting this screen; it runs with this context on
	 * success and is cleared after success and in onDestroy.
	 */
	public static ITurnTo TURNTO;
	private Context mContext = this;
	private EditText et_customercode;
	private EditText et_password;
	private EditText et_verify;
	private ImageView iv_verify;
	
	private ImageView iv_loading;
	private String mAccount;
	
	/**
	 * -1 means no login is pending; msg.what and packet sequences are compared against it so old
	 * replies are dropped.
	 */
	private int mSequence = -1;
	/**
	 * Sequence of a pending captcha packet; handlerMessage sends matching packets to
	 * verifyImageResponse.
	 */
	private int mVerifySequence = -1;
	
	/**
	 * Resets mSequence on cancel or timeout, so a login reply that arrives after the user gave up
	 * fails the sequence check and does not finish the screen.
	 */
	private LoadingDialog loadingDialog = new LoadingDialog(this){
		protected void cancelAndTimeoutDeal() {
			mSequence = -1;
			super.cancelAndTimeoutDeal();
		}
	};
	
	/**
	 * Error path for a slow captcha: shows the error image in place of the spinner.
	 * verifyImageResponse cancels it once an image arrives.
	 */
	private TimeoutTimer verifyTimeout = new TimeoutTimer() {
		@Override
		public void timerOutFunction() {
			iv_verify.setImageResource(R.drawable.photo_error);
			iv_loading.clearAnimation();
			iv_verify.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}
	};
	
	/**
	 * The Bitmap arrives in msg.obj; for null, the error image is shown. Both branches stop the
	 * spinner and show iv_verify again.
	 */
	private Handler verifyImageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bm = (Bitmap) msg.obj;
			if (bm != null) {
				iv_verify.setImageBitmap(bm);
				iv_loading.clearAnimation();
				iv_verify.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
			} else {
				iv_verify.setImageResource(R.drawable.photo_error);
				iv_loading.clearAnimation();
				iv_verify.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
			}
		}
	};
	
	/*
	-3 	验证码错误
	-2 	交易密码错误
	-1 	会员代码不存在
	1 	登陆成功
	*/
	private Handler webServerClientHandler = new Handler(){
		// Replies for an old sequence are ignored, but the loading dialog is dismissed in every
		// case. On code 1, TURNTO runs before finish so the target starts from this context.
		public void handleMessage(Message msg) {
			if (msg.what == mSequence) {
				switch (msg.arg1) {
					case 1:
						if (TURNTO != null) {
							TURNTO.execute(mContext);
						}
						finish();
						TURNTO = null;
						break;
					case -3:
						Toast.makeText(mContext, "验证码不正确！", Toast.LENGTH_SHORT).show();
						// Each failure loads a new captcha, so the user must type the new code.
						requestTradeLogonVerify();
						break;
					case -2:
						Toast.makeText(mContext, "交易密码不正确！", Toast.LENGTH_SHORT).show();
						requestTradeLogonVerify();
						break;
					case -1:
						Toast.makeText(mContext, "该会员代码不存在！", Toast.LENGTH_SHORT).show();
						requestTradeLogonVerify();
						break;
					default:
						Toast.makeText(mContext, "登录失败！", Toast.LENGTH_SHORT).show();
						requestTradeLogonVerify();
						break;
				}
			}
			loadingDialog.dismissDialog();
		};
	};
	
	@Override
	public void handlerMessage(Object obj) {
		// obj is handled as a raw packet; the sequence in its header decides the route.
		ByteBuffer packet = ByteBuffer.wrap((byte[])obj);
		int sequence = PacketHandler.getSequence(packet);
		if (mSequence == sequence) {
			loginResponse(packet, sequence);
		} else if (mVerifySequence == sequence) {
			verifyImageResponse(packet);
		}
	}
	
	/**
	 * The body is a JSON array with the result code at index 0 and the account string at index 1.
	 * On success the dialog stays open: the web logon starts with the same sequence and the method
	 * returns early, so webServerClientHandler dismisses it later. Codes -100, -110 and -120 show
	 * the same messages as handler codes -1, -2 and -3.
	 */
	private void loginResponse(ByteBuffer packet, int sequence) {
		byte[] body = PacketHandler.unpackBody(packet);
		if (body == null) {
			Toast.makeText(this, "登录出错！", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONArray ja = new JSONArray(new String(body, "utf-8"));
				int retcode = ja.getInt(0);
				switch (retcode) {
					case ResultCode.SUCCESS:
						String customercode = et_customercode.getText().toString().trim();
						String password = et_password.getText().toString().trim();
						String verify = et_verify.getText().toString().trim();
						mAccount = ja.getString(1);
						// Checks again that this sequence is still the current attempt before
						// starting the web logon.
						if (mSequence == sequence) {
							WebServerClient.logonWithTrade(webServerClientHandler, sequence, new WebView(this), Config.WEB_SERVER_HOST, customercode, password, verify);
							return;
						}
						break;
					case -100:
						Toast.makeText(this, "该会员代码不存在！", Toast.LENGTH_SHORT).show();
						requestTradeLogonVerify();
						break;
					case -110:
						Toast.makeText(this, "交易密码不正确！", Toast.LENGTH_SHORT).show();
						requestTradeLogonVerify();
						break;
					case -120:
						Toast.makeText(this, "验证码不正确！", Toast.LENGTH_SHORT).show();
						requestTradeLogonVerify();
						break;
					default:
						Toast.makeText(this, "登录出错！", Toast.LENGTH_SHORT).show();
						requestTradeLogonVerify();
						break;
				}
			} catch (Exception e) {
				// A parse error is only logged, then the code falls through and dismisses the
				// dialog.
				Log.e(getClass().getName(), "handlerMessage", e);
			}
			loadingDialog.dismissDialog();
		}
	}
	
	/**
	 * Decodes the body into the captcha image and cancels verifyTimeout only on this path; a null
	 * body changes nothing.
	 */
	private void verifyImageResponse(ByteBuffer packet) {
		byte[] body = PacketHandler.unpackBody(packet);
		if (body != null) {
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(body, 0, body.length);
				iv_verify.setImageBitmap(bm);
				iv_loading.clearAnimation();
				iv_verify.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				verifyTimeout.cancel();
			} catch (Exception e) {
				Log.e(getClass().getName(), "verifyImageResponse", e);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trademember_login);
		et_customercode = (EditText) findViewById(R.id.et_customercode);
		et_password = (EditText) findViewById(R.id.et_password);
		et_verify = (EditText) findViewById(R.id.et_verify);
		iv_verify = (ImageView) findViewById(R.id.iv_verify);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);

		EditClear customercodeEditClear = new EditClear(findViewById(R.id.customercode_clear));
		EditClear passwordEditClear = new EditClear(findViewById(R.id.password_clear));
		
		et_customercode.addTextChangedListener(customercodeEditClear);
		et_customercode.setOnFocusChangeListener(customercodeEditClear);
		
		et_password.addTextChangedListener(passwordEditClear);
		et_password.setOnFocusChangeListener(passwordEditClear);
		
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title_middle_text)).setText("交易登录");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		iv_verify.setOnClickListener(this);
		// With a user already logged in, the customer code is fixed to the stored one and its
		// field locked, and focus moves to the password.
		if (CIV_EXApplication.instance.isUserLogin()) {
			et_customercode.setText(CIV_EXApplication.CUSTOMERCODE);
			et_password.requestFocus();
			findViewById(R.id.customercode_clear).setVisibility(View.GONE);
			et_customercode.setEnabled(false);
			findViewById(R.id.prompt).setVisibility(View.GONE);
		}
		// Login waits up to 28000 ms, that is 28 s, before the dialog's timeout handling clears
		// mSequence.
		loadingDialog.getTimeoutTimer().setTimerOut(28000L);
		// The captcha loads on open only when the service connection is up; otherwise the user can
		// tap iv_verify.
		if (CIV_EXApplication.connServiceState.get())
			requestTradeLogonVerify();
	}
	@Override
	protected void onDestroy() {
		// Clears the pending target so an abandoned login never runs it later.
		TURNTO = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.iv_verify:
			requestTradeLogonVerify();
			break;
		case R.id.title_back:
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			// REORDER_TO_FRONT brings the existing MainActivity forward instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks customer code, password and captcha in that order and shows a long toast for the
	 * first empty one. Inputs are trimmed, so input made only of spaces counts as empty.
	 */
	private void login() {
		String customercode = et_customercode.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String verify = et_verify.getText().toString().trim();
		if (customercode.equals("")) {
			Toast.makeText(this, getResources().getText(R.string.tradelogin_error_customercode), Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(this, getResources().getText(R.string.tradelogin_error_password), Toast.LENGTH_LONG).show();
		} else if (verify.equals("")) {
			Toast.makeText(this, getResources().getText(R.string.tradelogin_error_verify), Toast.LENGTH_LONG).show();
		} else {
			if (!CIV_EXApplication.connServiceState.get()) {
				Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			} else {
				loadingDialog.showLoading();
				// A new sequence for each attempt means replies to earlier attempts no longer
				// match.
				mSequence = PacketSequence.next();
				WebServerClient.logonWithTrade(webServerClientHandler, mSequence, new WebView(this), Config.WEB_SERVER_HOST, customercode, password, verify);
			}
		}
	}
	
	/**
	 * Shows the rotating spinner in place of the image; DownLoadImage fetches the image in the
	 * background and answers through verifyImageHandler.
	 */
	private void requestTradeLogonVerify() {
		iv_verify.setVisibility(View.GONE);
		iv_loading.setVisibility(View.VISIBLE);
		Utility.rotateView(iv_loading);
		DownLoadImage dli = new DownLoadImage(verifyImageHandler);
		dli.execute(new String[]{Config.SERVER_LOGINVERIFY_IMAGE});
	}

	/**
	 * Mixes the MD5 hex strings of both inputs: password hash characters 0 to 8, code hash
	 * characters 8 to 19, the rest of the password hash from 9, and code hash characters 22 to 25.
	 * It then hashes that string again, returning null if any step throws.
	 */
	private String encryptPassword(String customercode, String password) {
		String result = null;
		try {
			String customercodeMd5 = Util.md5(customercode);
			String passwordMd5 = Util.md5(password);
			result = passwordMd5.substring(0, 9)+customercodeMd5.substring(8, 20)+passwordMd5.substring(9)+customercodeMd5.substring(22, 26);
			result = Util.md5(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Extends EditClearUtil so that any edit of the customer code field also empties the password
	 * field.
	 */
	class EditClear extends EditClearUtil {
		public EditClear(View clearView) {
			super(clearView);
		}
		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			if(clearView.getId() == R.id.customercode_clear) {
				et_password.setText("");
			}
		}
	}
}

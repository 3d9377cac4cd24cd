/*
 * Lets a logged-in user change their password and shows a three-bar strength meter while the new
 * one is typed. onCreate sets up the shared common layout for this screen, and the new-password
 * field's text listener drives the meter. commit validates the three fields, then sends the old
 * password and the re-encoded new one with a fresh sequence number. handlerMessage accepts only
 * the reply carrying that sequence. On success it logs out and reopens the login screen.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.protocol.BusinessCode;
import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.PacketSequence;
import com.cyvelix.civ_ex.util.Base64Encoder;
import com.cyvelix.civ_ex.util.EditClearUtil;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.Util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class AlterPasswordActivity extends ReceiveActivity implements View.OnClickListener{
	
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_new_password_confirm;
	private Button btn_commit1;
	private TextView tv_title_back;
	private TextView tv_title;
	private TextView tv_title_right;
	private Button btn_commit2;
	
	private Context mContext = this;
	private SharedPreferences sp;
	private String mAccount; //用户帐号
	private TextView tv_pw_strong_1;
	private TextView tv_pw_strong_2;
	private TextView tv_pw_strong_3;
	private ProgressDialog progressDialog;
	/**
	 * Sequence number of the latest change request; commit sets it just before sending so that
	 * handlerMessage can drop replies to anything else.
	 */
	private int mSequence;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		
		tv_title_back = (TextView) findViewById(R.id.title_back);
		tv_title = (TextView) findViewById(R.id.title_middle_text);
		tv_title_right = (TextView) findViewById(R.id.title_refresh);
		
		et_old_password = (EditText) findViewById(R.id.common_et1);
		et_new_password = (EditText) findViewById(R.id.common_et2);
		et_new_password_confirm = (EditText) findViewById(R.id.common_et3);
		btn_commit1 = (Button) findViewById(R.id.common_btn1);
		btn_commit2 = (Button) findViewById(R.id.common_btn2);
		
		tv_title_back.setOnClickListener(this);
		btn_commit1.setOnClickListener(this);

		
		sp = mContext.getSharedPreferences("user", MODE_PRIVATE); 
		mAccount = CIV_EXApplication.instance.getCookieInfo().getUserid(); 
		
		tv_title_back.setText(R.string.exit);
		tv_title.setText(R.string.alter_password);
		tv_title_right.setVisibility(View.INVISIBLE);
		et_old_password.setHint(R.string.hint_password);
		et_new_password.setHint(R.string.hint_new_password);
		et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_new_password_confirm.setHint(R.string.hint_new_password_confirm);
		et_new_password_confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.findViewById(R.id.common_rl3).setVisibility(View.VISIBLE);
		btn_commit1.setText(R.string.commit);
		btn_commit2.setVisibility(View.GONE);
		this.findViewById(R.id.pw_strong).setVisibility(View.VISIBLE);
		tv_pw_strong_1 = (TextView) findViewById(R.id.pw_strong_1);
		tv_pw_strong_2 = (TextView) findViewById(R.id.pw_strong_2);
		tv_pw_strong_3 = (TextView) findViewById(R.id.pw_strong_3);
		// Starts the meter in its empty state, with all three bars pale, before any text is typed.
		reSetPassWordStrong(-1);
		
		EditClear et1_clear = new EditClear(findViewById(R.id.common1_clear));
		EditClear et2_clear = new EditClear(findViewById(R.id.common2_clear));
		EditClear et3_clear = new EditClear(findViewById(R.id.common3_clear));
		
		et_old_password.addTextChangedListener(et1_clear);
		et_old_password.setOnFocusChangeListener(et1_clear);
		
		et_new_password.addTextChangedListener(et2_clear);
		et_new_password.setOnFocusChangeListener(et2_clear);
		
		et_new_password_confirm.addTextChangedListener(et3_clear);
		et_new_password_confirm.setOnFocusChangeListener(et3_clear);
	}
	
	/**
	 * Maps a strength level to bar colours: -1 makes all bars pale, 0 or 1 lights the first bar, 2
	 * lights two and 3 lights all three. Any other value leaves the bars as they were.
	 */
	private void reSetPassWordStrong(int strong){
		
		int color_0 = Color.rgb(255,208,153);
		int color_strong = Color.rgb(255,102,0);
		
		switch (strong) {
		case -1:
			tv_pw_strong_1.setBackgroundColor(color_0);
			tv_pw_strong_2.setBackgroundColor(color_0);
			tv_pw_strong_3.setBackgroundColor(color_0);
			break;
		case 0:
		case 1:
			tv_pw_strong_1.setBackgroundColor(color_strong);
			tv_pw_strong_2.setBackgroundColor(color_0);
			tv_pw_strong_3.setBackgroundColor(color_0);
			break;
		case 2:
			tv_pw_strong_1.setBackgroundColor(color_strong);
			tv_pw_strong_2.setBackgroundColor(color_strong);
			tv_pw_strong_3.setBackgroundColor(color_0);
			break;
		case 3:
			tv_pw_strong_1.setBackgroundColor(color_strong);
			tv_pw_strong_2.setBackgroundColor(color_strong);
			tv_pw_strong_3.setBackgroundColor(color_strong);
			break;
		default:
			break;
		}
	}

	/**
	 * Clear-button helper that also refreshes the strength meter, but only when the inherited
	 * editText is the new-password field.
	 */
	private class EditClear extends EditClearUtil{

		public EditClear(View clearView) {
			super(clearView);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(editText != null && editText.getId() == R.id.common_et2){
				int strong = 0;
				// An empty field resets the meter to -1 rather than asking Util.checkStrong to
				// rate an empty string.
				if(s.length() == 0){
					strong = -1;
				}else{
					strong = Util.checkStrong(s.toString());
				}
				reSetPassWordStrong(strong);
			}
			// The superclass work, presumably toggling the clear button, runs after the meter
			// update for every field.
			super.afterTextChanged(s);
		}
	}

	@Override
	public void handlerMessage(Object msg) {
		byte[] bodyByte;
		try {
			ByteBuffer packet = ByteBuffer.wrap((byte[]) msg);
			int sequence = PacketHandler.getSequence(packet);
			// Replies meant for other requests share this handler, so any packet whose sequence
			// differs from the last commit is ignored.
			if(mSequence != sequence){
				return;
			}
			bodyByte = PacketHandler.unpackBody(packet);
			String bodyJson = new String(bodyByte,"utf-8");
			String result = Json_SP_Helper.getResultFromJson(bodyJson);
			// Without a result code there is nothing to report, so the dialog is only closed.
			if(result == null){
				progressDialog.cancel();
				return;
			}
			// -1 means the old password was rejected and 0 is a general failure. 1 is success: the
			// session is ended and the user must log in again with the new password.
			switch (Integer.valueOf(result)) {
			case -1:
				Toast.makeText(mContext, "修改失败（输入密码不正确）", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
				CIV_EXApplication.logout();
				startActivity(new Intent(AlterPasswordActivity.this, LoginActivity.class));
				finish();
				break;
			default:
				break;
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		// Reached after every code except a missing result, including unknown codes and caught
		// exceptions, so the progress dialog never stays open.
		progressDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_btn1:
			commit();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order, and the first one that fails shows a toast and stops the rest.
	 * All input is trimmed first, so a field holding only spaces counts as empty.
	 */
	private void commit(){
		String password = et_old_password.getText().toString().trim();
		String newPassword = et_new_password.getText().toString().trim();
		String newPasswordConfirm = et_new_password_confirm.getText().toString().trim();
		if(password.equals("")){
			Toast.makeText(mContext, "请输入旧密码", Toast.LENGTH_LONG).show();
		}else if(newPassword.equals("")){
			Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
		}else if(newPassword.length() < 6){
			Toast.makeText(mContext, "密码长度不能小于6位", Toast.LENGTH_LONG).show();
			et_new_password.setText("");
			et_new_password_confirm.setText("");
			et_new_password.setHint(R.string.hint_new_password);
			et_new_password_confirm.setHint(R.string.hint_new_password_confirm);
		}else if(newPasswordConfirm.equals("")){
			Toast.makeText(mContext, "请输入确认新密码", Toast.LENGTH_LONG).show();
		}else if(!newPassword.equals(newPasswordConfirm)){
			Toast.makeText(mContext, "两次新密码输入不相同", Toast.LENGTH_LONG).show();
			et_new_password.setText("");
			et_new_password_confirm.setText("");
			et_new_password.setHint(R.string.hint_new_password);
			et_new_password_confirm.setHint(R.string.hint_new_password_confirm);
		}else{
			// With no service connection, no dialog is shown and no sequence is used.
			if(!CIV_EXApplication.connServiceState.get()){
				Toast.makeText(AlterPasswordActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("请稍后...");
			progressDialog.show();
			// The sequence is assigned before the call so that a fast reply already matches
			// mSequence in handlerMessage.
			mSequence = PacketSequence.next();
			CivexApi.alterPassword(mAccount, Util.passwordEncrypt(password), newPasswordEncrypt(newPassword), mSequence, BusinessCode.BUSI_CODE_ALTER_PWD, CIV_EXApplication.SESSIONID);
		}
	}
	
	/**
	 * Builds the new-password token by splitting the 32-character MD5 string into pieces of 2, 13,
	 * 10 and 7 characters. It reorders them as chars 15–24, 0–1, 25–31, 2–14, inverts every bit of
	 * bytes 3 and 18, then Base64-encodes the result. If any step throws, it returns an empty
	 * string.
	 */
	protected String newPasswordEncrypt(String password){
		String ret = "";
		try {
			String passwordMd5 = Util.md5(password);
			String part1 = passwordMd5.substring(0, 2);
			String part2 = passwordMd5.substring(2, 15);
			String part3 = passwordMd5.substring(15, 25);
			String part4 = passwordMd5.substring(25, 32);
			String shuffledMd5 = part3 + part1 + part4 + part2;
			byte[] shuffledBytes = shuffledMd5.getBytes();
			shuffledBytes[3] = (byte) (~shuffledBytes[3]);
			shuffledBytes[18] = (byte) (~shuffledBytes[18]);
			ret = Base64Encoder.encode(shuffledBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}

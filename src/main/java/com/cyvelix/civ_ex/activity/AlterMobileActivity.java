/*
 * Screen for changing the account's mobile number. It uses the same layout and flow as the email
 * screen. commit checks the password, unless "nopassword" was passed, and then checks for an
 * 11-digit number. If the connection flag is set, it shows a progress dialog and sends the
 * encrypted password, number, sequence, business code and session id through CivexApi.
 * handlerMessage acts only on the reply whose sequence matches the last request and turns its JSON
 * status into a toast. On success it saves a masked form of the number under "mobile" and closes
 * the screen.
 */
package com.cyvelix.civ_ex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.cyvelix.civ_ex.util.EditClearUtil;
import com.cyvelix.civ_ex.util.Json_SP_Helper;
import com.cyvelix.civ_ex.util.Util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class AlterMobileActivity extends ReceiveActivity  implements View.OnClickListener  {
	
	private EditText et_password,et_new_mobile;//mobile edittext
	private Button btn_commit1,btn_commit2;//修改手机信息的 确定按钮
	private TextView tv_title_back,tv_title,tv_title_right;//标题栏	
	private SharedPreferences sp;//客户信息的 sharedpreferences
	private String mAccount;//客户号
	/**
	 * Sequence of the most recent request; used to filter replies in handlerMessage.
	 */
	private int mSequence;
	private Context mContext = this;
	private ProgressDialog progressDialog;
	/**
	 * newMobile is kept so the success branch can save the number that was actually sent.
	 */
	private String password,newMobile;
	/**
	 * From the "nopassword" intent extra; true hides the password row and skips its check.
	 */
	private boolean noPassWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which Android enforces by throwing
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		
		//绑定ui 控件
		tv_title_back = (TextView) findViewById(R.id.title_back);
		tv_title = (TextView) findViewById(R.id.title_middle_text);
		tv_title_right = (TextView) findViewById(R.id.title_refresh);
		et_password = (EditText) findViewById(R.id.common_et1);
		et_new_mobile = (EditText) findViewById(R.id.common_et2);
		btn_commit1 = (Button) findViewById(R.id.common_btn1);
		btn_commit2 = (Button) findViewById(R.id.common_btn2);
		
		tv_title_back.setOnClickListener(this);
		btn_commit1.setOnClickListener(this);

		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Account id read once from the userid cookie when the screen opens.
		mAccount = CIV_EXApplication.instance.getCookieInfo().getUserid();
		
		
		//修改 mobile 的显示内容
		tv_title_back.setText(R.string.exit);
		tv_title.setText(R.string.alter_mobile);
		tv_title_right.setVisibility(View.INVISIBLE);
		
		et_password.setHint(R.string.hint_password);
		et_new_mobile.setHint(R.string.hint_new_mobile);
		// Shows a phone keypad; commit still checks the digits.
		et_new_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		btn_commit1.setText(R.string.commit);
		// Only the first button of the shared layout is used here.
		btn_commit2.setVisibility(View.GONE);
		
		EditClearUtil edit1 = new EditClearUtil(findViewById(R.id.common1_clear));
		EditClearUtil edit2 = new EditClearUtil(findViewById(R.id.common2_clear));
		et_password.addTextChangedListener(edit1);
		et_password.setOnFocusChangeListener(edit1);
		et_new_mobile.addTextChangedListener(edit2);
		et_new_mobile.setOnFocusChangeListener(edit2);
		
		Intent intent = getIntent();
		noPassWord = intent.getBooleanExtra("nopassword", false);
		if (noPassWord) {
			 //隐藏密码
			View parent = (View) et_password.getParent();
			parent.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void handlerMessage(Object obj) {
		try {
			byte[] data = (byte[])obj;
			ByteBuffer buffer = ByteBuffer.wrap(data);
			// Replies to other requests return early, and the progress dialog stays up.
			int sequence = PacketHandler.getSequence(buffer);
			if (mSequence != sequence) {
				return;
			}
			byte[] body = PacketHandler.unpackBody(buffer);
			String jsonBody = new String(body,"utf-8");
			int status = Json_SP_Helper.getStatusFromJson(jsonBody);
			
			switch (status) {
			// Status codes: -1 wrong password, 0 failure, 1 success, 2 number already used; other
			// values show nothing.
			case -1:
				Toast.makeText(mContext, "密码不正确", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
				//保存到本地
				Map<String, String> userInfor = new HashMap<String, String>();
				// Saves the masked number, for example "13812345678" becomes "138*****678", so the
				// full number is not written to preferences.
				userInfor.put("mobile",mobileFormat(newMobile));
				Json_SP_Helper.saveUserInforToSharedPre(AlterMobileActivity.this, userInfor);
				finish();
				break;
			case 2:
				Toast.makeText(mContext, "手机号已经被使用", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		// Cancelled after any matching reply, including unknown statuses and caught exceptions.
		progressDialog.cancel();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.common_btn1://确定按钮
			commit();
			break;
		case R.id.title_back://退出当前 activity
			finish();
			break;
		default:
			break;
		}
	}
	
	private void commit() {
		password = et_password.getText().toString().trim();
		newMobile = et_new_mobile.getText().toString().trim();
		
		// Without "nopassword", an empty password stops the request before anything is sent.
		if (!noPassWord) {
			if (password == null || password.equals("")) {
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			} 
		}
		
		//手机号验证
		if(newMobile != null && !newMobile.equals("")){
			// Accepts exactly 11 ASCII digits: a 10-digit number or one with "+" or spaces is
			// rejected.
			if (newMobile.matches("^[0-9]+$") && newMobile.length()==11) {
			} else {
				Toast.makeText(mContext, "请正确输入11位手机号码", Toast.LENGTH_LONG).show();
				return;
			}
		} else{
			Toast.makeText(mContext, "请输入新的手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Offline means no dialog, no new sequence and no request.
		if (!CIV_EXApplication.connServiceState.get()) {
			Toast.makeText(this,R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
				
		//进度条
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍后...");
		progressDialog.show();
				
		//发送请求（序号， 加密后的密码， mobile）
		mSequence = PacketSequence.next();
		// With noPassWord set, an empty string takes the place of the encrypted password.
		CivexApi.alterMobile(mAccount, noPassWord ? "" : Util.passwordEncrypt(password), newMobile, mSequence, BusinessCode.BUSI_CODE_ALTER_MOBILE, CIV_EXApplication.SESSIONID);
	}
	
	/** 隐藏手机号第4到第8位 **/
	public String mobileFormat(String mobileStr) {
		// Replaces positions 3 to 7 (zero-based) with '*', five characters in all; a string
		// shorter than 8 characters yields "".
		char[] mobileChars = mobileStr.toCharArray();
		if (mobileChars.length >= 8) {
			for (int i = 3; i < 8; i++) {
				mobileChars[i] = '*';
			}
			return new String(mobileChars);
		}
		return "";
	}
}

/*
 * Screen for changing the account's email address. When the starting intent has the "nopassword"
 * extra set, the password is not asked for. commit checks the inputs and the connection flag,
 * shows a progress dialog, takes a fresh packet sequence number and sends the request through
 * CivexApi along with the session id. Replies arrive in handlerMessage as raw packets, and only
 * the one whose sequence equals mSequence is acted on. Its JSON status picks a toast; on success
 * the new address is saved to the user shared preferences under "email" and the screen closes.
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

public class AlterMailBoxActivity  extends ReceiveActivity implements View.OnClickListener {
	
	private EditText et_password,et_new_mailbox;//email edittext
	private Button btn_commit1,btn_commit2;//修改邮箱信息的确定按钮
	private TextView tv_title_back,tv_title,tv_title_right;//标题栏
	private SharedPreferences sp;//客户信息的 sharedpreferences
	private String mAccount;//客户号
	/**
	 * Sequence number of the last request sent; replies that carry any other sequence are ignored.
	 */
	private int mSequence;
	private Context mContext = this;
	private ProgressDialog progressDialog;
	/**
	 * Kept in fields because handlerMessage needs newMailbox from the last commit once the server
	 * confirms the change.
	 */
	private String password,newMailbox;
	/**
	 * Read from the "nopassword" intent extra, false by default; decides whether the password row
	 * is shown and checked.
	 */
	private boolean noPassWord;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common);
		
		//绑定ui 控件
		tv_title_back = (TextView) findViewById(R.id.title_back);
		tv_title = (TextView) findViewById(R.id.title_middle_text);
		tv_title_right = (TextView) findViewById(R.id.title_refresh);
		et_password = (EditText) findViewById(R.id.common_et1);
		et_new_mailbox = (EditText) findViewById(R.id.common_et2);
		btn_commit1 = (Button) findViewById(R.id.common_btn1);
		btn_commit2 = (Button) findViewById(R.id.common_btn2);
		
		tv_title_back.setOnClickListener(this);
		btn_commit1.setOnClickListener(this);
		
		sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
		// The account id is taken from the userid cookie once, when the screen is created.
		mAccount = CIV_EXApplication.instance.getCookieInfo().getUserid();
		
		//邮箱和显示 内容 编辑
		tv_title_back.setText(R.string.exit);
		tv_title.setText(R.string.alter_mailbox);
		tv_title_right.setVisibility(View.INVISIBLE);
		
		et_password.setHint(R.string.hint_password);
		et_new_mailbox.setHint(R.string.hint_new_mailbox);
		et_new_mailbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		btn_commit1.setText(R.string.commit);
		// The shared common layout has two buttons; this screen uses only the first.
		btn_commit2.setVisibility(View.GONE);
		
		// Each helper gets its own clear view and serves as both the text watcher and the focus
		// listener of its field.
		EditClearUtil edit1 = new EditClearUtil(findViewById(R.id.common1_clear));
		EditClearUtil edit2 = new EditClearUtil(findViewById(R.id.common2_clear));
		et_password.addTextChangedListener(edit1);
		et_password.setOnFocusChangeListener(edit1);
		et_new_mailbox.addTextChangedListener(edit2);
		et_new_mailbox.setOnFocusChangeListener(edit2);
		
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
			int sequence = PacketHandler.getSequence(buffer);
			// A reply to some other request returns here, leaving the progress dialog open until
			// the matching reply arrives.
			if (mSequence != sequence) {
				return;
			}
			byte[] body = PacketHandler.unpackBody(buffer);
			String jsonBody = new String(body,"utf-8");
			// Status codes: 1 success, 0 failure, -1 wrong password, 2 address already in use; any
			// other value shows nothing.
			int status = Json_SP_Helper.getStatusFromJson(jsonBody);
			
			switch (status) {
			case 2:
				Toast.makeText(mContext, "邮箱已经被使用", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(mContext, "修改失败（输入密码不正确）", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
				//保存到本地
				Map<String, String> userInfor = new HashMap<String, String>();
				// Stores the address from the last commit, which is the one the server accepted.
				userInfor.put("email", newMailbox);
				Json_SP_Helper.saveUserInforToSharedPre(AlterMailBoxActivity.this, userInfor);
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
		// Runs after every reply whose sequence matches, even when the status is unknown or
		// decoding threw one of the caught exceptions.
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
	
	/** 向服务器发送 修改邮箱 的请求 **/
	private void commit() {
		password = et_password.getText().toString().trim();
		newMailbox = et_new_mailbox.getText().toString().trim();
		
		// The password is required only when the screen was opened without "nopassword".
		if (!noPassWord) {
			if (password == null || password.equals("")) {
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		//邮箱验证
		if(newMailbox == null || newMailbox.equals("")){
			Toast.makeText(mContext, "请输入新的邮箱", Toast.LENGTH_LONG).show();
			return;
			}
		
		String regex = "^([a-zA-Z0-9]+[_|\\-|\\.]+)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,}$";
		if(!newMailbox.matches(regex))
		{
			Toast.makeText(mContext, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Checked after validation, so no dialog is shown and no sequence is used while the
		// connection is down.
		if (!CIV_EXApplication.connServiceState.get()) {
			Toast.makeText(this,R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		//进度条
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍后...");
		progressDialog.show();
				
		//发送请求（序号， 加密后的密码， 邮箱）
		mSequence = PacketSequence.next();
		// When no password is needed, an empty string is sent in place of the encrypted password.
		CivexApi.alterMailbox(mAccount, noPassWord ? "" : Util.passwordEncrypt(password), newMailbox, mSequence, BusinessCode.BUSI_CODE_ALTER_MAILBOX, CIV_EXApplication.SESSIONID);
	}
}

/*
 * Takes a user id, password and password confirmation, checks them on the device, and sends the
 * registration to the web server on a background task. Each EditClear listener belongs to one
 * field. When that field's text changes, it resets the field's prompt to neutral grey, and for the
 * password field it also repaints the three strength bars through reSetPassWordStrong. On submit,
 * register checks every field and starts RegisterTask only when all checks pass. The task's result
 * code, handled on the main thread, either opens the success screen and finishes, or shows a
 * prompt or toast, and it dismisses the loading dialog in every case.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.config.Config;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.client.WebServerClient;
import com.cyvelix.civ_ex.dialog.LoadingDialog;
import com.cyvelix.civ_ex.util.EditClearUtil;
import com.cyvelix.civ_ex.util.Util;

public class RegisterActivity extends ReceiveActivity implements View.OnClickListener{
	/**
	 * Kept so that the inner task class can use the activity as a Context.
	 */
	private Context mContext = this;
	private EditText et_userid;
	private EditText et_password;
	private EditText et_confirmpassword;
	private TextView tv_promptUserid;
	private TextView tv_promptPassword;
	private TextView tv_promptConfirmPassword;
	private TextView tv_pw_strong_1;
	private TextView tv_pw_strong_2;
	private TextView tv_pw_strong_3;
	private LoadingDialog loadingDialog;
	
	/**
	 * Left empty: this screen acts on no messages delivered through ReceiveActivity.
	 */
	@Override
	public void handlerMessage(Object obj) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added. The layout provides its own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_register);
    	
    	et_userid = (EditText)findViewById(R.id.userid);
    	et_password = (EditText)findViewById(R.id.password);
    	et_confirmpassword = (EditText)findViewById(R.id.confirmpassword);
    	tv_promptUserid = (TextView)findViewById(R.id.reg_prompt_userid);
    	tv_promptPassword = (TextView)findViewById(R.id.reg_prompt_password);
    	tv_promptConfirmPassword = (TextView)findViewById(R.id.reg_prompt_confirmpassword);
    	tv_pw_strong_1 = (TextView)findViewById(R.id.pw_strong_1);
    	tv_pw_strong_2 = (TextView)findViewById(R.id.pw_strong_2);
    	tv_pw_strong_3 = (TextView)findViewById(R.id.pw_strong_3);
    	
    	// Builds one EditClear per input, each given the clear view next to its field. Each is
    	// then registered as both the text-change and the focus listener of that field.
    	EditClear useridEditClear = new EditClear(findViewById(R.id.userid_clear));
    	EditClear passwordEditClear = new EditClear(findViewById(R.id.password_clear));
    	EditClear confirmPasswordEditClear = new EditClear(findViewById(R.id.confirmpassword_clear));
        et_userid.addTextChangedListener(useridEditClear);
        et_userid.setOnFocusChangeListener(useridEditClear);
        et_password.addTextChangedListener(passwordEditClear);
        et_password.setOnFocusChangeListener(passwordEditClear);
        et_confirmpassword.addTextChangedListener(confirmPasswordEditClear);
        et_confirmpassword.setOnFocusChangeListener(confirmPasswordEditClear);

	    // The title bar layout is shared between screens, so its refresh button is hidden here.
	    findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
    	TextView title = (TextView)findViewById(R.id.title_middle_text);
    	title.setText(R.string.reg_title);
    	findViewById(R.id.title_back).setOnClickListener(this);
    	findViewById(R.id.agreement).setOnClickListener(this);
    	findViewById(R.id.reg_submit).setOnClickListener(this);
	    
	    loadingDialog = new LoadingDialog(this);
	    loadingDialog.setTimeoutTimer(null);
	    
	    // Starts with all three strength bars pale, the same state an empty password field
	    // produces.
	    reSetPassWordStrong(-1);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.title_back:
			finish();
			break;
		case R.id.agreement:
			intent = new Intent(this, RegisterAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.reg_submit:
			register();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks all three fields even after one fails, so every error shows at once; check only ever
	 * turns false. For example, id "ab", an empty password and an empty confirmation give the
	 * length message for the id, the empty message for the password, and no mismatch message,
	 * because "" equals "".
	 */
	private void register(){
		String userid = et_userid.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String confirmPassword = et_confirmpassword.getText().toString().trim();
		
		boolean check = true;
		
		// Each field's checks run in order: empty, too short, then character set. So a field shows
		// at most one message.
		if(userid.equals("")){
			errorPrompt(tv_promptUserid, "用户名不能为空！");
			check = false;
		}else if(userid.length()<5){
			errorPrompt(tv_promptUserid, "用户名长度应为5-20个字符！");
			check = false;
		}else if(!Util.checkUser(userid)){
			errorPrompt(tv_promptUserid, "用户名包含有非法字符！");
			check = false;
		}
		
		if(password.equals("")){
			errorPrompt(tv_promptPassword, "密码不能为空！");
			check = false;
		}else if(password.length()<6){
			errorPrompt(tv_promptPassword, "密码长度应为6-20个字符！");
			check = false;
		}else if(Util.checkStrong(password)<2){
			errorPrompt(tv_promptPassword, "密码级别过低！");
			check = false;
		}
		
		// Both values were trimmed above, so "abc " and "abc" count as matching.
		if(!password.equals(confirmPassword)){
			errorPrompt(tv_promptConfirmPassword, "您两次输入的密码不一致！");
			check = false;
		}
		
		if(check){
			// The server call needs an email address, so one is built from the user id.
			String email = userid+"@reg-mail.example";
			String host = Config.WEB_SERVER_HOST;
			RegisterTask t = new RegisterTask();
			// Parameters go in the order doInBackground reads them: host, user id, password,
			// email. The loading dialog is shown once the task has been queued.
			t.execute(new String[]{host, userid, password, email});
			loadingDialog.showLoading("正在注册，请稍候...");
		}
	}
	
	/**
	 * Runs the blocking WebServerClient.register call off the main thread. Its integer result is
	 * handled in onPostExecute on the main thread.
	 */
	class RegisterTask extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			// -100 matches no case in onPostExecute, so it gives the generic failure toast.
			if(params.length<4){
				return -100;
			}
			String host = params[0];
			String userid = params[1];
			String password = params[2];
			String email = params[3];
			return WebServerClient.register(host, userid, password, email);
		}
		
		@Override
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			switch(result){
			case 1:
				// Reads the credentials again from the fields, not from the task parameters, and
				// passes them to the success screen.
				String userid = et_userid.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				
				Intent i = new Intent(mContext, RegisterSucceedActivity.class);
				i.putExtra("account", userid);
				i.putExtra("password", password);
				startActivity(i);
				finish();
				break;
			case 0:
				Toast.makeText(mContext, "注册失败!请重试", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// -1 is reported in the user id prompt instead of a toast, so the user can change
				// the id directly.
				errorPrompt(tv_promptUserid, "该用户名已被注册！");
				break;
			default:
				Toast.makeText(mContext, "注册失败!请重试", Toast.LENGTH_SHORT).show();
			}
			// Runs after every branch, so the dialog closes whatever the code.
			loadingDialog.dismissDialog();
		}
	}
	
	/**
	 * -1 lights no bar, 0 and 1 light the first, 2 lights the first two, and 3 lights all three.
	 * Any other value leaves the bars as they were.
	 */
	private void reSetPassWordStrong(int strong){
		int color_0 = Color.rgb(255, 208, 153);
		int color_strong = Color.rgb(255, 102, 0);
		switch(strong){
		case-1:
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
		}
	}
	
	/**
	 * The red text stays until the user edits that field, when EditClear restores the grey
	 * default.
	 */
	private void errorPrompt(TextView v, String value){
		v.setTextColor(Color.RED);
		v.setText(value);
	}
	
	/**
	 * Adds per-field prompt reset on top of EditClearUtil's text and focus handling. It switches
	 * on the id of editText, taken from the superclass, so one class serves all three inputs.
	 */
	class EditClear extends EditClearUtil{
		public EditClear(View clearView) {
			super(clearView);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Calls the superclass first so its clear-view handling still runs.
			super.afterTextChanged(s);
			int color = Color.rgb(111, 111, 111);
			switch(editText.getId()){
			case R.id.userid:
				tv_promptUserid.setTextColor(color);
				tv_promptUserid.setText(R.string.reg_prompt_userid);
				break;
			case R.id.password:
				//set password strong
				int strong;
				// An empty field resets the bars to the unlit -1 state instead of asking
				// Util.checkStrong for a score.
				if(s.length()==0){
					strong = -1;
				}else{
					strong = Util.checkStrong(s.toString());
				}
				reSetPassWordStrong(strong);
				
				tv_promptPassword.setTextColor(color);
				tv_promptPassword.setText(R.string.reg_prompt_password);
				break;
			case R.id.confirmpassword:
				tv_promptConfirmPassword.setTextColor(color);
				// The confirmation prompt has no default text, so it is simply cleared.
				tv_promptConfirmPassword.setText("");
				break;
			}
		}
	}
}

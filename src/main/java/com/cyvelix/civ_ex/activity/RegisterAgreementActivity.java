/*
 * Shows the registration agreement. onCreate sets up the shared title bar and fills the agreement
 * view with text loaded by readAgreement from a raw resource, and the back button finishes the
 * activity.
 */
package com.cyvelix.civ_ex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class RegisterAgreementActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.act_register_agreement);
	    
	    findViewById(R.id.title_back).setOnClickListener(this);
	    findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);
    	((TextView)findViewById(R.id.title_middle_text)).setText(R.string.reg_agreement);
    	
	    ((TextView)findViewById(R.id.agreement)).setText(readAgreement());
	}
	
	/**
	 * Copies the raw resource into memory in 1024-byte chunks, then decodes the whole thing as
	 * GBK. ret is set only after a full read, so any exception is logged and the view is left
	 * blank.
	 */
	private String readAgreement(){
		String ret = "";
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int count = 0;
		byte buffer[] = new byte[1024];
		try (InputStream is = getResources().openRawResource(R.raw.reg_agreement)) {
			// read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
			// continues.
			while ((count = is.read(buffer)) > -1) {
				bytestream.write(buffer, 0, count);
			}
			ret = new String(bytestream.toByteArray(), "gbk");
		} catch (Exception e) {
			Log.e(getClass().getName(), "readAgreement", e);
		}
		return ret;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			finish();
			break;
		}
	}
}

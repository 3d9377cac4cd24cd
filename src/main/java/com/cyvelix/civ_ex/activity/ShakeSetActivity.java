/*
 * Lets the user pick one of three shake targets and switch sound and vibration on or off, keeping
 * the choices in a private SharedPreferences file. onCreate reads the stored values into the three
 * fields through loadSetting and then draws the views from those fields. Clicks change only the
 * fields and the views. onPause writes all three fields back through saveSet, so a change is kept
 * only once the screen pauses.
 */
package com.cyvelix.civ_ex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.contant.SharedPreKeys;

public class ShakeSetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Clickable rows; onClick maps them to shakeTo indexes 0, 1 and 2 in this order.
	 */
	private View ll_tradering;
	private View ll_newactivity;
	private View ll_roadshow;
	/**
	 * Check marks for the three rows; reSetShakeToSelect keeps at most one of them visible.
	 */
	private View iv_tradering;
	private View iv_newactivity;
	private View iv_roadshow;
	private ImageView iv_sound;
	private ImageView iv_vibrate;
	
	private SharedPreferences sp;
	/**
	 * Selected target index, 0 to 2; the initial values of these three fields match the defaults
	 * in loadSetting.
	 */
	private int shakeTo = 0;
	private boolean soundSwitch = true;
	private boolean vibratorSwitch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested after content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shake_set);
		ll_tradering = findViewById(R.id.ll_tradering);
		ll_newactivity = findViewById(R.id.ll_newactivity);
		ll_roadshow = findViewById(R.id.ll_roadshow);
		iv_tradering = findViewById(R.id.iv_tradering);
		iv_newactivity = findViewById(R.id.iv_newactivity);
		iv_roadshow = findViewById(R.id.iv_roadshow);
		iv_sound = (ImageView) findViewById(R.id.iv_sound);
		iv_vibrate = (ImageView) findViewById(R.id.iv_vibrate);

		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_middle_text)).setText("设置");
		findViewById(R.id.title_refresh).setVisibility(View.INVISIBLE);

		ll_tradering.setOnClickListener(this);
		ll_newactivity.setOnClickListener(this);
		ll_roadshow.setOnClickListener(this);
		iv_sound.setOnClickListener(this);
		iv_vibrate.setOnClickListener(this);
		
		// The preferences must be opened before loadSetting, which reads from sp.
		sp = getSharedPreferences(SharedPreKeys.SP_ID_SHAKE, Activity.MODE_PRIVATE);
		loadSetting();
		reSetShakeToSelect(shakeTo);
		reSetSwitch(iv_sound, soundSwitch);
		reSetSwitch(iv_vibrate, vibratorSwitch);
	}

	/**
	 * Hides all three marks first, then shows the one for the index, so a stored 1 shows only
	 * iv_newactivity. Any value outside 0 to 2 hides every mark but is still kept in the field and
	 * saved.
	 */
	private void reSetShakeToSelect(int shakeTo){
		iv_tradering.setVisibility(View.INVISIBLE);
		iv_newactivity.setVisibility(View.INVISIBLE);
		iv_roadshow.setVisibility(View.INVISIBLE);
		switch (shakeTo) {
			case 0:
				iv_tradering.setVisibility(View.VISIBLE);
				break;
			case 1:
				iv_newactivity.setVisibility(View.VISIBLE);
				break;
			case 2:
				iv_roadshow.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		this.shakeTo = shakeTo;
	}
	
	/**
	 * Only swaps the drawable; callers flip the boolean field first and pass its new value.
	 */
	private void reSetSwitch(ImageView imageView, boolean isOn) {
		if (isOn) {
			imageView.setImageResource(R.drawable.switch_open);
		} else {
			imageView.setImageResource(R.drawable.switch_close);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_tradering:
			case R.id.ll_newactivity:
			case R.id.ll_roadshow:
				// The inner switch tests the same id again to choose the index; the outer cases
				// just group the three rows.
				switch (v.getId()) {
					case R.id.ll_tradering:
						reSetShakeToSelect(0);
						break;
					case R.id.ll_newactivity:
						reSetShakeToSelect(1);
						break;
					case R.id.ll_roadshow:
						reSetShakeToSelect(2);
						break;
				}
			break;
		case R.id.iv_sound:
			// Flips the field and redraws; nothing is written until onPause.
			soundSwitch = !soundSwitch;
			reSetSwitch(iv_sound, soundSwitch);
			break;
		case R.id.iv_vibrate:
			vibratorSwitch = !vibratorSwitch;
			reSetSwitch(iv_vibrate, vibratorSwitch);
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void saveSet(){
		// commit writes synchronously on the UI thread, so the values are stored before onPause
		// returns.
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(SharedPreKeys.SP_KEY_SHAKE_SHAKETO, shakeTo);
		ed.putBoolean(SharedPreKeys.SP_KEY_SHAKE_SOUND, soundSwitch);
		ed.putBoolean(SharedPreKeys.SP_KEY_SHAKE_VIBRATOR, vibratorSwitch);
		ed.commit();
	}
	
	private void loadSetting(){
		// Defaults when a key is absent: first target, sound on, vibration off.
		shakeTo = sp.getInt(SharedPreKeys.SP_KEY_SHAKE_SHAKETO, 0);
		soundSwitch = sp.getBoolean(SharedPreKeys.SP_KEY_SHAKE_SOUND, true);
		vibratorSwitch = sp.getBoolean(SharedPreKeys.SP_KEY_SHAKE_VIBRATOR, false);
	}
	
	@Override
	protected void onPause() {
		// Saving here covers leaving through title_back as well, because finish leads to onPause.
		saveSet();
		super.onPause();
	}
}

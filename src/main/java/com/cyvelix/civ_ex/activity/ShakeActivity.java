/*
 * Shake screen. A ShakeListener reports shakes, and each accepted shake slides the top and bottom
 * images apart and back, plays a sound or vibrates per the saved settings, then opens
 * ShakeResultActivity with the saved target. The allowShake flag gates the cycle: onResume sets it
 * true, and onShake clears it at once, so shakes during the animation are ignored. onPause also
 * clears it. Settings are read from shared preferences in onCreate and again in each onResume, so
 * choices made in ShakeSetActivity apply on return.
 */
package com.cyvelix.civ_ex.activity;

import com.cyvelix.civ_ex.contant.Constants;
import com.cyvelix.civ_ex.contant.SharedPreKeys;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.cyvelix.civ_ex.R;
import com.cyvelix.civ_ex.activity_base.BaseActivity;
import com.cyvelix.civ_ex.activity_extra.ShakeListener;
import com.cyvelix.civ_ex.activity_extra.ShakeListener.OnShakeListener;

import java.util.HashMap;

public class ShakeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Indexed by the shakeTo value 0, 1 or 2; ShakeResultActivity uses it for its title.
	 */
	public static final String[] SHAKE_TO_TITLE = {"交易圈", "最新活动", "最新路演"};//摇到的界面
	private final String TAG = ShakeActivity.class.getSimpleName();
	private final String SHAKE_TITLE = "摇一摇";
	private Context mContext = this;

	private ShakeListener shakeListener;

	private SoundPool mSoundPool;
	private Vibrator myVibrator;
	/**
	 * Maps a local sound key to the ID SoundPool returned from load; key 1 is the shake sound.
	 */
	private HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();
	private boolean allowShake = true;//非常重要：动画时禁止摇动
	private View title_back;
	private TextView title_middle_text;
	private TextView title_refresh;

	private TextView shakeToTextView;//展示摇到的信息来源类型
	private Animation outTopAnimation = null;
	private Animation outBottomAnimation = null;
	private Animation inTopAnimation = null;
	private Animation inBottomAnimation = null;
	/**
	 * Each slide lasts 450 ms, so sliding out and back takes about 900 ms before the result page
	 * opens.
	 */
	private int duration = 450;
	private int shakeTo;
	private boolean soundSwitch = true;
	private boolean vibratorSwitch = false;

	/** 自定义动画监听
	 * 上下图片移出后再移回，移回结束后展示摇到的结果
	 */
	class ShakeAnimationListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the bottom animations carry this listener. The top ones start alongside them
			// with the same duration, so the bottom animation's end stands for both.
			if (animation == outBottomAnimation) {
				// 移出动画结束后接着播放移回动画
				imageView_bottom.startAnimation(inBottomAnimation);
				imageView_top.startAnimation(inTopAnimation);
			} else if (animation.equals(inBottomAnimation)) {
				// The end of the slide back is the end of the cycle, so the result page opens only
				// after the images are in place again.
				showShakeResult();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shake);

		shakeListener = new ShakeListener(this);
		myVibrator = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);

		//配置Title
		title_back = findViewById(R.id.title_back);
		title_middle_text = (TextView) findViewById(R.id.title_middle_text);
		title_refresh = (TextView) findViewById(R.id.title_refresh);
		shakeToTextView = (TextView) findViewById(R.id.showtext);

		// Registered here, but shakes are reported only after start() in onResume.
		shakeListener.setOnShakeListener(onShakeListener);
		title_back.setVisibility(View.INVISIBLE);
		title_middle_text.setText(SHAKE_TITLE);
		title_refresh.setText("设置");
		title_refresh.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.MESSAGE_FOR_SHAKE_SHOWSHAKE);
		initSound();//初始化声音资源
		initAnimation();//初始化动画
		loadSetting();
	}

	/**
	 * 初始化声音资源
	 */
	public void initSound() {
		// Allows up to 5 sounds at once on the music stream.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);// 参数2 是声音类型
		// 参数3 声音的品质 0为默认
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, mSoundPool.load(this, R.raw.shake_sound, 1));
	}

	/**
	 * 读取摇一摇相关的设置信息
	 */
	private void loadSetting() {
		SharedPreferences sp = mContext.getSharedPreferences(SharedPreKeys.SP_ID_SHAKE, Context.MODE_PRIVATE);
		// A missing value gives 0, the trading-circle page; any value other than 1 or 2 gets the
		// same label below.
		shakeTo = sp.getInt(SharedPreKeys.SP_KEY_SHAKE_SHAKETO, 0);
		soundSwitch = sp.getBoolean(SharedPreKeys.SP_KEY_SHAKE_SOUND, true);
		vibratorSwitch = sp.getBoolean(SharedPreKeys.SP_KEY_SHAKE_VIBRATOR, false);
		String shakeToText;
		switch (shakeTo) {
		case 1:
			shakeToText = "查看最新活动";
			break;
		case 2:
			shakeToText = "查看最新路演";
			break;
		default:
			shakeToText = "逛逛交易圈";
			break;
		}
		shakeToTextView.setText("　　“"+SHAKE_TITLE+"”"+shakeToText+"\n更多内容请在“设置”中选择");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset here because onShake and onPause leave it false; coming back from the result page
		// turns shaking on again.
		allowShake = true;
		shakeListener.start();
		loadSetting();
	}

	@Override
	protected void onStop() {
		super.onStop();
		shakeListener.stop();
	}

	@Override
	protected void onPause() {  
		super.onPause();  
		// Blocks shakes reported while the screen is not in front.
		allowShake = false;
		shakeListener.stop();
	}  

	private OnShakeListener onShakeListener = new OnShakeListener() {

		@Override
		public void onShake() {
			if(allowShake){
				imageView_bottom.startAnimation(outBottomAnimation);
				imageView_top.startAnimation(outTopAnimation);
				if (soundSwitch) playSound(1, 0);
				if (vibratorSwitch) myVibrator.vibrate(200);
				// Cleared after the cycle starts, and only onResume sets it true again.
				allowShake = false;
			}
		}
	};

	/**
	 * mSoundPool 播放声音
	 * 
	 * @param sound 1 代表摇一摇的声音
	 * @param number 播放次数 负数代表循环播放
	 */   
	public void playSound(int sound, int number) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 返回当前AudioManager对象的最大音量值
		float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 返回当前AudioManager对象的音量值
		float audioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Plays relative to the current music volume; for example, a volume of 9 out of a maximum
		// of 15 gives 0.6 on each channel.
		float volumeRatio = audioCurrentVolume / audioMaxVolume;
		mSoundPool.play(spMap.get(sound),
				volumeRatio, // 左声道音量
				volumeRatio, // 右声道音量
				1, // 优先级，0为最低
				number, // 循环次数，0无不循环，-1无永远循环
				1 // 回放速度 ,该值在0.5-2.0之间 1为正常速度
				);
	}

	/**
	 * TranslateAnimation init 初始化动画
	 */
	public void initAnimation() {
		ShakeAnimationListener shakeAnimationListener = new ShakeAnimationListener();
		// The slide distance is one third of the display height, so a 1920 px tall display gives
		// 640 px. The top image moves up and the bottom one down, and the in animations run from
		// those offsets back to 0.
		outTopAnimation = new TranslateAnimation(0, 0, 0, -(float) getWindowManager().getDefaultDisplay().getHeight() / 3);
		outTopAnimation.setDuration(duration);
		outBottomAnimation = new TranslateAnimation(0, 0, 0, (float) getWindowManager().getDefaultDisplay().getHeight() / 3);
		outBottomAnimation.setDuration(duration);
		inTopAnimation = new TranslateAnimation(0, 0, -(float) getWindowManager().getDefaultDisplay().getHeight() / 3, 0);
		inTopAnimation.setDuration(duration);
		inBottomAnimation = new TranslateAnimation(0, 0, (float) getWindowManager().getDefaultDisplay().getHeight() / 3, 0);
		inBottomAnimation.setDuration(duration);
		//设置监听,定义 ShakeAnimationListener
		outBottomAnimation.setAnimationListener(shakeAnimationListener);
		inBottomAnimation.setAnimationListener(shakeAnimationListener);
		// The views are looked up here, so initAnimation must run after setContentView and before
		// the first shake.
		imageView_top = findViewById(R.id.iv_top);
		imageView_bottom = findViewById(R.id.iv_bottom);
	}
	private View imageView_top = null;
	private View imageView_bottom = null;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			// Switches the static tab host in MainActivity to the home tab.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_HOME);
			break;
		case R.id.title_refresh:
			// When ShakeSetActivity closes, onResume reloads the chosen target and switches.
			startActivity(new Intent(mContext, ShakeSetActivity.class));
			break;
		case R.id.title_logout:
			intent = new Intent(this, WebContentActivity.class);
			intent.putExtra("title", "建圈子");
			intent.putExtra("url", Constants.URL_SHAKE_TRADERING_CREATETAG);
			startActivity(intent);
			break;
		}
	}

	protected void showShakeResult() {
		Intent intent = new Intent(this, ShakeResultActivity.class);
		// Passes the saved target, so the result page loads the matching URL and title.
		intent.putExtra("shakeTo", shakeTo);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Frees the sounds loaded in initSound.
		mSoundPool.release();
		super.onDestroy();
	}

}

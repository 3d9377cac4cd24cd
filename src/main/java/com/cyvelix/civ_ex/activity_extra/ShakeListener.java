/*
 * Wraps the device's default accelerometer. start registers this object at game rate and stop
 * unregisters it. Each reading that passes the time gate is compared with the previous sampled
 * reading, and a large enough change calls the OnShakeListener, which can be set or replaced at
 * any time.
 */
package com.cyvelix.civ_ex.activity_extra;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：start后监听加速度传感器，相隔至少70毫秒的两次读数间加速度的变化超过阈值时调用onShake
 * （在UI线程）。没有加速度传感器时不会触发。stop可以重复调用。
 */
public class ShakeListener implements SensorEventListener {
	/** 阈值：两次读数的加速度之差的大小（m/s²），约1.5g */
	private static final float SHAKE_THRESHOLD = 15f;
	/** 两次检测的最小时间间隔（毫秒） */
	private static final int UPDATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;

	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without an accelerometer.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/**
	 * 开始检测
	 */
	public void start() {
		// Game rate delivers readings faster than the 70 ms gate, so onSensorChanged drops most
		// events early.
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * 停止检测
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Wall-clock time. lastUpdateTime starts at 0, so the first event always passes the gate.
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// The first sampled reading is compared with 0,0,0, and gravity alone (about 9.8) stays
		// below 15, so a device at rest does not fire. Example: previous (0, 0, 9.8) and new (12,
		// 9, 9.8) give sqrt(144+81+0) = 15, which fires; new (12, 0, 9.8) gives 12 and does not.
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		// Updated only for events that pass the gate, so each delta spans at least 70 ms.
		lastX = x;
		lastY = y;
		lastZ = z;

		double delta = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
		if (delta >= SHAKE_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇动时的回调
	 */
	public interface OnShakeListener {
		public void onShake();
	}
}

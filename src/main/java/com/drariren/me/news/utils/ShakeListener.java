/*
 * Registers itself for accelerometer readings at game rate as soon as it is constructed. For each
 * reading it computes the total acceleration in multiples of gravity and calls the listener when
 * that exceeds the threshold. Events come through a main-looper Handler, so onShake runs on the UI
 * thread. start and stop check the listening flag, so repeated calls do nothing.
 */
package com.drariren.me.news.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the accelerometer and calls {@link OnShakeListener#onShake()} on the main thread when the
 * phone is shaken. Listens from construction until stop(); start() again resumes.
 */
public class ShakeListener implements SensorEventListener {

	/** Acceleration, in multiples of gravity, above which a reading counts as a shake. */
	private static final float SHAKE_THRESHOLD = 2.5f;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean listening = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Listening starts right away, before any OnShakeListener is set; readings that arrive
		// before then are ignored.
		start();
	}

	public void start() {
		if (!listening && sensorManager != null) {
			// events are delivered through the main-thread handler
			listening = sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME, handler);
		}
	}

	public void stop() {
		if (listening) {
			sensorManager.unregisterListener(this);
			listening = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest the result is about 1 g. For example, readings (20, 15, 9.81) give sqrt(400 +
		// 225 + 96.2) ≈ 26.9 m/s², and 26.9 / 9.81 ≈ 2.74 g, which is above 2.5.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// There is no debounce: every reading over the threshold calls onShake, so one shake can
		// fire it several times in a row.
		if (g > SHAKE_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}

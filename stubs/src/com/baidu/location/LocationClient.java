// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: a plain stand-in, no positioning.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * After start() the listeners get, on the main thread, the location set by
 * {@link #setSimulatedLocation(String, String)}, or a BDLocation of type TypeServerError (no
 * province/city) when none is set; again every scan span (if at least 1000 ms) until stop().
 */
public class LocationClient {

	private static volatile String simulatedProvince;
	private static volatile String simulatedCity;

	/** Sets where every later report says the device is; null for both means "no location". */
	public static void setSimulatedLocation(String province, String city) {
		simulatedProvince = province;
		simulatedCity = city;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location;
			if (simulatedProvince == null && simulatedCity == null) {
				location = new BDLocation(BDLocation.TypeServerError, null, null);
			} else if (option.isNeedAddress) {
				location = new BDLocation(BDLocation.TypeNetWorkLocation, simulatedProvince, simulatedCity);
			} else {
				location = new BDLocation(BDLocation.TypeNetWorkLocation, null, null);
			}
			// a copy: listeners may unregister themselves while being told
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}

// Stand-in for the AVOSCloud SDK's com.avos.avoscloud.AVInstallation: a plain stand-in, no server.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

/** This device's installation: an id generated once and kept in preferences, plus the fields put. */
public class AVInstallation {

	private static AVInstallation current;

	private final String installationId;
	private final HashMap<String, Object> fields = new HashMap<String, Object>();

	private AVInstallation(String installationId) {
		this.installationId = installationId;
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		if (current == null) {
			current = new AVInstallation(loadInstallationId());
		}
		return current;
	}

	private static String loadInstallationId() {
		Context context = AVOSCloud.applicationContext;
		if (context == null) {
			return UUID.randomUUID().toString();
		}
		SharedPreferences prefs = context.getSharedPreferences("avoscloud_installation", Context.MODE_PRIVATE);
		String id = prefs.getString("installationId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("installationId", id).apply();
		}
		return id;
	}

	public String getInstallationId() {
		return installationId;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public void saveInBackground() {
		// no server to save to; the fields stay on this object
	}
}

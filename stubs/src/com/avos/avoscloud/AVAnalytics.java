// Stand-in for the AVOSCloud SDK's com.avos.avoscloud.AVAnalytics: a plain stand-in, records nothing.
package com.avos.avoscloud;

import android.content.Context;

/** Analytics calls are accepted and dropped: there is no analytics service here. */
public class AVAnalytics {

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onFragmentStart(String pageName) {
	}

	public static void onFragmentEnd(String pageName) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onEvent(Context context, String event, String label) {
	}

	public static void enableCrashReport(Context context, boolean enable) {
	}

	public static void setSessionContinueMillis(long millis) {
	}
}

// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.utils;

import android.util.Log;

/** Logging switched by IS_DEBUG (everything) and DEBUG_LOG (debug messages). */
public final class KJLoger {

	private static final String TAG = "KJLoger";

	public static boolean IS_DEBUG = true;
	public static boolean DEBUG_LOG = true;
	private static boolean showActivityState = true;

	private KJLoger() {
	}

	/** Switches the lifecycle log of KJActivity. */
	public static void openActivityState(boolean open) {
		showActivityState = open;
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		if (IS_DEBUG && DEBUG_LOG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void log(String tag, String msg) {
		if (IS_DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void exception(Exception e) {
		if (IS_DEBUG) {
			Log.e(TAG, String.valueOf(e), e);
		}
	}

	/** Lifecycle log line of an activity, written when openActivityState(true). */
	public static void state(String className, String state) {
		if (IS_DEBUG && showActivityState) {
			Log.d("activity_state", className + " " + state);
		}
	}
}

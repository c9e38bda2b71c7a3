// Stand-in for MobTools' com.mob.tools.utils.UIHandler (used with ShareSDK): a plain stand-in.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	/** Delivers msg to callback.handleMessage on the main thread. */
	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}

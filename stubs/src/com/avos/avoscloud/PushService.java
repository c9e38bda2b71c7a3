// Stand-in for the AVOSCloud SDK's com.avos.avoscloud.PushService: a plain stand-in, no push server.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/**
 * There is no push server here, so nothing ever arrives; the app's push receiver only gets what a
 * run broadcasts itself (action "com.drariren.recever.push", extra "com.avos.avoscloud.Data").
 */
public class PushService {

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
	}
}

// Stand-in for the AVOSCloud (LeanCloud) SDK's com.avos.avoscloud.AVOSCloud: a plain stand-in, no server.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	/** The application context given to initialize. */
	public static Context applicationContext;

	public static void initialize(Context context, String appId, String appKey) {
		applicationContext = context.getApplicationContext();
	}
}

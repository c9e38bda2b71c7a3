// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: a plain stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** Hands a result WeChat started the app with to handler.onResp; false if the intent has none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: a plain stand-in, no WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	static volatile int simulatedErrCode = BaseResp.ErrCode.ERR_OK;

	/** Sets the errCode every later sendReq answers with (default BaseResp.ErrCode.ERR_OK). */
	public static void setSimulatedErrCode(int errCode) {
		simulatedErrCode = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}
}

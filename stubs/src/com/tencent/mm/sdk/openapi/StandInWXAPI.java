// Stand-in for the WeChat SDK's IWXAPI implementation: a plain stand-in that plays the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * sendReq answers at once, as WeChat would after the user acts: it starts the app's
 * wxapi.WXEntryActivity with the simulated errCode, which handleIntent turns into onResp.
 */
class StandInWXAPI implements IWXAPI {

	private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.standin.errCode";

	private final Context context;

	StandInWXAPI(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		// no WeChat app to register with
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// the stand-in plays the WeChat app
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.simulatedErrCode);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		// answered once, even if handleIntent is called again for the same intent
		intent.removeExtra(EXTRA_ERR_CODE);
		handler.onResp(resp);
		return true;
	}
}

// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity: a plain stand-in.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Base of the app's wxapi.WXEntryActivity: the activity the (stand-in) WeChat starts with a result.
 * On create it hands that result to the activity's IWXAPIEventHandler.onResp.
 */
public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this instanceof IWXAPIEventHandler) {
			WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), (IWXAPIEventHandler) this);
		}
	}

	/** A request from WeChat to open the app; the stand-in WeChat sends none. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** A request from WeChat to show a message; the stand-in WeChat sends none. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}

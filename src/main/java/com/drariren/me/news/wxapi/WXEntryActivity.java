/*
 * Turns a WeChat share response into a result code of 1, 2 or 3, hands it to the callback held by
 * ShareUtiles, then closes itself.
 */
package com.drariren.me.news.wxapi;

import com.drariren.me.news.utils.ShareUtiles;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信回调页：把分享结果交给ShareUtiles
 */
public class WXEntryActivity extends WXEntryActivityC {

	/**
	 * 1 成功，2 失败，3 取消
	 */
	public interface shareCallback {
		void shareSuccess(int result);
	}

	@Override
	protected void wxResp(BaseResp baseResp) {
		int result;
		// Every error code other than success or user cancel counts as a failure, 2.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = 1;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = 3;
			break;
		default:
			result = 2;
			break;
		}
		// The callback is used without a null check, so ShareUtiles must have set it before the
		// response arrives.
		ShareUtiles.getInstance().callback.shareSuccess(result);
		finish();
	}
}

/*
 * Receives WeChat requests and share results through the ShareSDK handler activity, showing a
 * toast for each. A WeChat request for a message launches this app's own launch intent. A request
 * to show a message toasts its extension info. Every share response shows a generic toast, then a
 * result-specific one, then goes to the overridable wxResp hook.
 */
package com.drariren.me.news.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * ClassName: WXEntryActivityC
 * Description: 微信分享结果接收的一个类
 */
public class WXEntryActivityC extends WechatHandlerActivity implements IWXAPIEventHandler {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        //收到微信请求时启动本应用
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extension media carries extInfo; a null message or any other media type shows
        // nothing.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Toast.makeText(this, "分享了.....", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Toast.makeText(this, "分享.....", Toast.LENGTH_SHORT).show();

        // Codes other than cancel, auth denied and success fall to default and add no second
        // toast.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL: //如果是ERR_USER_CANCEL“取消”
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: //ERR_AUTH_DENIED“分享失败”
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK: //ERR_OK“分享成功”
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Reached for every response whatever its code, after the toasts.
        wxResp(baseResp);
    }


    /**
     * Empty hook; subclasses override it to act on the raw response.
     */
    protected void wxResp(BaseResp baseResp) {

    }
}

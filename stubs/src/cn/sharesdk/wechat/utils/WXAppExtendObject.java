// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject: a plain stand-in.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}

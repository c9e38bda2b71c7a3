// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage: a plain stand-in.
package cn.sharesdk.wechat.utils;

/** A message WeChat hands to the app; the stand-in never produces one. */
public class WXMediaMessage {

	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}

/*
 * Shares to WeChat through the Tencent SDK, sending either a web page with a thumbnail or a local
 * image, to the timeline or to a chat. One shared instance comes from getInstance, and the app id
 * lives in the static wxID, which persists between calls. startShare registers the app, checks
 * that WeChat is installed, builds the message and shrinks the thumbnail with bmpToByteArray. For
 * a remote image the request is sent later, inside the image-load callback, so startShare returns
 * before anything is sent. A null bitmap is reported through the ShareUtiles callback as
 * shareSuccess(3).
 */
package com.drariren.me.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.drariren.me.news.entity.ShareEntity;

import java.io.ByteArrayOutputStream;

import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.bitmap.BitmapHelper;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 微信分享
 */
public class WXShare {

	/**
	 * A throwaway view used only as the load target for remote thumbnails; a new one is made for
	 * each share.
	 */
	private ImageView imageView;
	private IWXAPI api;
	/**
	 * Static, so an id set by one share stays in place for later shares whose entity carries none.
	 */
	public static String wxID;
	private static WXShare wxShare;

	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static WXShare getInstance() {
		if (wxShare == null) {
			wxShare = new WXShare();
		}
		return wxShare;
	}

	/**
	 * Thumbnails are scaled to 150 by 150 pixels before encoding.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * 分享
	 * 
	 * @param from
	 *            1:分享到朋友圈 其他:分享给好友
	 */
	public void startShare(final Context context, ShareEntity shareEntity,
			final int from) {
		try {
			// A null or empty id in the entity keeps the previous wxID.
			if (shareEntity.wxID != null && !"".equals(shareEntity.wxID)) {
				wxID = shareEntity.wxID;
			}
			api = WXAPIFactory.createWXAPI(context, wxID, true);
			api.registerApp(wxID);
			if (api.isWXAppInstalled()) {
				imageView = new ImageView(context);
				// Any imageurl containing "http" is treated as remote and shared as a web page.
				// Anything else is read as a file path, and the image itself is shared.
				if (shareEntity.imageurl.contains("http")) {// 图片网络地址
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareEntity.url;
					final WXMediaMessage msg = new WXMediaMessage(
							webpage);
					msg.title = shareEntity.title;
					msg.description = shareEntity.msg;
					KJBitmapUtile.getInstance().getKjBitmap()
							.display(imageView, shareEntity.imageurl,
									new BitmapCallBack() {
										public void onSuccess(Bitmap bitmap) {
											super.onSuccess(bitmap);
											if (bitmap != null) {
												Bitmap thumbBmp = BitmapHelper
														.scaleWithWH(bitmap,
																THUMB_SIZE,
																THUMB_SIZE);
												byte[] bmp = bmpToByteArray(
														thumbBmp, 100, false);
												// Integer division floors the size, so 33,000 bytes
												// gives 32 and is kept, while 33,792 bytes gives 33
												// and triggers a second encode at quality 90, which
												// also recycles thumbBmp.
												if ((bmp.length) / (1024) > 32) {// 微信要求分享时缩略图要小于32k
													KJLoger.debug("图片太大了");

													bmp = bmpToByteArray(
															thumbBmp, 90, true);
												}
												msg.thumbData = bmp;
												SendMessageToWX.Req req = new SendMessageToWX.Req();
												req.transaction = buildTransaction("webpage");
												req.message = msg;
												req.scene = from == 1 ? SendMessageToWX.Req.WXSceneTimeline
														: SendMessageToWX.Req.WXSceneSession;
												api.sendReq(req);
												// Clears the helper view's bitmap once the request
												// has been handed to the API.
												imageView.setImageBitmap(null);
											} else {
												ShareUtiles.getInstance().callback
														.shareSuccess(3);
											}
										}
									});
				} else {// 图片本地地址
					Bitmap bitmap = BitmapCreate.bitmapFromFile(
							shareEntity.imageurl, 0, 0);
					// A null bitmap skips sending and reports code 3 through the ShareUtiles
					// callback, the same as the remote path.
					if (bitmap != null) {
						WXImageObject imageObj = new WXImageObject(
								bitmap);
						Bitmap thumbBmp = BitmapHelper.scaleWithWH(
								bitmap, THUMB_SIZE, THUMB_SIZE);
						byte[] bmp = bmpToByteArray(thumbBmp, 100, false);
						if ((bmp.length) / (1024) > 32) {// 微信要求分享时缩略图要小于32k
							KJLoger.debug("图片太大了");
							bmp = bmpToByteArray(thumbBmp, 90, true);
						}
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imageObj;
						msg.thumbData = bmp;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						// A from value of 1 posts to the timeline; any other value sends to a chat
						// session.
						req.scene = from == 1 ? SendMessageToWX.Req.WXSceneTimeline
								: SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					} else {
						ShareUtiles.getInstance().callback.shareSuccess(3);
					}
				}

			} else {
				Toast.makeText(context, "目前您的微信版本过低或未安装微信!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Exceptions, such as the one from a null imageurl, are printed and nothing is sent.
			e.printStackTrace();
		}
	}

	private String buildTransaction(final String type) {
		// Appends the current millisecond clock value to the type, for example "img" followed by
		// that number, so requests made in different milliseconds get different transaction
		// strings. A null type yields just the number.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final int quality, boolean isRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The JPEG quality runs from 0 to 100.
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		// Recycling happens after compression, so the bytes are already in output, but the caller
		// must not draw bmp afterward.
		if (isRecycle) {
			bmp.recycle();
		}

		// The byte array is copied out before close, so result stays valid even if close fails.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

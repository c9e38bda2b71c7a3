// Stand-in for ShareSDK's one-key share UI (cn.onekeyshare.OnekeyShare): a plain stand-in, no UI shown.
package cn.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/** show() shares straight to the chosen platform, which reports the outcome to the callback. */
public class OnekeyShare {

	private String platform;
	private PlatformActionListener callback;
	private final Platform.ShareParams params = new Platform.ShareParams();

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void disableSSOWhenAuthorize() {
		// no client app to sign in through here
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setSilent(boolean silent) {
		// there is no edit page to show or skip
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * ShareSDK's OnekeyShare opens its share panel here, but this shares at once to the platform
	 * given to setPlatform, which is null if none was set.
	 */
	public void show(Context context) {
		Platform p = ShareSDK.getPlatform(context, platform);
		p.setPlatformActionListener(callback);
		p.share(params);
	}
}

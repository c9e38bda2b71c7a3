// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (WeChat login): a plain stand-in.
package cn.sharesdk.wechat.friends;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

import cn.sharesdk.framework.Platform;

/**
 * authorize() gives back the WeChat user of the account set by {@link #setSimulatedAccount(String)}:
 * "openid", "unionid", "nickname", "headimgurl" and "sex" in the result map (also in getDb()), all
 * computed from that account. With no account set, authorize reports onError.
 */
public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	private static volatile String simulatedAccount;

	public static void setSimulatedAccount(String account) {
		simulatedAccount = account;
	}

	public Wechat() {
		super(NAME);
	}

	@Override
	protected String fillUser(HashMap<String, Object> res) {
		String account = simulatedAccount;
		if (account == null || account.length() == 0) {
			return "Wechat: no account set";
		}
		String openid = "o" + hash("openid:" + account);
		String icon = "http://wx.example/headimg/" + openid + ".png";
		res.put("openid", openid);
		res.put("unionid", "u" + hash("unionid:" + account));
		res.put("nickname", account);
		res.put("headimgurl", icon);
		res.put("sex", 0);
		getDb().setUser(openid, account, icon);
		return null;
	}

	private static String hash(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}
}

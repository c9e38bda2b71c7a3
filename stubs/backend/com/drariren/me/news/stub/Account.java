// Stand-in for the app's backend: one user account and its profile.
package com.drariren.me.news.stub;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Account {
	public final int uid;
	public final long created = System.currentTimeMillis();
	public String phone;
	public String password;
	public String userName;
	/** current login token; "" when logged out */
	public String token = "";
	public String headIMG = "";
	public String wxNum = "";
	/** the WeChat user (openid) bound at sign-up by WeChat; "" if none */
	public String openid = "";
	/** the code others enter as share_code when they register */
	public final String shareCode;
	public int invitedBy;

	/** 0 unknown, 1 male, 2 female */
	public int sex;
	public String birthday = "";
	public String province = "";
	public String city = "";
	/** enum ids (comm/enumlist); hobby is "id,id,...," */
	public String industry = "";
	public String income = "";
	public String education = "";
	public String hobby = "";

	/** -3 not submitted, -2 pending, -1 rejected, 1 verified */
	public int identityAuth = -3;
	public String reason = "";
	/** the ID number and the two ID photo URLs of the last identity submission */
	public String identityNum = "";
	public String identityPic1 = "";
	public String identityPic2 = "";
	/** -1 phone not verified, 1 verified */
	public int voiceAuth = -1;

	/** the user's news channels (sort ids); null = the default channels */
	public List<Integer> channels;
	/** things done once, e.g. "info" (profile completed), "notice:3" (notice read) */
	public final Set<String> flags = new HashSet<>();

	Account(int uid, String phone, String password, String userName) {
		this.uid = uid;
		this.phone = phone;
		this.password = password;
		this.userName = userName;
		this.shareCode = String.valueOf(uid);
	}

	/** the profile fields the profile wizard asks for */
	public int profileFilled() {
		int n = 0;
		for (String s : new String[] {sex > 0 ? "x" : "", birthday, province, industry, income, education, hobby}) {
			if (!s.isEmpty()) {
				n++;
			}
		}
		return n;
	}

	public static final int PROFILE_FIELDS = 7;
}

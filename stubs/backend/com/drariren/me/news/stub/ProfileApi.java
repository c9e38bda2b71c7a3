// Stand-in for the app's backend: profile, identity check, avatar and level.
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class ProfileApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("comm/enumlist", this::enumList);
		routes.put("user/indentity", this::identity);
		routes.put("user/levelinfo", this::levelInfo);
	}

	/** comm/enumlist {} → data {industry[], income[], education[], interest[]} of {id, name}; no login needed. */
	JSONObject enumList(Call c) {
		return Call.ok("获取成功", c.store.data.optJSONObject("enumlist"));
	}

	/**
	 * user/indentity {uid, token} → data {identityAuth, reason, phone1, phone2} (the support lines);
	 * with edit "1" and {identity_num, identity_pic1, identity_pic2} it submits the check: the number
	 * must be a valid ID number and both photos this user's uploads (upload.php, server "identity").
	 * The submission waits for review (identityAuth -2).
	 */
	JSONObject identity(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		if ("1".equals(c.str("edit"))) {
			if (a.identityAuth == 1) {
				throw new Reply(-2, "您已通过身份认证");
			}
			if (a.identityAuth == -2) {
				throw new Reply(-2, "认证资料审核中，请耐心等待");
			}
			String num = c.str("identity_num").toUpperCase();
			if (!validId(num)) {
				throw new Reply(-1, "身份证号码不正确");
			}
			String pic1 = c.str("identity_pic1");
			String pic2 = c.str("identity_pic2");
			if (!ownUpload(c.store, a, pic1) || !ownUpload(c.store, a, pic2) || pic1.equals(pic2)) {
				throw new Reply(-1, "请上传身份证正反面照片");
			}
			a.identityNum = num;
			a.identityPic1 = pic1;
			a.identityPic2 = pic2;
			a.identityAuth = -2;
			a.reason = "";
			return Call.ok("提交成功，请等待审核", null);
		}
		JSONObject support = c.store.data.optJSONObject("support");
		JSONObject d = new JSONObject();
		d.put("identityAuth", a.identityAuth);
		d.put("reason", a.reason);
		d.put("phone1", support == null ? "" : support.optString("phone1"));
		d.put("phone2", support == null ? "" : support.optString("phone2"));
		return Call.ok("获取成功", d);
	}

	/** 18 characters: 17 digits and the ISO 7064 MOD 11-2 check character (0-9 or X). */
	static boolean validId(String num) {
		if (!num.matches("\\d{17}[\\dX]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (num.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == num.charAt(17);
	}

	private static boolean ownUpload(Store s, Account a, String url) {
		String prefix = s.base + "files/identity/" + a.uid + "-";
		return url.startsWith(prefix) && s.files.containsKey(url.substring(s.base.length()));
	}

	/**
	 * user/levelinfo {uid, token} → data.user_info {user_name, level, level_name, headimg,
	 * next_level_point, point (text), is_done (1 = profile complete)} and data.level_info (the levels).
	 */
	JSONObject levelInfo(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		int point = s.points(a);
		JSONObject level = s.level(point);
		JSONObject next = s.nextLevel(point);
		JSONObject user = new JSONObject();
		user.put("user_name", a.userName);
		user.put("level", level.optInt("level"));
		user.put("level_name", level.optString("name"));
		user.put("headimg", a.headIMG.isEmpty() ? s.config().optString("default_head") : a.headIMG);
		user.put("next_level_point", next == null ? Math.max(point, 1) : next.optInt("point"));
		user.put("point", String.valueOf(point));
		user.put("is_done", a.profileFilled() == Account.PROFILE_FIELDS ? 1 : 0);
		JSONArray levels = s.list("levels");
		JSONArray info = new JSONArray();
		for (int i = 0; i < levels.length(); i++) {
			JSONObject l = levels.getJSONObject(i);
			info.put(new JSONObject().put("name", l.optString("name")).put("condition", l.optString("condition"))
					.put("do", l.optString("do")).put("point", l.optString("point")).put("remark", l.optString("remark"))
					.put("highest", l.optString("highest")));
		}
		return Call.ok("获取成功", new JSONObject().put("user_info", user).put("level_info", info));
	}
}

// Stand-in for the app's backend: app-level endpoints (splash ad, version check).
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;

class AppApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("main/ScreenAds", this::screenAds);
		routes.put("version", this::version);
		routes.put("user/feedback", this::feedback);
		routes.put("user/businessjoin", this::businessJoin);
	}

	/** user/feedback {content[, uid, token]} → kept in data "feedback" as {uid, content, time} (uid 0 if not logged in). */
	JSONObject feedback(Call c) throws JSONException, Reply {
		String content = c.str("content");
		if (content.isEmpty()) {
			throw new Reply(-1, "请输入反馈内容");
		}
		keep(c, "feedback", new JSONObject().put("content", content));
		return Call.ok("提交成功", null);
	}

	/** user/businessjoin {name, phone, qq, cooperation[, uid, token]} → kept in data "businessjoin". */
	JSONObject businessJoin(Call c) throws JSONException, Reply {
		if (c.str("name").isEmpty() || c.str("phone").isEmpty() || c.str("cooperation").isEmpty()) {
			throw new Reply(-1, "请填写商家名称、联系电话和合作内容");
		}
		keep(c, "businessjoin", new JSONObject().put("name", c.str("name")).put("phone", c.str("phone"))
				.put("qq", c.str("qq")).put("cooperation", c.str("cooperation")));
		return Call.ok("提交成功", null);
	}

	/** adds the item, with the sender's uid and the time, to the data array key */
	private static void keep(Call c, String key, JSONObject item) throws JSONException {
		Account a = c.user();
		JSONArray list = c.store.data.optJSONArray(key);
		if (list == null) {
			list = new JSONArray();
			c.store.data.put(key, list);
		}
		list.put(item.put("uid", a == null ? 0 : a.uid).put("time", System.currentTimeMillis()));
	}

	/** main/ScreenAds {} → data.android {img, show_time, title, url}: the ad running today, img "" if none. */
	JSONObject screenAds(Call c) throws JSONException {
		String today = LocalDate.now().toString();
		JSONObject ad = new JSONObject().put("img", "").put("show_time", 0).put("title", "").put("url", "");
		JSONArray ads = c.store.list("splash");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject a = ads.getJSONObject(i);
			if (a.optString("begin").compareTo(today) <= 0 && a.optString("end").compareTo(today) >= 0
					&& !a.optString("img").isEmpty()) {
				ad.put("img", a.optString("img")).put("show_time", a.optInt("show_time", 3))
						.put("title", a.optString("title")).put("url", a.optString("url"));
				break;
			}
		}
		return Call.ok("获取成功", new JSONObject().put("android", ad));
	}

	/**
	 * version {system, version} → data {version, size, tips, updatemsg, is_force, isopen, downurl};
	 * downurl is "" unless the published version is newer than the caller's.
	 */
	JSONObject version(Call c) throws JSONException, Reply {
		JSONObject v = c.store.data.getJSONObject("version").optJSONObject(c.str("system"));
		if (v == null) {
			throw new Reply(-1, "不支持的系统");
		}
		boolean newer = compare(v.getString("version"), c.str("version")) > 0;
		JSONObject d = new JSONObject();
		d.put("version", v.getString("version"));
		d.put("size", v.optString("size"));
		d.put("updatemsg", v.optString("updatemsg"));
		d.put("is_force", newer ? v.optInt("is_force", 0) : 0);
		d.put("isopen", v.optInt("isopen", 1));
		d.put("tips", newer ? v.optString("tips") : "已是最新版本");
		d.put("downurl", newer ? v.optString("downurl") : "");
		return Call.ok(newer ? "发现新版本" : "已是最新版本", d);
	}

	/** compares dotted version numbers ("1.10" > "1.9") */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

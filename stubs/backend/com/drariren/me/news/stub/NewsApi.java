// Stand-in for the app's backend: news (channels, per-channel article lists, banners).
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class NewsApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("hotspot/index", this::index);
	}

	/**
	 * hotspot/index {uid, token, page, pagesize, sortid, site_id}: one reply serves both the news tab
	 * (packet_num, sortlist = the user's channels, cur_site = the site of the user's province) and a
	 * channel page (slidelist on page 1, newslist filtered by sortid / site_id, newest first).
	 * Works logged out too (default channels, no site).
	 */
	JSONObject index(Call c) throws JSONException {
		Store s = c.store;
		Account a = c.user();
		int page = Math.max(1, c.num("page", 1));
		int size = Math.min(50, Math.max(1, c.num("pagesize", 10)));
		int sortId = c.num("sortid", 0);
		int siteId = c.num("site_id", 0);

		List<JSONObject> matches = new ArrayList<>();
		JSONArray articles = s.list("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject n = articles.getJSONObject(i);
			if ((sortId == 0 || n.optInt("sort_id") == sortId) && (siteId == 0 || n.optInt("site_id") == siteId)) {
				matches.add(n);
			}
		}
		Collections.sort(matches, (x, y) -> y.optString("begin_time").compareTo(x.optString("begin_time")));
		JSONArray newslist = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(matches.size(), page * size); i++) {
			JSONObject n = matches.get(i);
			newslist.put(new JSONObject()
					.put("news_id", n.getInt("news_id"))
					.put("news_title", n.optString("news_title"))
					.put("news_source", n.optString("news_source"))
					.put("begin_time", n.optString("begin_time"))
					.put("day", day(n.optString("begin_time")))
					.put("count_view", n.optInt("count_view"))
					.put("initial_view", n.optString("initial_view", "0"))
					.put("thumb", n.has("thumb") ? n.getJSONArray("thumb") : new JSONArray()));
		}

		JSONArray slidelist = new JSONArray();
		JSONArray slides = s.list("slides");
		for (int i = 0; page == 1 && i < slides.length(); i++) {
			JSONObject sl = slides.getJSONObject(i);
			if (sl.optInt("sort_id") == sortId && sl.optInt("site_id") == siteId) {
				slidelist.put(new JSONObject().put("img", sl.optString("img")).put("url", sl.optString("url"))
						.put("urlType", sl.optString("urlType", "1")).put("title", sl.optString("title"))
						.put("description", sl.optString("description")));
			}
		}

		JSONArray sortlist = new JSONArray();
		for (int id : channels(s, a)) {
			JSONObject ch = s.find("channels", "sort_id", String.valueOf(id));
			if (ch != null) {
				sortlist.put(new JSONObject().put("sort_id", id).put("sort_name", ch.optString("sort_name")));
			}
		}
		JSONObject site = a == null || a.province.isEmpty() ? null : s.find("sites", "province", a.province);
		JSONObject curSite = new JSONObject().put("site_id", site == null ? 0 : site.optInt("site_id"))
				.put("site_name", site == null ? "" : site.optString("site_name"));

		JSONObject d = new JSONObject();
		d.put("packet_num", a == null ? "0" : String.valueOf(unopenedPackets(s, a)));
		d.put("sortlist", sortlist);
		d.put("cur_site", curSite);
		d.put("interface", s.config().getJSONObject("interface"));
		d.put("slidelist", slidelist);
		d.put("newslist", newslist);
		d.put("total", matches.size());
		return Call.ok(newslist.length() == 0 ? "没有更多了" : "获取成功", d);
	}

	/** The user's channel ids, or the default channels of the data file. */
	static List<Integer> channels(Store s, Account a) {
		if (a != null && a.channels != null) {
			return a.channels;
		}
		List<Integer> ids = new ArrayList<>();
		JSONArray def = s.list("default_channels");
		for (int i = 0; i < def.length(); i++) {
			ids.add(def.optInt(i));
		}
		return ids;
	}

	/** red packets of the data file the user has not opened yet (flag "packet:<id>") */
	static int unopenedPackets(Store s, Account a) {
		int n = 0;
		JSONArray packets = s.list("packets");
		for (int i = 0; i < packets.length(); i++) {
			if (!a.flags.contains("packet:" + packets.optJSONObject(i).optString("id"))) {
				n++;
			}
		}
		return n;
	}

	/** "yyyy-MM-dd HH:mm" → "MM-dd" as the list shows it */
	static String day(String beginTime) {
		return beginTime.length() >= 10 ? beginTime.substring(5, 10) : beginTime;
	}
}

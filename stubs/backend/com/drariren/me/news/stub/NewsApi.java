// Stand-in for the app's backend: news (channels, per-channel article lists, banners, article page,
// my channels, red packets) and the share report ads/sharesuccess of every screen.
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class NewsApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("hotspot/index", this::index);
		routes.put("hotspot/detail", this::detail);
		routes.put("hotspot/hatelike", this::hateLike);
		routes.put("hotspot/canshare", this::canShare);
		routes.put("hotspot/readpoint", this::readPoint);
		routes.put("hotspot/mychannel", this::myChannel);
		routes.put("hotspot/packetlist", this::packetList);
		routes.put("hotspot/openpacket", this::openPacket);
		routes.put("ads/sharesuccess", this::shareSuccess);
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

	/** the data file's "news" settings (reading time, share rewards, advert) */
	static JSONObject settings(Store s) {
		JSONObject o = s.data.optJSONObject("news");
		return o == null ? new JSONObject() : o;
	}

	/** when each user last opened each article, per running store: "uid:news_id" → millis */
	private static final Map<Store, Map<String, Long>> opened = Collections
			.synchronizedMap(new WeakHashMap<Store, Map<String, Long>>());

	private static Map<String, Long> opened(Store s) {
		Map<String, Long> m = opened.get(s);
		if (m == null) {
			m = new HashMap<>();
			opened.put(s, m);
		}
		return m;
	}

	/** The article the request's news_id names. */
	static JSONObject article(Call c) throws Reply {
		JSONObject n = c.store.find("articles", "news_id", c.str("news_id"));
		if (n == null) {
			throw new Reply(-1, "新闻不存在");
		}
		return n;
	}

	/** seconds of reading that earn the read points */
	static int validTimes(Store s, JSONObject n) {
		return n.optInt("valid_times", settings(s).optInt("valid_times", 10));
	}

	static String text(String html) {
		return html.replaceAll("<[^>]*>", "").trim();
	}

	/**
	 * The page of an article's share_url ("news/<id>.html") as {title, body}, or null; served by
	 * Uploads.get.
	 */
	static JSONObject page(Store s, String path) {
		JSONObject n = path.matches("news/\\d+\\.html")
				? s.find("articles", "news_id", path.substring(5, path.length() - 5)) : null;
		try {
			return n == null ? null : new JSONObject().put("title", n.optString("news_title")).put("body", n.optString("content"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * hotspot/detail {news_id, uid, token} → data {news_data, interface, advert, recommend_ads,
	 * similarnews}. Counts a view; for a logged-in user it starts the reading time of hotspot/readpoint.
	 */
	JSONObject detail(Call c) throws Reply, JSONException {
		Store s = c.store;
		JSONObject n = article(c);
		Account a = c.user();
		JSONObject cfg = settings(s);
		int id = n.getInt("news_id");
		n.put("count_view", n.optInt("count_view") + 1);
		if (a != null) {
			opened(s).put(a.uid + ":" + id, System.currentTimeMillis());
		}
		JSONArray thumbs = n.optJSONArray("thumb");
		String desc = text(n.optString("content"));
		JSONObject news = new JSONObject()
				.put("news_title", n.optString("news_title"))
				.put("news_desc", desc.length() > 40 ? desc.substring(0, 40) : desc)
				.put("day", day(n.optString("begin_time")))
				.put("news_source", n.optString("news_source"))
				.put("news_content", n.optString("content"))
				.put("count_like", n.optInt("count_like"))
				.put("count_hate", n.optInt("count_hate"))
				.putOpt("jump_url", n.opt("jump_url")) // only for an article that has one
				.put("thumb", thumbs != null && thumbs.length() > 0 ? thumbs.optString(0) : cfg.optString("share_thumb"))
				.put("share_url", s.base + "news/" + id + ".html")
				.put("valid_times", validTimes(s, n));

		// a share task the user has not taken yet
		JSONObject recommend = new JSONObject().put("first_task_status", "0");
		JSONArray tasks = s.list("tasks");
		for (int i = 0; a != null && i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i);
			int type = t.optInt("ads_type");
			if (t.optInt("is_on") == 1 && (type == 1 || type == 3 || type == 11)
					&& !a.flags.contains("task:" + t.optString("ads_id"))) {
				recommend.put("first_task_status", "1").put("task", new JSONObject().put("adsType", type)
						.put("adsID", t.optString("ads_id")).put("adsPrice", t.optString("ads_price"))
						.put("adsName", t.optString("ads_name")).put("adsPic", t.optString("ads_pic")));
				break;
			}
		}

		// the newest other articles of the same channel
		List<JSONObject> same = new ArrayList<>();
		JSONArray articles = s.list("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject o = articles.getJSONObject(i);
			if (o.optInt("sort_id") == n.optInt("sort_id") && o.optInt("news_id") != id) {
				same.add(o);
			}
		}
		Collections.sort(same, (x, y) -> y.optString("begin_time").compareTo(x.optString("begin_time")));
		JSONArray similar = new JSONArray();
		for (JSONObject o : same.subList(0, Math.min(4, same.size()))) {
			similar.put(new JSONObject().put("news_id", o.getInt("news_id")).put("news_title", o.optString("news_title"))
					.put("news_content", text(o.optString("content"))).put("news_source", o.optString("news_source"))
					.put("count_view", o.optInt("count_view")).put("day", day(o.optString("begin_time")))
					.put("thumb", o.has("thumb") ? o.getJSONArray("thumb") : new JSONArray()));
		}

		JSONObject d = new JSONObject();
		d.put("news_data", news);
		d.put("interface", s.config().getJSONObject("interface"));
		if (cfg.has("advert")) {
			d.put("advert", cfg.getJSONObject("advert"));
		}
		d.put("recommend_ads", recommend);
		d.put("similarnews", similar);
		return Call.ok("获取成功", d);
	}

	/** hotspot/hatelike {news_id, type: "like"|"hate"} → data {count}: the article's new count of that kind. */
	JSONObject hateLike(Call c) throws Reply, JSONException {
		JSONObject n = article(c);
		String type = c.str("type");
		if (!"like".equals(type) && !"hate".equals(type)) {
			throw new Reply(-1, "参数错误");
		}
		String key = "count_" + type;
		n.put(key, n.optInt(key) + 1);
		return Call.ok("like".equals(type) ? "点赞成功" : "已反对", new JSONObject().put("count", n.getInt(key)));
	}

	/** hotspot/canshare {uid, token, news_id}: a logged-in user may share an existing article. */
	JSONObject canShare(Call c) throws Reply {
		c.needUser();
		article(c);
		return Call.ok("可以分享", null);
	}

	/**
	 * hotspot/readpoint {uid, token, news_id} → data {point}: the article's read_point, once per
	 * article, when hotspot/detail opened it at least valid_times seconds ago.
	 */
	JSONObject readPoint(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		JSONObject n = article(c);
		String id = n.optString("news_id");
		Long since = opened(s).get(a.uid + ":" + id);
		if (since == null || System.currentTimeMillis() - since < validTimes(s, n) * 1000L) {
			throw new Reply(-1, "阅读时间不足");
		}
		if (!a.flags.add("read:" + id)) {
			throw new Reply(-2, "本文的阅读积分已领取");
		}
		int point = n.optInt("read_point", 2);
		s.ledger.add(a.uid, Ledger.POINT, new BigDecimal(point), "read", "阅读新闻：" + n.optString("news_title"));
		return Call.ok("阅读获得" + point + "积分", new JSONObject().put("point", point));
	}

	/**
	 * hotspot/mychannel {uid, token} → data {my_sort, other_sort} ({sort_id, sort_name} each);
	 * with sort_ids ("5,9,3") it first saves them, in that order, as the user's channels (at least 6).
	 */
	JSONObject myChannel(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		String msg = "获取成功";
		if (c.has("sort_ids")) {
			List<Integer> ids = new ArrayList<>();
			for (String p : c.str("sort_ids").split(",")) {
				p = p.trim();
				if (p.isEmpty()) {
					continue;
				}
				if (!p.matches("\\d+") || s.find("channels", "sort_id", p) == null || ids.contains(Integer.valueOf(p))) {
					throw new Reply(-1, "频道不存在或重复");
				}
				ids.add(Integer.valueOf(p));
			}
			if (ids.size() < 6) {
				throw new Reply(-1, "至少选择6个频道");
			}
			a.channels = ids;
			msg = "保存成功";
		}
		List<Integer> mine = channels(s, a);
		JSONArray my = new JSONArray();
		for (int id : mine) {
			JSONObject ch = s.find("channels", "sort_id", String.valueOf(id));
			if (ch != null) {
				my.put(new JSONObject().put("sort_id", id).put("sort_name", ch.optString("sort_name")));
			}
		}
		JSONArray other = new JSONArray();
		JSONArray all = s.list("channels");
		for (int i = 0; i < all.length(); i++) {
			JSONObject ch = all.getJSONObject(i);
			if (!mine.contains(ch.optInt("sort_id"))) {
				other.put(new JSONObject().put("sort_id", ch.optInt("sort_id")).put("sort_name", ch.optString("sort_name")));
			}
		}
		return Call.ok(msg, new JSONObject().put("my_sort", my).put("other_sort", other));
	}

	/** hotspot/packetlist {uid, token} → data {total_point (points earned today), packet_list [{pid, point}] unopened}. */
	JSONObject packetList(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		JSONArray list = new JSONArray();
		JSONArray packets = s.list("packets");
		for (int i = 0; i < packets.length(); i++) {
			JSONObject p = packets.getJSONObject(i);
			if (!a.flags.contains("packet:" + p.optString("id"))) {
				list.put(new JSONObject().put("pid", p.optString("id")).put("point", p.optInt("point")));
			}
		}
		int today = s.ledger.earned(a.uid, Ledger.POINT, Ledger.startOfToday()).intValue();
		return Call.ok("获取成功", new JSONObject().put("total_point", today).put("packet_list", list));
	}

	/**
	 * hotspot/openpacket {uid, token, pid} → data {point, advert {img, url, title, app_id}, news
	 * {news_title, news_id}}: credits the packet's points once.
	 */
	JSONObject openPacket(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		JSONObject p = s.find("packets", "id", c.str("pid"));
		if (p == null) {
			throw new Reply(-1, "红包不存在");
		}
		if (!a.flags.add("packet:" + p.optString("id"))) {
			throw new Reply(-2, "红包已经领过了");
		}
		int point = p.optInt("point");
		s.ledger.add(a.uid, Ledger.POINT, new BigDecimal(point), "packet", p.optString("title"));
		JSONObject d = new JSONObject().put("point", point);
		JSONObject ad = settings(s).optJSONObject("advert");
		if (ad != null) {
			d.put("advert", new JSONObject(ad.toString()).put("app_id", s.config().getJSONObject("interface").optString("app_id")));
		}
		JSONObject n = s.find("articles", "news_id", p.optString("news_id"));
		if (n != null) {
			d.put("news", new JSONObject().put("news_title", n.optString("news_title")).put("news_id", n.getInt("news_id")));
		}
		return Call.ok("恭喜获得" + point + "积分", d);
	}

	static final String[] SHARE_CHANNELS = {"新浪微博", "QQ空间", "微信好友", "朋友圈", "QQ好友"};

	/**
	 * ads/sharesuccess {uid, token, ads_id, channel (1 Weibo, 2 QZone, 3 WeChat, 4 Moments, 5 QQ), type}:
	 * a finished share, rewarded once per thing shared (flag "share:<hot or task>:<ads_id>").
	 * type "hot": ads_id is a news id; pays news.share_point points.
	 * type "apply": a paid withdrawal, handed on to MoneyApi.shareApply.
	 * no type: ads_id is a task of "tasks" the user has taken (flag "task:<ads_id>") and that is on;
	 * pays the task's money and completes the new-user task "first_share" (float_status 1).
	 * → data {point (points paid, "0" if none), float_status ("1" first share task done, else "0"), msg, msg2}.
	 */
	JSONObject shareSuccess(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		int channel = c.num("channel", 0);
		if (channel < 1 || channel > 5) {
			throw new Reply(-1, "分享渠道错误");
		}
		String type = c.str("type");
		String id = c.str("ads_id");
		String to = "分享到" + SHARE_CHANNELS[channel - 1] + "：";
		JSONObject d = new JSONObject().put("point", "0").put("float_status", "0").put("msg", "").put("msg2", "");
		if ("hot".equals(type)) {
			JSONObject n = s.find("articles", "news_id", id);
			if (n == null) {
				throw new Reply(-1, "新闻不存在");
			}
			int point = settings(s).optInt("share_point");
			if (a.flags.add("share:hot:" + id) && point > 0) {
				s.ledger.add(a.uid, Ledger.POINT, new BigDecimal(point), "share", to + n.optString("news_title"));
				d.put("point", String.valueOf(point));
			}
		} else if ("apply".equals(type)) {
			return new MoneyApi().shareApply(c);
		} else if (type.isEmpty()) {
			JSONObject t = s.find("tasks", "ads_id", id);
			if (t == null) {
				throw new Reply(-1, "任务不存在");
			}
			if (t.optInt("is_on") != 1) {
				throw new Reply(-1, "任务已结束");
			}
			if (!a.flags.contains("task:" + id)) {
				throw new Reply(-1, "请先领取任务");
			}
			if (a.flags.add("share:task:" + id)) {
				BigDecimal money = new BigDecimal(t.optString("money", "0"));
				if (money.signum() > 0) {
					s.ledger.add(a.uid, Ledger.MONEY, money, "share", to + t.optString("ads_name"));
				}
				boolean first = !a.flags.contains("first_share");
				int point = s.complete(a, "first_share");
				d.put("point", String.valueOf(point));
				if (first) {
					d.put("float_status", "1").put("msg", "恭喜完成首次转发任务！");
				}
			}
		} else {
			throw new Reply(-1, "参数错误");
		}
		return Call.ok("分享成功", d);
	}
}

// Stand-in for the app's backend: scan-code, sign-up, likes, bounty, task earnings and new-user tasks.
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Seed keys: "registers" (sign-up tasks: app, rules, what to submit), "signups" (submissions),
 * "praise_tasks" (likes tasks with their vouchers and each user's likes), "bounties" (reward tiers
 * by number of invited friends). The task itself (name, price, times, is_on)
 * is the entry of "tasks" with the same ads_id.
 */
class MissionApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("ads/downloadDetails", this::downloadDetails);
		routes.put("ads/registinfo", this::registInfo);
		routes.put("ads/adsticket", this::adsTicket);
		routes.put("ads/getticket", this::getTicket);
		routes.put("ads/bountyinfo", this::bountyInfo);
		routes.put("ads/bountyreward", this::bountyReward);
		routes.put("ads/taskinfo", this::taskInfo);
		routes.put("user/newusertask", this::newUserTask);
	}

	/** "13800138000" → "138****8000" */
	static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	/** The task of "tasks" with that ads_id (TaskApi's reply if there is none). */
	static JSONObject task(Store s, String adsId) throws Reply {
		try {
			return TaskApi.task(s, Long.parseLong(adsId));
		} catch (NumberFormatException e) {
			throw new Reply(-2, "任务不存在");
		}
	}

	static JSONObject entry(Store s, String key, String adsId) throws Reply {
		JSONObject e = s.find(key, "ads_id", adsId);
		if (e == null) {
			throw new Reply(-1, "活动不存在");
		}
		return e;
	}

	/** The user's submissions to one sign-up task, oldest first. */
	static JSONArray signups(Store s, Account a, String adsId) {
		JSONArray mine = new JSONArray();
		JSONArray all = s.list("signups");
		for (int i = 0; a != null && i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (o.optInt("uid") == a.uid && o.optString("ads_id").equals(adsId)) {
				mine.put(o);
			}
		}
		return mine;
	}

	/**
	 * ads/downloadDetails {uid, token, adsid} → the sign-up task: app to download (or register
	 * page), rules, what to submit and the user's submissions with their audit status
	 * ("1" pending, "2" approved, "3" rejected). Works logged out (no submissions).
	 */
	JSONObject downloadDetails(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.user();
		String adsId = c.str("adsid");
		JSONObject t = task(s, adsId);
		JSONObject r = entry(s, "registers", adsId);
		JSONArray mine = signups(s, a, adsId);
		JSONArray list = new JSONArray();
		for (int i = 0; i < mine.length(); i++) {
			JSONObject o = mine.getJSONObject(i);
			list.put(new JSONObject().put("mobile", o.optString("mobile")).put("status", o.optString("status")));
		}
		JSONObject d = new JSONObject();
		d.put("downloadStatus", TaskApi.isOn(t) ? 1 : -9);
		d.put("adsname", t.optString("ads_name"));
		d.put("pubtimes", String.valueOf(t.optInt("pub_times")));
		d.put("count", String.valueOf(t.optInt("free_times")));
		d.put("price", t.optString("ads_price"));
		d.put("ads_area", r.optString("ads_area"));
		d.put("date", t.optString("end_time").length() >= 10 ? t.optString("end_time").substring(0, 10) : "");
		d.put("ads_pic", t.optString("ads_pic"));
		d.put("url", r.optString("url"));
		d.put("apkname", r.optString("apkname"));
		d.put("registertype", r.optString("registertype", "1"));
		d.put("issubmit", mine.length() >= r.optInt("submit_limit", 1) ? -1 : 1);
		d.put("regular", r.optString("regular"));
		d.put("step", r.optString("step"));
		d.put("needname", r.optInt("needname"));
		d.put("needpic", r.optInt("needpic"));
		d.put("list", list);
		return Call.ok("获取成功", d);
	}

	/**
	 * ads/registinfo {uid, token, adsid, name, pics[]}: a sign-up submission (the name and the
	 * screenshots uploaded to upload.php that the task asks for), pending audit.
	 */
	JSONObject registInfo(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		String adsId = c.str("adsid");
		JSONObject t = task(s, adsId);
		JSONObject r = entry(s, "registers", adsId);
		if (!TaskApi.isOn(t)) {
			throw new Reply(-9, "活动已结束");
		}
		if (signups(s, a, adsId).length() >= r.optInt("submit_limit", 1)) {
			throw new Reply(-2, "提交数量已达到上限");
		}
		String name = c.str("name");
		if (r.optInt("needname") > 0 && name.isEmpty()) {
			throw new Reply(-1, "请输入昵称");
		}
		JSONArray pics = c.in.optJSONArray("pics");
		int needpic = r.optInt("needpic");
		for (int i = 0; i < needpic; i++) {
			String url = pics == null ? "" : pics.optString(i);
			if (!url.startsWith(s.base) || !s.files.containsKey(url.substring(s.base.length()))) {
				throw new Reply(-1, "请上传" + needpic + "张截图");
			}
		}
		JSONArray all = s.data.optJSONArray("signups");
		if (all == null) {
			all = new JSONArray();
			s.data.put("signups", all);
		}
		all.put(new JSONObject().put("uid", a.uid).put("ads_id", adsId).put("mobile", mask(a.phone)).put("name", name)
				.put("pics", pics == null ? new JSONArray() : pics).put("status", "1").put("time", TaskApi.now()));
		return Call.ok("提交成功，请等待审核", null);
	}

	/** The likes the user's share of a likes task has collected. */
	static int votes(JSONObject p, Account a) {
		JSONArray votes = p.optJSONArray("votes");
		for (int i = 0; a != null && votes != null && i < votes.length(); i++) {
			JSONObject v = votes.optJSONObject(i);
			if (v.optString("phone").equals(a.phone)) {
				return v.optInt("votes");
			}
		}
		return 0;
	}

	/** The voucher tid the user took from this likes task, or -1. */
	static int taken(JSONObject p, Account a) {
		JSONArray tickets = p.optJSONArray("tickets");
		for (int i = 0; a != null && i < tickets.length(); i++) {
			int tid = tickets.optJSONObject(i).optInt("tid");
			if (a.flags.contains("ticket:" + tid)) {
				return tid;
			}
		}
		return -1;
	}

	/**
	 * ads/adsticket {ads_id, uid, token} → the likes task: picture, likes needed and collected,
	 * share texts, vouchers, the user's voucher (is_get = its tid, -1 none) and the shop.
	 */
	JSONObject adsTicket(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		String adsId = c.str("ads_id");
		JSONObject t = task(s, adsId);
		JSONObject p = entry(s, "praise_tasks", adsId);
		// opening it joins the task, so that its share is paid (NewsApi's ads/sharesuccess)
		TaskApi.take(s, a, t);
		int got = taken(p, a);
		JSONArray ticket = new JSONArray();
		JSONArray tickets = p.getJSONArray("tickets");
		for (int i = 0; i < tickets.length(); i++) {
			JSONObject k = tickets.getJSONObject(i);
			ticket.put(new JSONObject().put("tid", String.valueOf(k.optInt("tid"))).put("type", k.optString("type"))
					.put("value", k.optString("value")).put("freenums", String.valueOf(k.optInt("freenums")))
					.put("desc", k.optString("desc")));
		}
		JSONObject d = new JSONObject();
		d.put("ads_pic", t.optString("ads_pic"));
		d.put("need_persons", String.valueOf(p.optInt("need_persons")));
		d.put("vote_nums", String.valueOf(votes(p, a)));
		d.put("is_get", got);
		d.put("share_plat", p.getJSONObject("share_plat"));
		d.put("share_title", p.optString("share_title"));
		d.put("share_msg", p.optString("share_msg"));
		d.put("share_pic", p.optString("share_pic"));
		d.put("share_url", p.optString("share_url") + "?uid=" + a.uid);
		d.put("interface", s.config().optJSONObject("interface"));
		d.put("ticket", ticket);
		d.put("user_ticket", new JSONObject().put("qrcode", got == -1 ? "" : s.base + "img/ticket/" + got + "-" + a.uid + ".png")
				.put("valid_date", p.optString("valid_date")).put("status", -1));
		d.put("customer", p.getJSONObject("customer"));
		return Call.ok("获取成功", d);
	}

	/** ads/getticket {tid, uid, token}: takes a voucher once the likes are reached; one voucher per task. */
	JSONObject getTicket(Call c) throws Reply {
		Store s = c.store;
		Account a = c.needUser();
		String tid = c.str("tid");
		JSONArray tasks = s.list("praise_tasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject p = tasks.optJSONObject(i);
			JSONArray tickets = p.optJSONArray("tickets");
			for (int j = 0; j < tickets.length(); j++) {
				JSONObject t = tickets.optJSONObject(j);
				if (!tid.equals(String.valueOf(t.optInt("tid")))) {
					continue;
				}
				if (taken(p, a) != -1) {
					throw new Reply(-2, "您已领取过奖品");
				}
				if (votes(p, a) < p.optInt("need_persons")) {
					throw new Reply(-4, "点赞数不足，继续加油");
				}
				if (t.optInt("freenums") <= 0) {
					throw new Reply(-5, "该奖品已领完");
				}
				try {
					t.put("freenums", t.optInt("freenums") - 1);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				a.flags.add("ticket:" + tid);
				return Call.ok("领取成功", null);
			}
		}
		throw new Reply(-1, "奖品不存在");
	}

	static int invited(Store s, Account a) {
		int n = 0;
		for (Account o : s.accounts()) {
			if (o.invitedBy == a.uid) {
				n++;
			}
		}
		return n;
	}

	/** the account flag of a bounty tier taken */
	static String tierFlag(String adsId, int tier) {
		return "bounty:" + adsId + ":" + tier;
	}

	static int takers(Store s, String adsId, int tier) {
		int n = 0;
		for (Account o : s.accounts()) {
			if (o.flags.contains(tierFlag(adsId, tier))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * ads/bountyinfo {uid, token, adsid} → data {invite_num (friends the user invited), rule,
	 * list[{id, reward, invite_num (needed), isNeed (1 = reached), isGet, remain_num}]}.
	 */
	JSONObject bountyInfo(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		String adsId = c.str("adsid");
		JSONObject b = entry(s, "bounties", adsId);
		int invites = invited(s, a);
		JSONArray list = new JSONArray();
		JSONArray tiers = b.getJSONArray("tiers");
		for (int i = 0; i < tiers.length(); i++) {
			JSONObject t = tiers.getJSONObject(i);
			int id = t.optInt("id");
			list.put(new JSONObject().put("id", id).put("reward", t.optString("reward")).put("invite_num", t.optInt("invite_num"))
					.put("isNeed", invites >= t.optInt("invite_num") ? 1 : 0).put("isGet", a.flags.contains(tierFlag(adsId, id)) ? 1 : 0)
					.put("remain_num", Math.max(0, t.optInt("total") - takers(s, adsId, id))));
		}
		return Call.ok("获取成功", new JSONObject().put("invite_num", invites).put("rule", b.optString("rule")).put("list", list));
	}

	/** ads/bountyreward {uid, token, adsid, rewardid}: pays a reached tier once into the ledger. */
	JSONObject bountyReward(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		String adsId = c.str("adsid");
		JSONObject b = entry(s, "bounties", adsId);
		JSONObject t = null;
		JSONArray tiers = b.getJSONArray("tiers");
		for (int i = 0; i < tiers.length(); i++) {
			if (tiers.getJSONObject(i).optInt("id") == c.num("rewardid", 0)) {
				t = tiers.getJSONObject(i);
			}
		}
		if (t == null) {
			throw new Reply(-1, "红包不存在");
		}
		int id = t.optInt("id");
		if (a.flags.contains(tierFlag(adsId, id))) {
			throw new Reply(-2, "您已领取过该红包");
		}
		if (invited(s, a) < t.optInt("invite_num")) {
			throw new Reply(-4, "邀请人数不足");
		}
		if (takers(s, adsId, id) >= t.optInt("total")) {
			throw new Reply(-5, "名额已领完");
		}
		BigDecimal money = new BigDecimal(t.optString("reward"));
		// DailyApi's ads/RewardList lists the entries of this tag
		s.ledger.add(a.uid, Ledger.MONEY, money, "bounty:" + adsId, "赏金红包");
		a.flags.add(tierFlag(adsId, id));
		// the bounty is now one of the user's tasks (ads/tasks of TaskApi)
		JSONObject r = TaskApi.take(s, a, task(s, adsId));
		r.put("money", Ledger.money(new BigDecimal(r.optString("money", "0")).add(money))).put("times", r.optInt("times") + 1)
				.put("done", 1);
		return Call.ok("领取成功，" + Ledger.money(money) + "元已存入余额", null);
	}

	/**
	 * ads/taskinfo {uid, token, task_id, page, pagesize} → the earnings of one of the user's tasks
	 * (a record of TaskApi's "taskrecords"): data {ads_name, ads_price, times, money, click_info
	 * [{money, click_time, income_percent}]}, newest first. The earnings are the ledger's payments
	 * of the task: TaskApi's (tag "task", note the task name) and NewsApi's shares (tag "share",
	 * note "分享到…：" + the task name).
	 */
	JSONObject taskInfo(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		JSONObject r = null;
		JSONArray records = s.list("taskrecords");
		for (int i = 0; i < records.length(); i++) {
			JSONObject o = records.getJSONObject(i);
			if (o.optInt("uid") == a.uid && o.optString("task_id").equals(c.str("task_id"))) {
				r = o;
			}
		}
		if (r == null) {
			throw new Reply(-1, "任务不存在");
		}
		JSONObject t = task(s, r.optString("ads_id"));
		String name = t.optString("ads_name");
		String percent = s.level(s.points(a)).optString("income_percent");
		int page = Math.max(1, c.num("page", 1));
		int size = Math.min(50, Math.max(1, c.num("pagesize", 10)));
		int times = 0;
		BigDecimal money = BigDecimal.ZERO;
		JSONArray clicks = new JSONArray();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		for (Ledger.Entry e : s.ledger.entries(a.uid, Ledger.MONEY)) {
			if ("task".equals(e.tag) && e.note.equals(name) || "share".equals(e.tag) && e.note.endsWith("：" + name)) {
				if (times >= (page - 1) * size && times < page * size) {
					clicks.put(new JSONObject().put("money", Ledger.money(e.amount)).put("income_percent", percent)
							.put("click_time", f.format(Instant.ofEpochMilli(e.time).atZone(ZoneId.systemDefault()))));
				}
				times++;
				money = money.add(e.amount);
			}
		}
		JSONObject d = new JSONObject().put("ads_name", name).put("ads_price", t.optString("ads_price"))
				.put("times", String.valueOf(times)).put("money", Ledger.money(money)).put("click_info", clicks);
		return Call.ok("获取成功", d);
	}

	/**
	 * user/newusertask {uid, token} → data is an array of the new-user tasks (data "newusertasks"):
	 * {name, money, imageurl, status ("1" done, "-1" not yet), android {class, param}}.
	 */
	JSONObject newUserTask(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		JSONArray out = new JSONArray();
		JSONArray tasks = c.store.list("newusertasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i);
			out.put(new JSONObject().put("name", t.optString("name")).put("money", t.optString("money"))
					.put("imageurl", t.optString("imageurl")).put("status", a.flags.contains(t.optString("flag")) ? "1" : "-1")
					.put("android", t.optJSONObject("android")));
		}
		return Call.ok("获取成功", out);
	}
}

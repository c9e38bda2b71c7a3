// Stand-in for the app's backend: sign-in, flash red packets, ranking, invites and referrals.
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Settings are in data "daily"; flash packets in "seckills" (one per task of type 4, by pid = ads_id);
 * referred advertisers in "markets". Money paid here goes to the ledger with the tags "sign",
 * "seckill:&lt;pid&gt;"; ads/RewardList lists the entries tagged "bounty:&lt;pid&gt;" (paid by the bounty task).
 */
class DailyApi implements Area {

	private static final int PAGE = 10;

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("user/usersign", this::sign);
		routes.put("main/everydaysign", this::signs);
		routes.put("ads/SpikeRedPackets", this::packet);
		routes.put("ads/GrabRedPackets", this::grab);
		routes.put("ads/SpikeRedPacketsList", c -> winners(c, "seckill:", "红包不存在"));
		routes.put("ads/RewardList", c -> winners(c, "bounty:", "任务不存在"));
		routes.put("ads/seckillShare", this::packetShare);
		routes.put("main/earday", this::ranking);
		routes.put("user/invitelist", this::invites);
		routes.put("user/marketlist", this::referrals);
	}

	private static JSONObject daily(Store s) {
		JSONObject d = s.data.optJSONObject("daily");
		return d == null ? new JSONObject() : d;
	}

	private static JSONObject status(int status, String msg, JSONObject data) throws JSONException {
		return Call.ok(msg, data).put("status", status);
	}

	private static LocalDate date(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static String time(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	private static String head(Store s, Account a) {
		return a.headIMG.isEmpty() ? s.config().optString("default_head") : a.headIMG;
	}

	/** user/usersign {uid, token}: once a day, pays daily.sign_money (and the first time the "first_sign" new-user task). */
	JSONObject sign(Call c) throws Reply {
		Account a = c.needUser();
		Ledger l = c.store.ledger;
		if (l.has(a.uid, "sign", Ledger.startOfToday())) {
			throw new Reply(-1, "今天已经签到过了，明天再来吧");
		}
		BigDecimal money = new BigDecimal(daily(c.store).optString("sign_money", "0.10"));
		l.add(a.uid, Ledger.MONEY, money, "sign", "每日签到");
		c.store.complete(a, "first_sign");
		return Call.ok("签到成功，获得" + Ledger.money(money) + "元", null);
	}

	/**
	 * main/everydaysign {uid, token, yymm ("yyyy-M..." of the month shown, default this month)} →
	 * data {month_money, everydaysign[{signDate, money}], first_sign{status, msg} (status 1 once,
	 * after the first sign-in), float_task{first_task_status (1 a task to promote, 3 none), task}}.
	 */
	JSONObject signs(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		YearMonth month = YearMonth.now();
		String[] ym = c.str("yymm").split("-");
		if (ym.length >= 2) {
			try {
				month = YearMonth.of(Integer.parseInt(ym[0].trim()), Integer.parseInt(ym[1].trim()));
			} catch (RuntimeException e) {
				throw new Reply(-1, "月份不正确");
			}
		}
		BigDecimal total = BigDecimal.ZERO;
		JSONArray days = new JSONArray();
		List<Ledger.Entry> entries = s.ledger.entries(a.uid, Ledger.MONEY);
		for (int i = entries.size() - 1; i >= 0; i--) {
			Ledger.Entry e = entries.get(i);
			LocalDate day = date(e.time);
			if ("sign".equals(e.tag) && YearMonth.from(day).equals(month)) {
				days.put(new JSONObject().put("signDate", day.toString()).put("money", Ledger.money(e.amount)));
				total = total.add(e.amount);
			}
		}
		JSONObject first = new JSONObject().put("status", 0).put("msg", "");
		JSONObject firstTask = s.find("newusertasks", "flag", "first_sign");
		if (a.flags.contains("first_sign") && a.flags.add("first_sign:shown") && firstTask != null) {
			first.put("status", 1).put("msg", "首次签到成功，奖励" + firstTask.optString("money") + "元和"
					+ firstTask.optInt("point") + "积分");
		}
		JSONObject task = new JSONObject();
		JSONArray tasks = s.list("tasks");
		for (int i = 0; i < tasks.length() && task.length() == 0; i++) {
			JSONObject t = tasks.getJSONObject(i);
			if (t.optInt("is_on") == 1 && !a.flags.contains("task:" + t.optString("ads_id"))) {
				task.put("adsID", t.optString("ads_id")).put("adsName", t.optString("ads_name"))
						.put("adsType", t.optString("ads_type")).put("startTime", t.optString("start_time"))
						.put("isOn", t.optString("is_on")).put("isSeckill", t.optString("is_seckil"))
						.put("msg", "立即参与").put("adsPrice", t.optString("ads_price")).put("adsPic", t.optString("ads_pic"));
			}
		}
		JSONObject d = new JSONObject();
		d.put("month_money", Ledger.money(total));
		d.put("everydaysign", days);
		d.put("first_sign", first);
		d.put("float_task", new JSONObject().put("first_task_status", task.length() == 0 ? 3 : 1).put("task", task));
		return Call.ok("获取成功", d);
	}

	/** The flash packet of the pid; its times are fixed on first use from "starts"/"lasts" (seconds from now). */
	private static JSONObject seckill(Store s, long pid) throws JSONException {
		JSONObject p = s.find("seckills", "pid", String.valueOf(pid));
		if (p != null && !p.has("starttime")) {
			long now = System.currentTimeMillis() / 1000;
			long start = now + p.optLong("starts");
			p.put("starttime", start).put("endtime", start + p.optLong("lasts", 86400));
		}
		return p;
	}

	/** The ledger entries of a tag, of every account, newest first. */
	private static List<Ledger.Entry> paid(Store s, String tag) {
		List<Ledger.Entry> list = new ArrayList<>();
		for (Account a : s.accounts()) {
			for (Ledger.Entry e : s.ledger.entries(a.uid, Ledger.MONEY)) {
				if (e.tag.equals(tag)) {
					list.add(e);
				}
			}
		}
		list.sort((x, y) -> Long.compare(y.time, x.time));
		return list;
	}

	/** Invites that still count towards the packet: friends invited in the window who verified their phone. */
	private static int invitesNeeded(Store s, JSONObject p, Account a) {
		long from = (p.optLong("starttime") - p.optLong("invite_days") * 86400) * 1000;
		long to = p.optLong("endtime") * 1000;
		int done = 0;
		for (Account f : s.accounts()) {
			if (f.invitedBy == a.uid && f.voiceAuth == 1 && f.created >= from && f.created <= to) {
				done++;
			}
		}
		return Math.max(0, p.optInt("n") - done);
	}

	/**
	 * ads/SpikeRedPackets {pid, uid, token} → status 1 (open), 2 (none left) or 3 (over), each with
	 * data {money, count (left), ares, m, k (invite window), n, x (invites still needed), starttime, endtime}.
	 */
	JSONObject packet(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		JSONObject p = seckill(s, c.in.optLong("pid"));
		if (p == null) {
			throw new Reply(-2, "红包不存在");
		}
		int left = p.optInt("count") - paid(s, "seckill:" + p.optLong("pid")).size();
		JSONObject d = new JSONObject();
		d.put("money", p.optString("money")).put("count", String.valueOf(left)).put("ares", p.optString("ares"));
		d.put("m", time((p.optLong("starttime") - p.optLong("invite_days") * 86400) * 1000, "yyyy-MM-dd"));
		d.put("k", time(p.optLong("endtime") * 1000, "yyyy-MM-dd"));
		d.put("n", p.optString("n")).put("x", String.valueOf(invitesNeeded(s, p, a)));
		d.put("starttime", String.valueOf(p.optLong("starttime"))).put("endtime", String.valueOf(p.optLong("endtime")));
		if (System.currentTimeMillis() / 1000 > p.optLong("endtime")) {
			return status(3, "秒杀红包已经结束", d);
		}
		if (left <= 0) {
			return status(2, "秒杀红包已经被抢完了", d);
		}
		return Call.ok("获取成功", d);
	}

	/**
	 * ads/GrabRedPackets {pid, uid, token}: once per user, after the start, within the packet's
	 * province (8 asks to locate first), with the invites done (-4); 2 none left, 3 over.
	 */
	JSONObject grab(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		JSONObject p = seckill(s, c.in.optLong("pid"));
		if (p == null) {
			throw new Reply(-2, "红包不存在");
		}
		String tag = "seckill:" + p.optLong("pid");
		long now = System.currentTimeMillis() / 1000;
		if (s.ledger.has(a.uid, tag, 0)) {
			throw new Reply(-1, "您已经抢过这个红包了");
		}
		if (now > p.optLong("endtime")) {
			throw new Reply(3, "秒杀红包已经结束");
		}
		if (p.optInt("count") - paid(s, tag).size() <= 0) {
			throw new Reply(2, "秒杀红包已经被抢完了");
		}
		if (now < p.optLong("starttime")) {
			throw new Reply(-1, "还没到开抢时间");
		}
		String province = p.optString("province");
		if (!province.isEmpty() && a.province.isEmpty()) {
			throw new Reply(8, "该红包限" + p.optString("ares") + "用户领取，请先定位");
		}
		if (!province.isEmpty() && !province.equals(a.province)) {
			throw new Reply(-1, "您不在该红包的有效区域");
		}
		int need = invitesNeeded(s, p, a);
		if (need > 0) {
			throw new Reply(-4, "还需邀请" + need + "名好友才能抢该红包");
		}
		BigDecimal money = new BigDecimal(p.optString("money"));
		s.ledger.add(a.uid, Ledger.MONEY, money, tag, "秒杀红包");
		a.flags.add("task:" + p.optLong("pid"));
		return Call.ok("恭喜您抢到" + Ledger.money(money) + "元", null);
	}

	/**
	 * ads/SpikeRedPacketsList and ads/RewardList {uid, token, pid, page, pagesize} → data
	 * {spikelist[{username, money, headimg, date}] (who was paid, newest first), userstatus (2 paid, 1 not),
	 * pagemoney (what the user got)}.
	 */
	JSONObject winners(Call c, String prefix, String missing) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		long pid = c.in.optLong("pid");
		boolean known = "seckill:".equals(prefix) ? seckill(s, pid) != null
				: s.find("tasks", "ads_id", String.valueOf(pid)) != null;
		if (!known) {
			throw new Reply(-2, missing);
		}
		int page = Math.max(1, c.num("page", 1));
		int size = Math.max(1, c.num("pagesize", PAGE));
		List<Ledger.Entry> list = paid(s, prefix + pid);
		JSONArray rows = new JSONArray();
		BigDecimal mine = BigDecimal.ZERO;
		for (int i = 0; i < list.size(); i++) {
			Ledger.Entry e = list.get(i);
			if (e.uid == a.uid) {
				mine = mine.add(e.amount);
			}
			if (i >= (page - 1) * size && i < page * size) {
				Account w = s.byUid(String.valueOf(e.uid));
				rows.put(new JSONObject().put("username", w.userName).put("money", Ledger.money(e.amount))
						.put("headimg", head(s, w)).put("date", time(e.time, "yyyy-MM-dd HH:mm")));
			}
		}
		JSONObject d = new JSONObject();
		d.put("spikelist", rows);
		d.put("userstatus", mine.signum() > 0 ? 2 : 1);
		d.put("pagemoney", Ledger.money(mine));
		return Call.ok("获取成功", d);
	}

	/** ads/seckillShare {uid, token, adsid} → data {url (the task's picture, shared as image and link), interface}. */
	JSONObject packetShare(Call c) throws Reply, JSONException {
		c.needUser();
		JSONObject t = c.store.find("tasks", "ads_id", String.valueOf(c.in.optLong("adsid")));
		if (t == null) {
			throw new Reply(-2, "任务不存在");
		}
		JSONObject d = new JSONObject();
		d.put("url", t.optString("ads_pic"));
		d.put("interface", c.store.config().optJSONObject("interface"));
		return Call.ok("获取成功", d);
	}

	/**
	 * main/earday {page} (no login) → data {totalArray{value1 today, value2 this month, value3 in all:
	 * the money all users earned}, eardayList (today's top earners), totalList (this month's)}.
	 */
	JSONObject ranking(Call c) throws JSONException {
		Store s = c.store;
		int page = Math.max(1, c.num("page", 1));
		long today = Ledger.startOfToday();
		long month = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		JSONObject totals = new JSONObject();
		totals.put("value1", "今日收益 " + Ledger.money(earned(s, today)) + "元");
		totals.put("value2", "本月收益 " + Ledger.money(earned(s, month)) + "元");
		totals.put("value3", "累计收益 " + Ledger.money(earned(s, 0)) + "元");
		JSONObject d = new JSONObject();
		d.put("totalArray", totals);
		d.put("eardayList", top(s, today, page));
		d.put("totalList", top(s, month, page));
		return Call.ok("获取成功", d);
	}

	private static BigDecimal earned(Store s, long since) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Account a : s.accounts()) {
			sum = sum.add(s.ledger.earned(a.uid, Ledger.MONEY, since));
		}
		return sum;
	}

	private static JSONArray top(Store s, long since, int page) throws JSONException {
		List<Account> list = new ArrayList<>();
		for (Account a : s.accounts()) {
			if (s.ledger.earned(a.uid, Ledger.MONEY, since).signum() > 0) {
				list.add(a);
			}
		}
		list.sort((x, y) -> s.ledger.earned(y.uid, Ledger.MONEY, since).compareTo(s.ledger.earned(x.uid, Ledger.MONEY, since)));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
			Account a = list.get(i);
			rows.put(new JSONObject().put("username", a.userName)
					.put("money", Ledger.money(s.ledger.earned(a.uid, Ledger.MONEY, since)) + "元").put("headimg", head(s, a)));
		}
		return rows;
	}

	/** The share of a fan's earnings (percent) given as points, 1 point = 0.01 yuan. */
	private static int fanPoints(Store s, Account fan, int percent) {
		return s.ledger.earned(fan.uid, Ledger.MONEY, 0).multiply(new BigDecimal(percent)).intValue();
	}

	private static JSONArray fans(Store s, List<Account> fans, int percent, int page) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(fans.size(), page * PAGE); i++) {
			Account f = fans.get(i);
			rows.put(new JSONObject().put("userName", f.userName)
					.put("amount", Ledger.money(s.ledger.earned(f.uid, Ledger.MONEY, 0))).put("point", fanPoints(s, f, percent)));
		}
		return rows;
	}

	/**
	 * user/invitelist {uid, token, page, page2} → data {invite{persons, point (10% of the direct fans'
	 * earnings, 2% of theirs' fans', as points)}, share*, interface, num_grade1, num_grade2, list (page of
	 * the direct fans), list2 (page2 of their fans)}.
	 */
	JSONObject invites(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		List<Account> grade1 = new ArrayList<>();
		List<Account> grade2 = new ArrayList<>();
		for (Account f : s.accounts()) {
			if (f.invitedBy == a.uid) {
				grade1.add(f);
			}
		}
		for (Account f : s.accounts()) {
			for (Account g : grade1) {
				if (f.invitedBy == g.uid) {
					grade2.add(f);
				}
			}
		}
		int point = 0;
		for (Account f : grade1) {
			point += fanPoints(s, f, 10);
		}
		for (Account f : grade2) {
			point += fanPoints(s, f, 2);
		}
		JSONObject share = daily(s).optJSONObject("invite_share");
		JSONObject d = new JSONObject();
		d.put("invite", new JSONObject().put("persons", String.valueOf(grade1.size())).put("point", String.valueOf(point)));
		d.put("shareMsg", share.optString("msg") + "，邀请码" + a.shareCode);
		d.put("shareCode", a.shareCode);
		d.put("shareUrl", share.optString("url") + a.shareCode);
		d.put("shareImg", share.optString("img"));
		d.put("shareTitle", share.optString("title"));
		d.put("interface", s.config().optJSONObject("interface"));
		d.put("num_grade1", String.valueOf(grade1.size()));
		d.put("num_grade2", String.valueOf(grade2.size()));
		d.put("list", fans(s, grade1, 10, Math.max(1, c.num("page", 1))));
		d.put("list2", fans(s, grade2, 2, Math.max(1, c.num("page2", 1))));
		return Call.ok("获取成功", d);
	}

	/**
	 * user/marketlist {uid, token, page, pagesize} → data {total, money (daily.market_percent of the
	 * referred advertisers' fees), share*, interface, marketlist[{cmid, money, company}] (a page)}.
	 */
	JSONObject referrals(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		int page = Math.max(1, c.num("page", 1));
		int size = Math.max(1, c.num("pagesize", PAGE));
		BigDecimal percent = new BigDecimal(daily(s).optInt("market_percent", 10)).movePointLeft(2);
		List<JSONObject> mine = new ArrayList<>();
		JSONArray markets = s.list("markets");
		for (int i = 0; i < markets.length(); i++) {
			if (a.phone.equals(markets.getJSONObject(i).optString("referrer"))) {
				mine.add(markets.getJSONObject(i));
			}
		}
		BigDecimal total = BigDecimal.ZERO;
		JSONArray rows = new JSONArray();
		for (int i = 0; i < mine.size(); i++) {
			JSONObject m = mine.get(i);
			BigDecimal money = new BigDecimal(m.optString("fee", "0")).multiply(percent);
			total = total.add(money);
			if (i >= (page - 1) * size && i < page * size) {
				rows.put(new JSONObject().put("cmid", m.optString("cmid")).put("money", Ledger.money(money))
						.put("company", m.optString("company")));
			}
		}
		JSONObject share = daily(s).optJSONObject("market_share");
		JSONObject d = new JSONObject();
		d.put("total", String.valueOf(mine.size()));
		d.put("money", Ledger.money(total));
		d.put("shareMsg", share.optString("msg"));
		d.put("shareUrl", share.optString("url") + a.shareCode);
		d.put("shareImg", share.optString("img"));
		d.put("shareTitle", share.optString("title"));
		d.put("interface", s.config().optJSONObject("interface"));
		d.put("marketlist", rows);
		return Call.ok("获取成功", d);
	}
}

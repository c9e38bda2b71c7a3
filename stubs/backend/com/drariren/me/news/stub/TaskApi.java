// Stand-in for the app's backend: the task list and the share, answer, quiz, prize and web tasks.
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tasks are the data file's "tasks" (the catalogue; free_times and like_times change as users
 * act). What a user did with a task is a record in the runtime list "taskrecords" (see
 * {@link #take}); the account also gets the flag "task:&lt;ads_id&gt;" once it has joined.
 * Quiz questions of a task ("questions": an_id, question, answer_list, right) never leave the
 * stand-in with their right answer.
 */
class TaskApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("comm/adstype", this::adsType);
		routes.put("ads/list", this::list);
		routes.put("ads/tasks", this::tasks);
		routes.put("ads/detail", this::detail);
		routes.put("ads/take", this::takeTask);
		routes.put("ads/readAnswer", this::readAnswer);
		routes.put("ads/adsLike", this::like);
		routes.put("ads/taskactionApp", this::quiz);
		routes.put("ads/truefalseAPP", this::quizAnswer);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The task of the data file, or a "task not found" reply. */
	static JSONObject task(Store s, long adsId) throws Reply {
		JSONObject t = s.find("tasks", "ads_id", String.valueOf(adsId));
		if (t == null) {
			throw new Reply(-2, "任务不存在");
		}
		return t;
	}

	/** Running: switched on, not past its end and with places left. */
	static boolean isOn(JSONObject t) {
		return t.optInt("is_on") == 1 && t.optString("end_time").compareTo(now()) > 0 && t.optInt("free_times") > 0;
	}

	/** The user's record of the task, or null. */
	static JSONObject record(Store s, Account a, long adsId) {
		JSONArray records = s.list("taskrecords");
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.optJSONObject(i);
			if (r.optInt("uid") == a.uid && r.optLong("ads_id") == adsId) {
				return r;
			}
		}
		return null;
	}

	/** Done: answered, or shared once (ads/sharesuccess of NewsApi sets "share:task:<id>"). */
	static boolean done(Account a, JSONObject t, JSONObject r) {
		return r != null && (r.optInt("done") == 1 || a.flags.contains("share:task:" + t.optLong("ads_id")));
	}

	/**
	 * The user's record of the task, made when first taken: {task_id, uid, ads_id, time, money
	 * (earned, yuan), times (paid completions), done (0/1), option (chosen answer or -1)}.
	 */
	static JSONObject take(Store s, Account a, JSONObject t) throws JSONException {
		JSONObject r = record(s, a, t.optLong("ads_id"));
		if (r == null) {
			if (!s.data.has("taskrecords")) {
				s.data.put("taskrecords", new JSONArray());
			}
			JSONArray records = s.data.getJSONArray("taskrecords");
			r = new JSONObject().put("task_id", records.length() + 1).put("uid", a.uid).put("ads_id", t.optLong("ads_id"))
					.put("time", System.currentTimeMillis()).put("money", "0.00").put("times", 0).put("done", 0)
					.put("option", -1);
			records.put(r);
			a.flags.add("task:" + t.optLong("ads_id"));
		}
		return r;
	}

	/** Pays one completion of the task into the ledger and uses up one of its places. */
	static void pay(Store s, Account a, JSONObject t, JSONObject r, BigDecimal money) throws JSONException {
		s.ledger.add(a.uid, Ledger.MONEY, money, "task", t.optString("ads_name"));
		r.put("money", Ledger.money(new BigDecimal(r.optString("money", "0")).add(money)));
		r.put("times", r.optInt("times") + 1);
		t.put("free_times", t.optInt("free_times") - 1);
		t.put("costuser", t.optInt("costuser") + 1);
	}

	/** comm/adstype {uid, token} → data [{id (ads_nature), name, child [{id (ads_type), name}]}]. */
	JSONObject adsType(Call c) {
		return Call.ok("获取成功", c.store.list("adstypes"));
	}

	/**
	 * ads/list {uid, token, page, pagesize, order, ads_type (0 all), ads_status (0 all, 1 not done,
	 * 2 ended), ads_nature} → data.list_ads, newest first. Works logged out.
	 */
	JSONObject list(Call c) throws JSONException {
		Store s = c.store;
		Account a = c.user();
		long type = c.in.optLong("ads_type", 0);
		int status = c.num("ads_status", 0);
		int nature = c.num("ads_nature", 1);
		List<JSONObject> rows = new ArrayList<>();
		JSONArray tasks = s.list("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i);
			JSONObject r = a == null ? null : record(s, a, t.optLong("ads_id"));
			boolean done = a != null && done(a, t, r);
			if (t.optInt("ads_nature", 1) != nature || type != 0 && t.optInt("ads_type") != type
					|| status == 1 && (done || !isOn(t)) || status == 2 && isOn(t)) {
				continue;
			}
			rows.add(row(t, r, done).put("ads_price", t.optString("ads_price")).put("free_times", t.optInt("free_times")));
		}
		Collections.sort(rows, (x, y) -> y.optString("start_time").compareTo(x.optString("start_time")));
		return page(c, rows, "list_ads");
	}

	/**
	 * ads/tasks {uid, token, page, pagesize, ads_type, ads_status (2 ended), ads_nature} →
	 * data.tasks: the tasks the user has taken, latest first, with what each earned.
	 */
	JSONObject tasks(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		long type = c.in.optLong("ads_type", 0);
		int status = c.num("ads_status", 0);
		int nature = c.num("ads_nature", 1);
		List<JSONObject> rows = new ArrayList<>();
		JSONArray records = s.list("taskrecords");
		for (int i = records.length() - 1; i >= 0; i--) {
			JSONObject r = records.getJSONObject(i);
			JSONObject t = r.optInt("uid") == a.uid ? s.find("tasks", "ads_id", r.optString("ads_id")) : null;
			if (t == null || t.optInt("ads_nature", 1) != nature || type != 0 && t.optInt("ads_type") != type
					|| status == 2 && isOn(t)) {
				continue;
			}
			// a paid share (NewsApi) counts as one paid completion
			boolean shared = a.flags.contains("share:task:" + t.optLong("ads_id"));
			BigDecimal money = new BigDecimal(r.optString("money")).add(shared ? new BigDecimal(t.optString("money")) : BigDecimal.ZERO);
			rows.add(row(t, r, done(a, t, r)).put("price", t.optString("ads_price")).put("money", Ledger.money(money))
					.put("times", r.optInt("times") + (shared ? 1 : 0)).put("free_times", t.optInt("free_times")));
		}
		return page(c, rows, "tasks");
	}

	private static JSONObject row(JSONObject t, JSONObject r, boolean done) throws JSONException {
		return new JSONObject().put("ads_id", t.optLong("ads_id")).put("ads_type", t.optInt("ads_type"))
				.put("ads_name", t.optString("ads_name")).put("ads_pic", t.optString("ads_pic"))
				.put("get", r == null ? 0 : 1).put("is_on", isOn(t) ? 1 : -2)
				.put("start_time", t.optString("start_time")).put("start_time_ymd", t.optString("start_time_ymd"))
				.put("end_time", t.optString("end_time")).put("now", now()).put("money", t.optString("money"))
				.put("pub_times", t.optInt("pub_times")).put("costuser", String.valueOf(t.optInt("costuser")))
				.put("isdone", done ? 1 : -1).put("task_id", r == null ? 0 : r.optInt("task_id"))
				.put("is_seckil", t.optInt("is_seckil"));
	}

	private static JSONObject page(Call c, List<JSONObject> rows, String key) throws JSONException {
		int page = Math.max(1, c.num("page", 1));
		int size = Math.min(50, Math.max(1, c.num("pagesize", 10)));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			out.put(rows.get(i));
		}
		return Call.ok(out.length() == 0 ? "没有更多了" : "获取成功", new JSONObject().put(key, out).put("total", rows.size()));
	}

	/**
	 * ads/detail {ads_id, uid, token, page} → data: the task's own fields (quiz answers left out)
	 * plus is_on, is_done, is_like, is_login, income_percent, share texts, interface, share_plat,
	 * can_join, can_shared, close_time_ymd and question_list. Works logged out (is_login -1).
	 */
	JSONObject detail(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.user();
		JSONObject t = task(s, c.in.optLong("ads_id"));
		if (a != null && t.optInt("ads_type") == 8 && isOn(t)) {
			take(s, a, t); // a prize task has no take step: opening it joins it, so that its share is paid
		}
		JSONObject r = a == null ? null : record(s, a, t.optLong("ads_id"));
		JSONObject d = new JSONObject();
		for (Iterator<String> keys = t.keys(); keys.hasNext();) {
			String k = keys.next();
			if (!"questions".equals(k)) {
				d.put(k, t.get(k));
			}
		}
		boolean on = isOn(t);
		d.put("is_on", on ? 1 : -2);
		d.put("is_done", a != null && done(a, t, r) ? 1 : -1);
		d.put("is_like", a != null && a.flags.contains("like:" + t.optLong("ads_id")) ? 1 : -1);
		d.put("like_times", t.optInt("like_times"));
		d.put("is_login", a == null ? -1 : 1);
		d.put("income_percent", s.level(a == null ? 0 : s.points(a)).optString("income_percent"));
		d.put("ads_url", t.optString("ads_url", t.optString("preview_url")));
		d.put("welTitle", t.optString("ads_name"));
		d.put("welDesc", t.optString("share_desc", t.optString("ads_name")));
		d.put("welPic", t.optString("ads_pic"));
		d.put("customer_name", t.optString("sponsor"));
		d.put("close_time_ymd", t.optString("end_time").length() >= 10 ? t.optString("end_time").substring(0, 10) : "");
		d.put("interface", s.config().getJSONObject("interface"));
		d.put("share_plat", t.has("share_plat") ? t.getJSONObject("share_plat") : new JSONObject().put("qzone", 1)
				.put("micromessenger", 1).put("circleoffriends", 1).put("webp", 1).put("weibo", 1));
		d.put("can_join", on ? 1 : 0);
		d.put("can_shared", on ? 1 : -1);
		d.put("question_list", questions(t, false));
		return Call.ok("获取成功", d);
	}

	/** The task's questions; without the right answers unless withRight. */
	static JSONArray questions(JSONObject t, boolean withRight) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray qs = t.optJSONArray("questions");
		for (int i = 0; qs != null && i < qs.length(); i++) {
			JSONObject q = new JSONObject(qs.getJSONObject(i).toString());
			if (!withRight) {
				q.remove("right");
			}
			out.put(q);
		}
		return out;
	}

	/**
	 * ads/take {ads_id, uid, token, system_type, system_version}: joins a share task and gives
	 * what to share. An area-bound task needs the user's province (-1 locate first, -13 elsewhere).
	 */
	JSONObject takeTask(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		JSONObject t = task(s, c.in.optLong("ads_id"));
		if (!isOn(t)) {
			throw new Reply(-2, t.optInt("free_times") <= 0 ? "任务已抢完" : "任务已结束");
		}
		String area = t.optString("ads_area");
		if (!area.isEmpty() && !"全国".equals(area)) {
			if (a.province.isEmpty()) {
				throw new Reply(-1, "该任务限定区域，请先定位");
			}
			if (!area.contains(a.province)) {
				throw new Reply(-13, "您不在该任务的有效区域（" + area + "）");
			}
		}
		take(s, a, t);
		JSONObject d = new JSONObject();
		d.put("wel_tle", t.optString("ads_name"));
		d.put("wel_desc", t.optString("share_desc", t.optString("ads_name")));
		d.put("wel_pic", t.optString("ads_pic"));
		d.put("ads_url", t.optString("ads_url", t.optString("preview_url")) + "?share=" + a.shareCode);
		d.put("interface", s.config().optJSONObject("interface"));
		return Call.ok("领取成功", d);
	}

	/**
	 * ads/readAnswer {ads_id, uid, token, duration, question_ids, answer_ids} (comma lists in
	 * the same order): one try per user; all right pays the task's money.
	 */
	JSONObject readAnswer(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		JSONObject t = task(s, c.in.optLong("ads_id"));
		JSONObject r = record(s, a, t.optLong("ads_id"));
		if (r != null && r.optInt("done") == 1) {
			throw new Reply(-2, "您已答过该题");
		}
		if (!isOn(t)) {
			throw new Reply(-6, "任务已结束");
		}
		String[] qids = c.str("question_ids").split(",");
		String[] aids = c.str("answer_ids").split(",");
		JSONArray qs = questions(t, true);
		if (qs.length() == 0 || qids.length != qs.length() || aids.length != qs.length()) {
			throw new Reply(-1, "请回答全部题目");
		}
		boolean right = true;
		for (int i = 0; i < qs.length(); i++) {
			JSONObject q = qs.getJSONObject(i);
			if (!q.optString("an_id").equals(qids[i].trim())) {
				throw new Reply(-1, "题目已更新，请重新进入");
			}
			right &= q.optString("right").equals(aids[i].trim());
		}
		r = take(s, a, t);
		r.put("done", 1);
		BigDecimal money = right ? new BigDecimal(t.optString("money")) : BigDecimal.ZERO;
		if (right) {
			pay(s, a, t, r, money);
		}
		JSONObject d = new JSONObject();
		d.put("float_status", "-1");
		d.put("question_status", right ? "1" : "-1");
		d.put("money", Ledger.money(money));
		d.put("msg", right ? "回答正确" : "回答错误");
		d.put("msg2", "");
		return Call.ok(right ? "回答正确" : "回答错误", d);
	}

	/** ads/adsLike {ads_id, uid, token}: one like per user → data.nums, the task's likes. */
	JSONObject like(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		JSONObject t = task(c.store, c.in.optLong("ads_id"));
		if (!a.flags.add("like:" + t.optLong("ads_id"))) {
			throw new Reply(-2, "您已经点过赞了");
		}
		t.put("like_times", t.optInt("like_times") + 1);
		return Call.ok("点赞成功", new JSONObject().put("nums", String.valueOf(t.optInt("like_times"))));
	}

	/**
	 * ads/taskactionApp {uid, token, adsid}: the red-packet quiz. Status 1 open, 7 answered right,
	 * 8 answered wrong, -6 ended; data {adsmoney, count, wxNum, keyword, money (earned), answer
	 * [{an_id, question, option (the user's answer or -1), answer_list}]}.
	 */
	JSONObject quiz(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		JSONObject t = task(s, c.in.optLong("adsid"));
		JSONObject r = record(s, a, t.optLong("ads_id"));
		JSONArray qs = questions(t, false);
		for (int i = 0; i < qs.length(); i++) {
			qs.getJSONObject(i).put("option", r == null ? -1 : r.optInt("option", -1));
		}
		JSONObject d = new JSONObject();
		d.put("adsmoney", t.optString("ads_price"));
		d.put("count", t.optInt("free_times"));
		d.put("wxNum", t.optString("wxNum"));
		d.put("keyword", t.optString("keyword"));
		d.put("money", r == null ? "0.00" : r.optString("money"));
		d.put("answer", qs);
		JSONObject out;
		if (r != null && r.optInt("done") == 1) {
			boolean right = new BigDecimal(r.optString("money")).signum() > 0;
			out = Call.ok(right ? "您已答对" : "您已答过", d).put("status", right ? 7 : 8);
		} else if (!isOn(t)) {
			out = Call.ok("答题已结束", d).put("status", -6);
		} else {
			out = Call.ok("获取成功", d);
		}
		return out;
	}

	/**
	 * ads/truefalseAPP {uid, token, adsid, answerID, answer, duration}: one try; status 1 right
	 * (pays the task's money) or -2 wrong, both with data.money.
	 */
	JSONObject quizAnswer(Call c) throws Reply, JSONException {
		Store s = c.store;
		Account a = c.needUser();
		JSONObject t = task(s, c.in.optLong("adsid"));
		JSONObject r = record(s, a, t.optLong("ads_id"));
		if (r != null && r.optInt("done") == 1) {
			throw new Reply(7, "您已答过该题");
		}
		if (!isOn(t)) {
			throw new Reply(-6, "答题已结束");
		}
		JSONArray qs = questions(t, true);
		JSONObject q = qs.optJSONObject(0);
		if (q == null || q.optInt("an_id") != c.num("answerID", 0)) {
			throw new Reply(-1, "题目不存在");
		}
		int answer = c.num("answer", 0);
		boolean known = false;
		JSONArray options = q.optJSONArray("answer_list");
		for (int i = 0; options != null && i < options.length(); i++) {
			known |= options.getJSONObject(i).optInt("id") == answer;
		}
		if (!known) {
			throw new Reply(-1, "请选择答案");
		}
		boolean right = q.optInt("right") == answer;
		r = take(s, a, t);
		r.put("done", 1).put("option", answer);
		BigDecimal money = right ? new BigDecimal(t.optString("money")) : BigDecimal.ZERO;
		if (right) {
			pay(s, a, t, r, money);
		}
		JSONObject d = new JSONObject().put("money", Ledger.money(money));
		return right ? Call.ok("回答正确", d) : Call.ok("回答错误", d).put("status", -2);
	}
}

// Stand-in for the app's backend: money (income summary and records from the ledger, balance,
// withdrawals, withdrawal accounts, points exchange).
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MoneyApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("user/income", this::income);
		routes.put("user/fundslist", this::fundsList);
		routes.put("funds", this::funds);
		routes.put("funds/apply", this::apply);
		routes.put("funds/post", this::post);
		routes.put("cashaccount/list", this::accountList);
		routes.put("cashaccount/default", this::accountDefault);
		routes.put("cashaccount/del", this::accountDelete);
		routes.put("cashaccount/save", this::accountSave);
		routes.put("cashaccount/getbank", this::banks);
		routes.put("exchange/index", this::exchangeIndex);
		routes.put("exchange/post", this::exchangePost);
		// ads/sharesuccess is NewsApi's; it hands type "apply" (a paid withdrawal) on to shareApply
	}

	/**
	 * user/income {uid, token} → data {validmoney, todaymoney, totalmoney, point, ads_num, taskCount,
	 * is_new_user, newer_money, voice_auth, is_signed}, all computed from the ledger and the account.
	 */
	JSONObject income(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		Ledger l = s.ledger;
		long today = Ledger.startOfToday();

		BigDecimal newerMoney = BigDecimal.ZERO;
		boolean newUser = false;
		JSONArray newTasks = s.list("newusertasks");
		for (int i = 0; i < newTasks.length(); i++) {
			JSONObject t = newTasks.getJSONObject(i);
			if (!a.flags.contains(t.optString("flag"))) {
				newUser = true;
				newerMoney = newerMoney.add(new BigDecimal(t.optString("money", "0")));
			}
		}
		int adsNum = 0;
		int taken = 0;
		JSONArray tasks = s.list("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i);
			if (a.flags.contains("task:" + t.optString("ads_id"))) {
				taken++;
			} else if (t.optInt("is_on") == 1) {
				adsNum++;
			}
		}

		JSONObject d = new JSONObject();
		d.put("validmoney", Ledger.money(l.balance(a.uid, Ledger.MONEY)));
		d.put("todaymoney", Ledger.money(l.earned(a.uid, Ledger.MONEY, today)));
		d.put("totalmoney", Ledger.money(l.earned(a.uid, Ledger.MONEY, 0)));
		d.put("point", l.balance(a.uid, Ledger.POINT).intValue());
		d.put("ads_num", adsNum);
		d.put("taskCount", taken);
		d.put("is_new_user", newUser ? -1 : 1);
		d.put("newer_money", Ledger.money(newerMoney));
		d.put("voice_auth", a.voiceAuth);
		d.put("is_signed", l.has(a.uid, "sign", today) ? 1 : 0);
		return Call.ok("获取成功", d);
	}

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** dates as the income screen sends them, padded or not ("2024-3-01") */
	private static final DateTimeFormatter ANY_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

	/** the data file's "money" settings: lowest, fee, amounts, exchange_rate, share texts */
	private static JSONObject settings(Store s) {
		return s.data.optJSONObject("money");
	}

	private static BigDecimal balance(Store s, Account a) {
		return s.ledger.balance(a.uid, Ledger.MONEY);
	}

	private static String time(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	private static long dayStart(LocalDate day) {
		return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * The items of a data list ("cashaccounts", "withdrawals") that belong to the account. Seed
	 * items name their owner by "phone"; they get the owner's uid and an "id" the first time.
	 */
	private static List<JSONObject> owned(Store s, String key, Account a) throws JSONException {
		JSONArray all = list(s, key);
		List<JSONObject> mine = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optInt("uid") == a.uid) {
				mine.add(all.getJSONObject(i));
			}
		}
		return mine;
	}

	/** The whole data list, its seed items given their owner's uid and an id. */
	private static JSONArray list(Store s, String key) throws JSONException {
		JSONArray all = s.data.optJSONArray(key);
		if (all == null) {
			all = new JSONArray();
			s.data.put(key, all);
		}
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.has("phone")) {
				Account owner = s.byPhone(o.getString("phone"));
				o.remove("phone");
				o.put("uid", owner == null ? 0 : owner.uid);
			}
			if (!o.has("id")) {
				o.put("id", nextId(all));
			}
		}
		return all;
	}

	private static int nextId(JSONArray all) {
		int max = 0;
		for (int i = 0; i < all.length(); i++) {
			max = Math.max(max, all.optJSONObject(i).optInt("id"));
		}
		return max + 1;
	}

	/**
	 * user/fundslist {starttime, endtime ("yyyy-M-d", both days included), page, pagesize} → data
	 * is an array of the money entries in that range, newest first: {add_date, amount, act_type}.
	 */
	JSONObject fundsList(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		long from;
		long to;
		try {
			from = dayStart(LocalDate.parse(c.str("starttime"), ANY_DAY));
			to = dayStart(LocalDate.parse(c.str("endtime"), ANY_DAY).plusDays(1));
		} catch (DateTimeParseException e) {
			throw new Reply(-1, "日期格式不正确");
		}
		if (from >= to) {
			throw new Reply(-1, "开始日期不能晚于结束日期");
		}
		int page = Math.max(1, c.num("page", 1));
		int size = Math.min(50, Math.max(1, c.num("pagesize", 10)));
		List<Ledger.Entry> range = new ArrayList<>();
		for (Ledger.Entry e : c.store.ledger.entries(a.uid, Ledger.MONEY)) {
			if (e.time >= from && e.time < to) {
				range.add(e);
			}
		}
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(range.size(), page * size); i++) {
			Ledger.Entry e = range.get(i);
			rows.put(new JSONObject().put("add_date", time(e.time)).put("amount", Ledger.money(e.amount))
					.put("act_type", e.note));
		}
		return Call.ok(rows.length() == 0 ? "没有更多了" : "获取成功", rows);
	}

	/** funds {uid, token} → data {money (balance), lowest (minimum withdrawal)}. */
	JSONObject funds(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		JSONObject d = new JSONObject();
		d.put("money", Ledger.money(balance(c.store, a)));
		d.put("lowest", settings(c.store).getString("lowest"));
		return Call.ok("获取成功", d);
	}

	/**
	 * funds/apply {page} → data {money, withdrawal (minimum, whole yuan), fee, apply_money_type,
	 * interface, identity_num, the default bank card (bank_account, bank_name, bank_num) and Alipay
	 * account (alipay_name, alipay_num), "" when none, funds_list (the withdrawals, newest first,
	 * 10 a page)}.
	 */
	JSONObject apply(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		JSONObject set = settings(s);
		JSONObject d = new JSONObject();
		d.put("money", Ledger.money(balance(s, a)));
		d.put("withdrawal", new BigDecimal(set.getString("lowest")).setScale(0, RoundingMode.CEILING).intValue());
		d.put("fee", set.getString("fee"));
		d.put("apply_money_type", set.getJSONArray("amounts"));
		d.put("interface", s.config().getJSONObject("interface"));
		d.put("identity_num", "");
		JSONObject bank = defaultAccount(s, a, 1);
		d.put("bank_account", bank == null ? "" : bank.getString("account_name"));
		d.put("bank_name", bank == null ? "" : bankOf(s, bank).optString("bank_name"));
		d.put("bank_num", bank == null ? "" : bank.getString("account_num"));
		JSONObject alipay = defaultAccount(s, a, 2);
		d.put("alipay_name", alipay == null ? "" : alipay.getString("account_name"));
		d.put("alipay_num", alipay == null ? "" : alipay.getString("account_num"));

		List<JSONObject> records = owned(s, "withdrawals", a);
		JSONObject share = set.getJSONObject("share");
		JSONArray page = new JSONArray();
		int p = Math.max(1, c.num("page", 1));
		for (int i = records.size() - 1 - (p - 1) * 10; i >= 0 && i > records.size() - 1 - p * 10; i--) {
			JSONObject r = records.get(i);
			String money = r.getString("money");
			page.put(new JSONObject().put("id", String.valueOf(r.getInt("id"))).put("money", money)
					.put("status", r.getString("status")).put("apply_date", r.getString("apply_date"))
					.put("is_share", r.getString("is_share"))
					.put("sharetitle", share.getString("title").replace("{money}", money))
					.put("sharemsg", share.getString("msg").replace("{money}", money))
					.put("shareurl", share.getString("url") + "?share_code=" + a.shareCode)
					.put("shareimg", share.getString("img")));
		}
		d.put("funds_list", page);
		return Call.ok("获取成功", d);
	}

	/**
	 * funds/post {payType 1 (bank_account, bank_name, bank_num) or 2 (alipay_name, alipay_num),
	 * money, identity_num}: the account must be one of the user's, the amount one of the offered
	 * ones and not above the balance. Takes the money off the balance and adds a pending
	 * withdrawal; data {note}.
	 */
	JSONObject post(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		int type = c.num("payType", 0);
		String num = c.str(type == 1 ? "bank_num" : "alipay_num");
		JSONObject account = null;
		for (JSONObject o : accounts(s, a, type)) {
			if (o.getString("account_num").equals(num)) {
				account = o;
			}
		}
		if (account == null) {
			throw new Reply(-1, type == 1 ? "请先添加银行卡" : "请先添加支付宝账户");
		}
		BigDecimal money;
		try {
			money = new BigDecimal(c.str("money"));
		} catch (NumberFormatException e) {
			throw new Reply(-1, "请选择提现金额");
		}
		boolean offered = false;
		JSONArray amounts = settings(s).getJSONArray("amounts");
		for (int i = 0; i < amounts.length(); i++) {
			offered |= new BigDecimal(amounts.getString(i)).compareTo(money) == 0;
		}
		if (!offered) {
			throw new Reply(-1, "提现金额不正确");
		}
		if (money.compareTo(balance(s, a)) > 0) {
			throw new Reply(-2, "余额不足");
		}
		s.ledger.add(a.uid, Ledger.MONEY, money.negate(), "withdraw", "提现申请");
		JSONArray all = list(s, "withdrawals");
		all.put(new JSONObject().put("id", nextId(all)).put("uid", a.uid).put("money", money.stripTrailingZeros().toPlainString())
				.put("pay_type", type).put("account_num", num).put("account_name", account.getString("account_name"))
				.put("status", "-1").put("apply_date", LocalDate.now().format(DAY)).put("is_share", "0"));
		return Call.ok("提交成功", new JSONObject().put("note", "提现申请已提交，请等待审核"));
	}

	/**
	 * ads/sharesuccess of type "apply" (NewsApi hands it on) {ads_id (the withdrawal's id)}: marks a
	 * paid withdrawal as shared (once).
	 */
	JSONObject shareApply(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		for (JSONObject r : owned(c.store, "withdrawals", a)) {
			if (String.valueOf(r.getInt("id")).equals(c.str("ads_id"))) {
				if (!"2".equals(r.getString("status"))) {
					throw new Reply(-1, "提现尚未发放");
				}
				if ("1".equals(r.getString("is_share"))) {
					throw new Reply(-2, "已经分享过了");
				}
				r.put("is_share", "1");
				return Call.ok("分享成功", new JSONObject().put("point", "0"));
			}
		}
		throw new Reply(-1, "提现记录不存在");
	}

	private static List<JSONObject> accounts(Store s, Account a, int type) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : owned(s, "cashaccounts", a)) {
			if (o.getInt("account_type") == type) {
				list.add(o);
			}
		}
		return list;
	}

	private static JSONObject defaultAccount(Store s, Account a, int type) throws JSONException {
		for (JSONObject o : accounts(s, a, type)) {
			if (o.optInt("is_default") == 1) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject bankOf(Store s, JSONObject account) {
		JSONObject bank = s.find("banks", "id", account.optString("bank_id"));
		return bank == null ? new JSONObject() : bank;
	}

	/** One account as the account screens read it. */
	private static JSONObject row(Store s, JSONObject o) throws JSONException {
		JSONObject bank = bankOf(s, o);
		return new JSONObject().put("account_id", o.getInt("id")).put("account_type", o.getInt("account_type"))
				.put("account_num", o.getString("account_num")).put("account_name", o.getString("account_name"))
				.put("plat_name", o.getInt("account_type") == 1 ? bank.optString("bank_name") : "支付宝")
				.put("bank_id", o.optString("bank_id")).put("bank_image", bank.optString("bank_image"))
				.put("is_default", o.optInt("is_default"));
	}

	private static JSONArray rows(Store s, Account a, int type) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject o : accounts(s, a, type)) {
			rows.put(row(s, o));
		}
		return rows;
	}

	/** The user's account of the request's account_id, or "not found". */
	private static JSONObject accountOf(Call c, Account a) throws Reply, JSONException {
		for (JSONObject o : owned(c.store, "cashaccounts", a)) {
			if (o.getInt("id") == c.num("account_id", -1)) {
				return o;
			}
		}
		throw new Reply(-1, "账户不存在");
	}

	/** cashaccount/list {account_type: 1 bank card, 2 Alipay} → data {total, list}. */
	JSONObject accountList(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		JSONArray rows = rows(c.store, a, c.num("account_type", 1));
		return Call.ok("获取成功", new JSONObject().put("total", rows.length()).put("list", rows));
	}

	/** cashaccount/default {account_id}: the account becomes the default of its type. */
	JSONObject accountDefault(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		JSONObject chosen = accountOf(c, a);
		for (JSONObject o : accounts(c.store, a, chosen.getInt("account_type"))) {
			o.put("is_default", o == chosen ? 1 : 0);
		}
		return Call.ok("设置成功", null);
	}

	/**
	 * cashaccount/del {account_id} → data is the array of the remaining accounts of that type
	 * (the first becomes the default if the default was deleted).
	 */
	JSONObject accountDelete(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		JSONObject gone = accountOf(c, a);
		JSONArray all = list(c.store, "cashaccounts");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i) == gone) {
				all.remove(i);
				break;
			}
		}
		int type = gone.getInt("account_type");
		List<JSONObject> left = accounts(c.store, a, type);
		if (gone.optInt("is_default") == 1 && !left.isEmpty()) {
			left.get(0).put("is_default", 1);
		}
		return Call.ok("删除成功", rows(c.store, a, type));
	}

	/**
	 * cashaccount/save {account_type, account_id (int to edit, "" to add), account_num,
	 * account_name, bank_id (bank cards), code (SMS code of type "account" sent to the user's
	 * phone)}. A user's first account of a type becomes its default.
	 */
	JSONObject accountSave(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		int type = c.num("account_type", 0);
		String num = c.str("account_num");
		String name = c.str("account_name");
		if (type != 1 && type != 2) {
			throw new Reply(-1, "账户类型不正确");
		}
		if (name.isEmpty()) {
			throw new Reply(-1, "请输入姓名");
		}
		if (type == 1 && !num.matches("\\d{12,19}")) {
			throw new Reply(-1, "银行卡号不正确");
		}
		if (type == 2 && num.isEmpty()) {
			throw new Reply(-1, "请输入支付宝账号");
		}
		if (type == 1 && s.find("banks", "id", c.str("bank_id")) == null) {
			throw new Reply(-1, "请选择开户行");
		}
		JSONObject o = c.str("account_id").isEmpty() ? null : accountOf(c, a);
		if (o != null && o.getInt("account_type") != type) {
			throw new Reply(-1, "账户不存在");
		}
		if (!s.useCode(a.phone, "account", c.str("code"))) {
			throw new Reply(-1, "验证码错误或已过期");
		}
		if (o == null) {
			JSONArray all = list(s, "cashaccounts");
			o = new JSONObject().put("id", nextId(all)).put("uid", a.uid).put("account_type", type)
					.put("is_default", accounts(s, a, type).isEmpty() ? 1 : 0);
			all.put(o);
		}
		o.put("account_num", num).put("account_name", name);
		if (type == 1) {
			o.put("bank_id", c.str("bank_id"));
		}
		return Call.ok("保存成功", row(s, o));
	}

	/** cashaccount/getbank → data {bank_list: [{id, bank_name, bank_num, bank_image}]}. */
	JSONObject banks(Call c) throws Reply, JSONException {
		c.needUser();
		return Call.ok("获取成功", new JSONObject().put("bank_list", c.store.list("banks")));
	}

	/**
	 * exchange/index → data {point_total, exchange_rate (points per yuan), exchange_money (whole
	 * yuan the points buy), point_list (points earned on each of the last 7 days)}.
	 */
	JSONObject exchangeIndex(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		int points = s.points(a);
		int rate = settings(s).getInt("exchange_rate");
		JSONArray days = new JSONArray();
		LocalDate today = LocalDate.now();
		for (int i = 6; i >= 0; i--) {
			LocalDate day = today.minusDays(i);
			int earned = 0;
			for (Ledger.Entry e : s.ledger.entries(a.uid, Ledger.POINT)) {
				if (e.amount.signum() > 0 && e.time >= dayStart(day) && e.time < dayStart(day.plusDays(1))) {
					earned += e.amount.intValue();
				}
			}
			days.put(new JSONObject().put("point", earned).put("date_ymd", day.format(DAY)));
		}
		JSONObject d = new JSONObject();
		d.put("point_total", String.valueOf(points));
		d.put("exchange_rate", String.valueOf(rate));
		d.put("exchange_money", String.valueOf(Math.max(0, points) / rate));
		d.put("point_list", days);
		return Call.ok("获取成功", d);
	}

	/** exchange/post {money (whole yuan)}: takes money × rate points, adds the money; data {money, point}. */
	JSONObject exchangePost(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		Store s = c.store;
		int money;
		try {
			money = Integer.parseInt(c.str("money"));
		} catch (NumberFormatException e) {
			throw new Reply(-1, "请输入兑换金额");
		}
		if (money <= 0) {
			throw new Reply(-1, "请输入兑换金额");
		}
		int rate = settings(s).getInt("exchange_rate");
		if ((long) money * rate > s.points(a)) {
			throw new Reply(-2, "积分不足");
		}
		int point = money * rate;
		s.ledger.add(a.uid, Ledger.POINT, new BigDecimal(-point), "exchange", "积分兑换");
		s.ledger.add(a.uid, Ledger.MONEY, new BigDecimal(money), "exchange", "积分兑换");
		return Call.ok("兑换成功", new JSONObject().put("money", Ledger.money(new BigDecimal(money))).put("point",
				String.valueOf(point)));
	}
}

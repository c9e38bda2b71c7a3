// Stand-in for the app's backend: all state, in memory, seeded from stubs/backend/data.json.
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * data is the seed file with "${base}" replaced by the server's base URL; areas read it and may
 * change it (it is the stand-in's catalogue: ads, news, tasks, ...). Accounts, codes, uploads and
 * the ledger are kept here.
 */
public class Store {
	public final String base;
	public final JSONObject data;
	public final Ledger ledger = new Ledger();
	/** uploaded files by path (served back by GET) */
	public final Map<String, byte[]> files = new HashMap<>();

	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Long> codeTimes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001;

	Store(String json, String base) throws JSONException {
		this.base = base;
		this.data = new JSONObject(json.replace("${base}", base));
		JSONArray seed = list("accounts");
		long yesterday = Ledger.startOfToday() - 24 * 3600 * 1000L;
		for (int i = 0; i < seed.length(); i++) {
			JSONObject s = seed.getJSONObject(i);
			Account a = create(s.getString("phone"), s.getString("password"), s.getString("userName"));
			a.sex = s.optInt("sex", 0);
			a.birthday = s.optString("birthday", "");
			a.province = s.optString("province", "");
			a.city = s.optString("city", "");
			a.headIMG = s.optString("headIMG", "");
			if (s.has("money")) {
				ledger.add(a.uid, Ledger.MONEY, new BigDecimal(s.getString("money")), "seed", "初始余额", yesterday);
			}
			if (s.has("point")) {
				ledger.add(a.uid, Ledger.POINT, new BigDecimal(s.getInt("point")), "seed", "初始积分", yesterday);
			}
		}
	}

	public JSONObject config() {
		return data.optJSONObject("config");
	}

	/** a top-level array of the data file (empty if absent) */
	public JSONArray list(String key) {
		JSONArray a = data.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	public Account create(String phone, String password, String userName) {
		Account a = new Account(nextUid++, phone, password, userName);
		accounts.put(a.uid, a);
		return a;
	}

	public List<Account> accounts() {
		return new ArrayList<>(accounts.values());
	}

	public Account byUid(String uid) {
		try {
			return accounts.get(Integer.parseInt(uid));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	public Account byShareCode(String code) {
		for (Account a : accounts.values()) {
			if (a.shareCode.equals(code)) {
				return a;
			}
		}
		return null;
	}

	/** The account if uid and token match its current login, else null. */
	public Account session(String uid, String token) {
		Account a = byUid(uid);
		return a != null && !a.token.isEmpty() && a.token.equals(token) ? a : null;
	}

	/** Starts a new session for the account (the previous token stops working). */
	public String login(Account a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Character.forDigit(random.nextInt(16), 16));
		}
		a.token = sb.toString();
		return a.token;
	}

	/** Generates a 6-digit code for phone and purpose (type), prints it as there is no SMS gateway. */
	public String issueCode(String phone, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "|" + type, code);
		codeTimes.put(phone + "|" + type, System.currentTimeMillis());
		lastCodes.put(phone, code);
		Backend.log("code for " + phone + " (" + type + "): " + code);
		return code;
	}

	/** True (and the code is used up) if it is the valid code last sent to phone for type. */
	public boolean useCode(String phone, String type, String code) {
		String key = phone + "|" + type;
		Long time = codeTimes.get(key);
		long ttl = config().optLong("code_minutes", 10) * 60000L;
		if (time == null || System.currentTimeMillis() - time > ttl || !codes.get(key).equals(code)) {
			return false;
		}
		codes.remove(key);
		codeTimes.remove(key);
		return true;
	}

	public String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** The level entry (data "levels", ascending by "point") the points reach. */
	public JSONObject level(int point) {
		JSONArray levels = list("levels");
		JSONObject level = levels.optJSONObject(0);
		for (int i = 0; i < levels.length(); i++) {
			if (levels.optJSONObject(i).optInt("point") <= point) {
				level = levels.optJSONObject(i);
			}
		}
		return level;
	}

	/** The first level above the points, or null at the top. */
	public JSONObject nextLevel(int point) {
		JSONArray levels = list("levels");
		for (int i = 0; i < levels.length(); i++) {
			if (levels.optJSONObject(i).optInt("point") > point) {
				return levels.optJSONObject(i);
			}
		}
		return null;
	}

	public int points(Account a) {
		return ledger.balance(a.uid, Ledger.POINT).intValue();
	}

	/**
	 * Marks a one-time achievement and pays the new-user tasks (data "newusertasks") that it
	 * completes. Returns the points paid (0 if already done).
	 */
	public int complete(Account a, String flag) {
		if (!a.flags.add(flag)) {
			return 0;
		}
		int points = 0;
		JSONArray tasks = list("newusertasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject t = tasks.optJSONObject(i);
			if (!flag.equals(t.optString("flag"))) {
				continue;
			}
			BigDecimal money = new BigDecimal(t.optString("money", "0"));
			if (money.signum() > 0) {
				ledger.add(a.uid, Ledger.MONEY, money, "newtask", t.optString("name"));
			}
			int point = t.optInt("point", 0);
			if (point > 0) {
				ledger.add(a.uid, Ledger.POINT, new BigDecimal(point), "newtask", t.optString("name"));
				points += point;
			}
		}
		return points;
	}

	/** Finds the item of a data array whose field equals the value (compared as text). */
	public JSONObject find(String listKey, String field, String value) {
		JSONArray a = list(listKey);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}
}

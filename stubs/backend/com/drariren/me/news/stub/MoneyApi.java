// Stand-in for the app's backend: money (income summary from the ledger).
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

class MoneyApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("user/income", this::income);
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
}

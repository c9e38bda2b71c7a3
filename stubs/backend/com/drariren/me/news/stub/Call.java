// Stand-in for the app's backend: one decrypted request, with reply helpers.
package com.drariren.me.news.stub;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {
	/** status the app treats as "not logged in / token invalid" */
	public static final int NOT_LOGGED_IN = -3;

	public final String path;
	public final JSONObject in;
	public final Store store;

	Call(String path, JSONObject in, Store store) {
		this.path = path;
		this.in = in;
		this.store = store;
	}

	public boolean has(String key) {
		return in.has(key);
	}

	public String str(String key) {
		return in.optString(key, "").trim();
	}

	public int num(String key, int def) {
		return in.optInt(key, def);
	}

	/** The account whose uid and token the request carries, or null. */
	public Account user() {
		return store.session(str("uid"), str("token"));
	}

	/** Like user(), but answers "please log in" when uid/token do not match a session. */
	public Account needUser() throws Reply {
		Account a = user();
		if (a == null) {
			throw new Reply(NOT_LOGGED_IN, "请先登录");
		}
		return a;
	}

	public static JSONObject ok(String msg, Object data) {
		try {
			return new JSONObject().put("status", 1).put("msg", msg).put("data", data == null ? new JSONObject() : data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject fail(int status, String msg) {
		try {
			return new JSONObject().put("status", status).put("msg", msg).put("data", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

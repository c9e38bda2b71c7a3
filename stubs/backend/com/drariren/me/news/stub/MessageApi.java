// Stand-in for the app's backend: messages and notices.
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The "notices" seed list holds both kinds: type "1" is a notice, any other type a message. Reading one marks it read. */
class MessageApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("main/notice", this::list);
		routes.put("main/newsinfo", c -> Call.ok("", read(c, c.str("newsid"))));
		routes.put("main/Noticeinfo", this::noticeInfo);
	}

	/** main/notice {uid, token, page, pagesize} → data {number (unread), noticeList[] of that page} */
	JSONObject list(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		JSONArray all = c.store.list("notices");
		int size = Math.max(1, c.num("pagesize", 10));
		int from = (Math.max(1, c.num("page", 1)) - 1) * size;
		JSONArray page = new JSONArray();
		int unread = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = new JSONObject(all.getJSONObject(i).toString());
			boolean isNew = !a.flags.contains("notice:" + n.getString("noticeID"));
			unread += isNew ? 1 : 0;
			if (i >= from && i < from + size) {
				page.put(n.put("new", isNew ? "1" : "0"));
			}
		}
		return Call.ok("", new JSONObject().put("number", unread).put("noticeList", page));
	}

	/** main/Noticeinfo {uid, token, noticeid} → data {noticeinfo:[{title, releaseDate, content}]} */
	JSONObject noticeInfo(Call c) throws Reply, JSONException {
		JSONObject n = read(c, c.str("noticeid"));
		n.put("releaseDate", n.remove("releasedate"));
		return Call.ok("", new JSONObject().put("noticeinfo", new JSONArray().put(n)));
	}

	private JSONObject read(Call c, String id) throws Reply, JSONException {
		Account a = c.needUser();
		JSONObject n = c.store.find("notices", "noticeID", id);
		if (n == null) {
			throw new Reply(0, "消息不存在");
		}
		a.flags.add("notice:" + id);
		return new JSONObject().put("title", n.optString("title")).put("releasedate", n.optString("releasedate"))
				.put("content", n.optString("content"));
	}
}

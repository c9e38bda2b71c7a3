// Stand-in for the app's backend: thrown by a handler to answer at once (errors, not logged in).
package com.drariren.me.news.stub;

import org.json.JSONObject;

public class Reply extends Exception {
	final JSONObject body;

	public Reply(int status, String msg) {
		super(msg);
		body = Call.fail(status, msg);
	}
}

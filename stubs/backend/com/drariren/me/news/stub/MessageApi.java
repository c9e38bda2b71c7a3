// Stand-in for the app's backend: messages and notices.
package com.drariren.me.news.stub;

import java.util.Map;

class MessageApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
	}
}

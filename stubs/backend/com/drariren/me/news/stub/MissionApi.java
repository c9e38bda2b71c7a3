// Stand-in for the app's backend: scan-code, sign-up, likes, bounty, task earnings and new-user tasks.
package com.drariren.me.news.stub;

import java.util.Map;

class MissionApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
	}
}

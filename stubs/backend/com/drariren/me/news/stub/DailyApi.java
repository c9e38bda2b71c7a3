// Stand-in for the app's backend: sign-in, flash red packets, ranking, invites and referrals.
package com.drariren.me.news.stub;

import java.util.Map;

class DailyApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
	}
}

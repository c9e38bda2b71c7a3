// Stand-in for the app's backend: profile, identity check, avatar and level.
package com.drariren.me.news.stub;

import java.util.Map;

class ProfileApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
	}
}

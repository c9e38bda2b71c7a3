// Stand-in for the app's backend: a group of endpoints (one class per area of the app).
package com.drariren.me.news.stub;

import java.util.Map;

public interface Area {
	/** Puts this area's endpoints into the registry, keyed by path without the leading '/'. */
	void register(Map<String, Handler> routes);
}

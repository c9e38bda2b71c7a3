// Stand-in for the app's backend: the task list and the share, answer, quiz, prize and web tasks.
package com.drariren.me.news.stub;

import java.util.Map;

class TaskApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
	}
}

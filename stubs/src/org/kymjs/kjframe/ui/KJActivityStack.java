// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.ui;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** The live KJActivity instances, added in onCreate and removed in onDestroy. */
public class KJActivityStack {

	private static final KJActivityStack instance = new KJActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	private KJActivityStack() {
	}

	public static KJActivityStack create() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** The most recently created live activity of exactly this class, or null. */
	public synchronized Activity findActivity(Class<?> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}
}

// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a plain stand-in, nothing is sent anywhere.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * One share/login platform. Every share or authorize reports its outcome to the listener at once,
 * on the calling thread; the outcome is {@link #setSimulatedOutcome(int)} (default: complete).
 */
public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 2;

	public static final int OUTCOME_COMPLETE = 0;
	public static final int OUTCOME_ERROR = 1;
	public static final int OUTCOME_CANCEL = 2;

	private static volatile int simulatedOutcome = OUTCOME_COMPLETE;

	/** Sets what every later share/authorize reports: OUTCOME_COMPLETE, OUTCOME_ERROR or OUTCOME_CANCEL. */
	public static void setSimulatedOutcome(int outcome) {
		simulatedOutcome = outcome;
	}

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * params is never read, so the reported outcome depends only on the simulated outcome, whereas
	 * ShareSDK's Platform sends the content and reports back later rather than inside this call.
	 */
	public void share(ShareParams params) {
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	public void authorize() {
		HashMap<String, Object> res = new HashMap<String, Object>();
		String error = simulatedOutcome == OUTCOME_COMPLETE ? fillUser(res) : null;
		if (error != null) {
			if (listener != null) {
				listener.onError(this, ACTION_AUTHORIZING, new Throwable(error));
			}
			return;
		}
		report(ACTION_AUTHORIZING, res);
	}

	/**
	 * Puts the authorized user into res and the db; returns an error text when there is no user.
	 * Platforms without a simulated user authorize with an empty result.
	 */
	protected String fillUser(HashMap<String, Object> res) {
		return null;
	}

	/**
	 * removeCookie is ignored here, and only the stored db entries are cleared.
	 */
	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	private void report(int action, HashMap<String, Object> res) {
		if (listener == null) {
			return;
		}
		switch (simulatedOutcome) {
		case OUTCOME_ERROR:
			listener.onError(this, action, new Throwable(name + ": simulated failure"));
			break;
		case OUTCOME_CANCEL:
			listener.onCancel(this, action);
			break;
		default:
			listener.onComplete(this, action, res);
			break;
		}
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}
	}
}

// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.http;

/** Shared settings. */
public final class HttpConfig {

	/** Cache folder relative to the external storage root; read when a KJBitmap is created. */
	public static String CACHEPATH = "kjframe/cache";

	private HttpConfig() {
	}
}

// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.utils;

/** String checks. */
public final class StringUtils {

	private StringUtils() {
	}

	/** Whether the text is an optionally signed run of decimal digits. */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[+-]?\\d+");
	}

	/** Last path segment of the URL, without query or fragment. */
	public static String getFileNameByUrl(String url) {
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}

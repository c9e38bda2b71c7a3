// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.http;

import java.io.File;

/** Result of KJHttp.download, called on the main thread: onSuccess or onFailure, then onFinish. */
public abstract class HttpCallBack {

	public void onSuccess(File file) {
	}

	public void onFailure(Exception e) {
	}

	public void onFinish() {
	}
}

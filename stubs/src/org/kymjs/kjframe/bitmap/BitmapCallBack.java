// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

/** Result of KJBitmap.display, called on the main thread: onSuccess or onFailure, then onFinish. */
public abstract class BitmapCallBack {

	public void onSuccess(Bitmap bitmap) {
	}

	public void onFailure(Exception e) {
	}

	public void onFinish() {
	}
}

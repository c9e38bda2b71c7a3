// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

/** Bitmap transformations. */
public final class BitmapHelper {

	private BitmapHelper() {
	}

	/** A copy of the bitmap scaled to exactly width x height. */
	public static Bitmap scaleWithWH(Bitmap src, int width, int height) {
		return Bitmap.createScaledBitmap(src, width, height, true);
	}
}
